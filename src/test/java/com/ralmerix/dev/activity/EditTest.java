/*
 * Walks one profile edit from Mine against a backend started within the test, with camera and
 * storage permissions granted up front. The server's user record is seeded directly, a camera
 * photo is supplied by writing a JPEG to the capture intent's output path and returning RESULT_OK,
 * and the test waits for a new stored file before editing the other fields and saving. A second
 * photo whose upload fails must leave the avatar unchanged, and a profile load whose loading
 * dialog is cancelled must fill no field in.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.settle;
import static com.ralmerix.dev.activity.Screens.text;
import static com.ralmerix.dev.activity.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Spinner;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.config.PrefKeys;
import app.util.AppUtils;
import app.util.SpUtil;
import backend.Backend;

/**
 * Job 4: editing the profile from Mine: a camera photo as the new avatar (one whose upload fails
 * leaves the avatar as it was), the other fields, the touch/voice input mode kept on the device, and a
 * profile load whose loading dialog is cancelled filling nothing in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditTest {

    @Test
    public void editFromMineTakesCameraAvatarSavesFieldsAndKeepsVoiceMode() throws Exception {
        String host = AppHosts.startBackend();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Backend.User user = Screens.login("13900000004");
        // The seed avatar sits under wxvideo/seed/, so any stored key outside that prefix can only
        // be the new upload.
        String avatar = user.avatar = host + "/wxvideo/seed/avatar1.jpg";
        user.nickname = "豆豆";
        user.birthday = "2018-03-05";
        user.gender = 1;
        MineActivity mine = Screens.open(MineActivity.class, null);
        click(mine, R.id.nick_name);
        EditActivity edit = next(mine, EditActivity.class);
        assertEquals("豆豆", text(edit, R.id.et_baby_nick));
        assertEquals("2018-03-05", text(edit, R.id.et_baby_bir));

        Intent capture = RegisterTest.choosePhoto(edit, R.id.make_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // No camera app runs, so the test writes the photo itself to the file the capture intent
        // asked for.
        File output = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        output.getParentFile().mkdirs();
        Files.write(output.toPath(), Screens.jpeg(0x0000ff));
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        Screens.settleUntil(() -> Backend.files.keySet().stream().anyMatch(k -> !k.startsWith("wxvideo/seed/")));

        type(edit, R.id.et_baby_nick, "小豆");
        click(edit, R.id.women_image);
        click(edit, R.id.et_baby_bir);
        // Months count from zero here, so 5 gives June and the stored birthday reads "2017-06-01".
        Screens.pickDate(2017, 5, 1);
        ((Spinner) edit.findViewById(R.id.spinner)).setSelection(1);
        settle();
        // Choosing spinner index 1 writes the voice-mode preference at once, before the profile is
        // saved.
        assertTrue(SpUtil.getBoolean(PrefKeys.userInfoPrefName, PrefKeys.yuYinKey));
        click(edit, R.id.start_register);

        assertTrue(edit.isFinishing());
        assertEquals("小豆", user.nickname);
        assertEquals(2, user.gender);
        assertEquals("2017-06-01", user.birthday);
        assertNotEquals(avatar, user.avatar);
        // The saved avatar's key, the URL minus host and slash, must be a file the server holds.
        assertTrue(Backend.files.containsKey(user.avatar.substring(host.length() + 1)));
        edit = Screens.open(EditActivity.class, null);
        // A freshly opened screen restores index 1 from the device's preferences, not from the
        // server.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.spinner)).getSelectedItemPosition());

        avatar = user.avatar;
        capture = RegisterTest.choosePhoto(edit, R.id.make_camera);
        Files.write(output.toPath(), Screens.jpeg(0x00ffff));
        // Swapped in only for the second photo; the finally block restores the real token even if
        // the toast never appears.
        AppUtils.uploadToken = "bad:token"; // one the upload service did not sign
        try {
            shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
            Screens.settleUntil(() -> "选择头像失败，请重新选择头像".equals(Screens.toast()));
        } finally {
            AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        }
        click(edit, R.id.start_register);
        assertTrue(edit.isFinishing());
        // Saving after the failed upload keeps the avatar from the first photo.
        assertEquals(avatar, user.avatar);

        // the server holds the profile while the user cancels its loading dialog: nothing fills the form later
        synchronized (Backend.class) {
            edit = Robolectric.buildActivity(EditActivity.class).setup().get();
            ShadowDialog.getLatestDialog().cancel();
        }
        // Settling after the lock is released lets the held profile answer arrive, and the
        // nickname field must stay empty.
        settle();
        assertEquals("", text(edit, R.id.et_baby_nick));
    }
}
