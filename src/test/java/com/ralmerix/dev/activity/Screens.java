package com.ralmerix.dev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * What the screen tests share: a logged-in user, opening the screen another one started, and
 * letting the stand-in server's replies and the app's timers run.
 */
final class Screens {

    private Screens() {
    }

    /** Logs the phone in on the stand-in server and stores its token as LoginActivity does. */
    static Backend.User login(String phone) {
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, Backend.login(phone));
        return Backend.users.get(phone);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent the screen started next (waiting for replies until there is one). */
    static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        for (int i = 0; i < 10 && intent == null; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that from starts next, which must be a type. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return open(type, started(from, type));
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Lets requests to the stand-in come back and the replies, uploads and timers run. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(25);
        }
    }
}
