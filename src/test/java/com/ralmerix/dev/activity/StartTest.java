/*
 * Tests how the app starts: the launcher intent opens MainActivity, which shows a notice on the
 * first start and then routes by the stored login token. launch() builds MainActivity from the
 * manifest's launcher intent, and nextScreen() advances the looper's clock and reads which screen
 * was started. State comes only from SpUtil preferences set before launch; no backend is started
 * in this class.
 */
package com.ralmerix.dev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.DialogFragment;

import com.ralmerix.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.config.PrefKeys;
import app.util.SpUtil;

/**
 * The start: the launcher intent opens MainActivity, which shows the permission notice once and
 * then routes by the stored login token.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MainActivity launch() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // This asserts that the manifest's launcher entry is MainActivity, so the test starts from
        // the same intent a device launcher sends.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private String nextScreen(MainActivity main) {
        // Moving the main looper's clock one second on runs anything MainActivity posted for
        // later. After that it must be finishing and must have started the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.isFinishing());
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstStartShowsNoticeAndConfirmingItOpensLoginWithoutToken() {
        MainActivity main = launch();
        DialogFragment notice = (DialogFragment) main.getSupportFragmentManager().getFragments().get(0);
        // The notice cannot be cancelled, so only its confirm button gets past it. The "second"
        // flag in "second_start" turns from false to true on confirming.
        assertFalse(notice.isCancelable());
        assertFalse(SpUtil.getBoolean("second_start", "second"));

        notice.getDialog().findViewById(R.id.btn_confirm).performClick();

        assertTrue(SpUtil.getBoolean("second_start", "second"));
        assertEquals(LoginActivity.class.getName(), nextScreen(main));
    }

    @Test
    public void laterStartWithTokenOpensHomeWithoutNotice() {
        // Both values are preset, a later start and some token, so the notice is skipped and the
        // route depends on the token alone.
        SpUtil.putBoolean("second_start", "second", true);
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "token");

        MainActivity main = launch();

        assertTrue(main.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals(InitActivity.class.getName(), nextScreen(main));
    }
}
