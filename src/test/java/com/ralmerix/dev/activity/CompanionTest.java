/*
 * Drives the companion application from Mine through the details form and the photo check against
 * a backend started fresh for each test, with the PhotoCamera shadow returning the JPEG set in
 * setUp. startCheck fills the form and starts the check; the test then calls surfaceCreated on
 * every callback registered on the preview's shadow holder, which sets off capture, upload and
 * submission. Results are read from the server's side: the user's application JSON, its stored
 * files and its apply status, along with which screens were started and whether any dialog is
 * still showing.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.started;
import static com.ralmerix.dev.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import com.google.gson.JsonObject;
import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.activity.Screens.PhotoCamera;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.util.AppUtils;
import backend.Backend;

/**
 * Job 6: applying as a companion from Mine: the form, the person check's photo uploaded, the
 * application submitted, the status screen, and Mine routing by the new status.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoCamera.class)
public class CompanionTest {
    /**
     * Parallel arrays: VALUES[i] is typed into FIELDS[i], so both must keep the same length and
     * order.
     */
    private static final int[] FIELDS = {R.id.et_dbj_name, R.id.et_dbj_age, R.id.et_dbj_work, R.id.et_dbj_card_num};
    private static final String[] VALUES = {"王芳", "30", "幼师", "110101199401011234"};
    /**
     * The base URL from startBackend, used to cut the server's file key out of the photo URL.
     */
    private String host;

    @Before
    public void setUp() throws Exception {
        host = AppHosts.startBackend();
        // The picture the shadowed camera hands back when the check captures a photo.
        PhotoCamera.photo = Screens.jpeg(0xffcc00);
    }

    /** Fills the form, goes on to the photo check and starts it. */
    private static PersonCheckActivity startCheck(CheckDBJActivity form) throws InterruptedException {
        for (int i = 0; i < FIELDS.length; i++) {
            type(form, FIELDS[i], VALUES[i]);
        }
        click(form, R.id.next_btn);
        PersonCheckActivity check = next(form, PersonCheckActivity.class);
        click(check, R.id.start_check);
        return check;
    }

    @Test
    public void applicationWithPhotoIsSubmittedAndMineFollowsItsStatus() throws Exception {
        Backend.User user = Screens.login("13900000007");
        MineActivity mine = Screens.open(MineActivity.class, null);
        click(mine, R.id.request_dbj);
        CheckDBJActivity form = next(mine, CheckDBJActivity.class);
        PersonCheckActivity check = startCheck(form);
        SurfaceView preview = check.findViewById(R.id.surface_view);
        // Calling surfaceCreated on each registered callback starts the capture, which is why the
        // check is already finishing on the next line while the upload and submission still run.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertTrue(check.isFinishing());
        Screens.settleUntil(() -> user.application != null);

        JsonObject sent = user.application;
        // The five values are joined with "/" so one assertion compares them all; houseName is not
        // one of the typed fields, so the app supplies it.
        assertEquals("王芳/110101199401011234/30/幼师/我的直播间", sent.get("realname").getAsString() + "/"
                + sent.get("idCard").getAsString() + "/" + sent.get("age").getAsInt() + "/"
                + sent.get("work").getAsString() + "/" + sent.get("houseName").getAsString());
        String photo = sent.get("photo").getAsString();
        // Cutting host.length() + 1 characters drops the base URL and its slash, so host +
        // "/a/b.jpg" gives the key "a/b.jpg"; the URL is the failure message.
        assertTrue(photo, Backend.files.containsKey(photo.substring(host.length() + 1)));
        assertEquals(2, user.servicerApplyStatus);
        // No dialog is left showing once submission completes, so the loading dialog was
        // dismissed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        // The status screen is started from the form, not from the check, and the form finishes
        // along with it.
        Intent status = started(form, DBJSuccessActivity.class);
        assertTrue(form.isFinishing());
        DBJSuccessActivity success = Screens.open(DBJSuccessActivity.class, status);
        ImageView image = success.findViewById(R.id.content_layout);
        assertEquals(R.drawable.request_success, shadowOf(image.getDrawable()).getCreatedFromResId());
        success.onBackPressed();
        int home = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with both flags checks that going back from the status screen sets them,
        // whatever other flags the intent carries.
        assertEquals(home, started(success, InitActivity.class).getFlags() & home);

        mine = Screens.open(MineActivity.class, null);
        click(mine, R.id.request_dbj);
        // A fresh Mine reads the new status, so the same button now opens the status screen with
        // state 2 instead of the form.
        assertEquals(2, started(mine, DBJSuccessActivity.class).getIntExtra("state", 0));
    }

    @Test
    public void aFailedPhotoUploadSubmitsNothing() throws Exception {
        Backend.User user = Screens.login("13900000006");
        CheckDBJActivity form = Screens.openController(CheckDBJActivity.class, null).get();
        PersonCheckActivity check = startCheck(form);
        SurfaceView preview = check.findViewById(R.id.surface_view);
        // Swapped in after the check starts but before capture, so only the photo upload fails;
        // the finally block restores the token and closes every screen.
        AppUtils.uploadToken = "bad:token"; // one the upload service did not sign
        try {
            for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
                callback.surfaceCreated(preview.getHolder());
            }
            Screens.settleUntil(() -> "上传失败，请重试".equals(Screens.toast()));
            // Settling after the toast lets any work the failure left queued run, so the
            // assertions below would see a submission made late.
            Screens.settle();
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
            Screens.closeAll();
        }
        assertNull(user.application);
        // The form stays open for a retry.
        assertFalse(form.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }

    @Test
    public void everyFieldIsRequiredAndAnAbandonedCheckLeavesNoSpinner() throws Exception {
        Backend.User user = Screens.login("13900000008");
        CheckDBJActivity form = Screens.open(CheckDBJActivity.class, null);
        // Each pass types all four fields and leaves exactly one of them empty; every pass must
        // show the same toast and start nothing.
        for (int missing = 0; missing < FIELDS.length; missing++) {
            for (int i = 0; i < FIELDS.length; i++) {
                type(form, FIELDS[i], i == missing ? "" : VALUES[i]);
            }
            click(form, R.id.next_btn);
            assertEquals("请完善资料", Screens.toast());
            assertNull(shadowOf(form).getNextStartedActivity());
        }

        // The last pass left only the card number empty, so typing it completes the form.
        type(form, FIELDS[3], VALUES[3]);
        click(form, R.id.next_btn);
        PersonCheckActivity check = next(form, PersonCheckActivity.class);
        // Leaving the check before any capture submits nothing and leaves no loading dialog
        // behind.
        click(check, R.id.back_finish);
        assertTrue(check.isFinishing());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        assertNull(user.application);
    }
}
