package com.ralmerix.dev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.manager.ActivityNavigator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * Submissions and reviews: the user's list, a new submission, rating a review; the educator's list and review.
 */
@RunWith(RobolectricTestRunner.class)
public class SubmissionsTest {
    private static final String USER = "13900000000", EDUCATOR = "13800000001";
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
    }

    @After
    public void tearDown() throws Exception {
        Backend.stop();
    }

    private void login(String phone) {
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, Backend.login(phone));
    }

    /** Idles the main looper until the condition holds (replies, uploads and recordings come from other threads). */
    private void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static Backend.Media media(int userId, String title, int auditStatus) {
        Backend.Media m = new Backend.Media();
        m.umId = String.valueOf(500 + Backend.media.size());
        m.userId = userId;
        m.title = title;
        m.content = title + " text";
        m.mediaUrl = "http://127.0.0.1:1/wxvideo/none.jpg";
        m.auditStatus = auditStatus;
        m.chargeActivityName = "作品点评";
        m.create_time = "2024-05-0" + (auditStatus + 1) + " 10:00:00";
        Backend.media.put(m.umId, m);
        return m;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void mySubmissionsAreListedPagedOpenedAndDeleted() throws Exception {
        login(USER);
        int me = Backend.users.get(USER).userId;
        for (int i = 0; i < 8; i++) media(me, "old " + i, 0);
        for (int status = 1; status < 4; status++) media(me, "status " + status, status);
        Backend.Media gone = media(me, "to delete", 0);

        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityNavigator.startPHActivity(home);
        PHActivity screen = next(home, PHActivity.class).get();
        RecyclerView list = screen.findViewById(R.id.ph_list);
        until(() -> list.getAdapter().getItemCount() == 10);
        String[] labels = {"待评", "完成", "已评", "待评"};
        for (int i = 0; i < 4; i++) {
            assertEquals(labels[i], text(list.getLayoutManager().findViewByPosition(i), R.id.item_type));
        }
        // the next page when the end is reached
        list.smoothScrollToPosition(9);
        until(() -> list.getAdapter().getItemCount() == 12);
        list.scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        View row = list.getLayoutManager().findViewByPosition(0);
        assertEquals("to delete", text(row, R.id.item_title));
        assertEquals("05-01", text(row, R.id.item_time));

        // a tap opens the item
        row.performClick();
        assertEquals(gone.umId, shadowOf(screen).getNextStartedActivity().getStringExtra(UploadPHActivity.PH_ID_KEY));
        // a long press (held, then released) asks before deleting, and opens nothing
        long t = SystemClock.uptimeMillis();
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(screen).getNextStartedActivity());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> list.getAdapter().getItemCount() == 11);
        assertFalse(Backend.media.containsKey(gone.umId));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("status 3", text(list.getLayoutManager().findViewByPosition(0), R.id.item_title));
    }
}
