package com.ralmerix.dev.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;

import app.net.api.ApiService;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Waiting in the screens' tests: replies from the stand-in server arrive on the main looper from
 * other threads, so the looper is run (without moving the clock) until what the test waits for holds.
 * Screens opened here are closed by closeAll() after each test.
 */
final class Waits {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Waits() {
    }

    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Opens a screen by its intent, as the system would. */
    static <T extends Activity> ActivityController<T> open(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /** Opens the next screen of the given type that was started (others started meanwhile are passed over). */
    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return open(type, started[0]);
    }

    /**
     * Closes the screens still open and waits until the app's requests are answered, so that none
     * reaches the next test's server (whose 403 for an unknown token would log that test out).
     */
    static void closeAll() {
        for (ActivityController<?> screen : opened) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        opened.clear();
        Dispatcher calls = OkHttpUtils.getInstance(ApiService.createHttpClient()).getOkHttpClient().dispatcher();
        until(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
    }
}
