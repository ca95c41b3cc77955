package com.ralmerix.dev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zhy.http.okhttp.OkHttpUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.config.PrefKeys;
import app.net.api.ApiService;
import app.util.SpUtil;
import backend.Backend;
import okhttp3.Dispatcher;

/**
 * What the screen tests share: a logged-in user, opening the screen another one started, and
 * letting the stand-in server's replies and the app's timers run. Replies arrive on the main looper
 * from other threads; settle(), settleUntil() and stepUntil() run it with the app's clock moving
 * (timers run), until() with the clock standing. Screens opened by openController() and
 * nextController() are closed by closeAll() after each test.
 */
public final class Screens {
    private static final List<ActivityController<?>> opened = new ArrayList<>();

    private Screens() {
    }

    /** The camera as a device has it: a still is the JPEG in photo (Robolectric's is empty). */
    @Implements(Camera.class)
    public static class PhotoCamera extends ShadowCamera {
        static byte[] photo;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            jpeg.onPictureTaken(photo, null);
        }
    }

    /** Logs the phone in on the stand-in server and stores its token as LoginActivity does. */
    static Backend.User login(String phone) {
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, Backend.login(phone));
        return Backend.users.get(phone);
    }

    /** Grants all the home screen asks for, so that it asks nothing. */
    static void grantHomeScreenPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE, Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
    }

    /** The microphone: 10 ms of a tone per read (ShadowAudioRecord.clearSource() after the test). */
    public static void feedMicrophone() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignored) {
                }
                Arrays.fill(data, offset, offset + size, (byte) 0x40);
                return size;
            }
        });
    }

    /** Opens a screen by its intent and settles (closeAll() does not close it). */
    public static <T extends Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** The intent the screen started next, settling (at most 10 times) until there is one; null if none came. */
    public static Intent startedNext(Activity from) throws InterruptedException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        for (int i = 0; i < 10 && intent == null; i++) {
            settle();
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent;
    }

    /** The intent the screen started next (waiting for replies until there is one), which must be for a type. */
    static Intent started(Activity from, Class<? extends Activity> type) throws InterruptedException {
        Intent intent = startedNext(from);
        assertNotNull("nothing started from " + from, intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that from starts next, which must be a type. */
    static <T extends Activity> T next(Activity from, Class<T> type) throws InterruptedException {
        return open(type, started(from, type));
    }

    /** Opens a screen by its intent, as the system would, and keeps it for closeAll(). */
    static <T extends Activity> ActivityController<T> openController(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        opened.add(screen);
        return screen;
    }

    /** Opens the next screen of the given type that was started (others started meanwhile are passed over). */
    static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        until(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null && started[0].getComponent() != null
                && started[0].getComponent().getClassName().equals(type.getName()));
        return openController(type, started[0]);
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

    /** Closes the kept screens that have finished, as the system does (they leave the event bus). */
    static void closeFinished() {
        opened.removeIf(screen -> screen.get().isFinishing() && screen.destroy() != null);
    }

    static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        settle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The fragment of the type the screen shows, or null. */
    static <T> T shown(FragmentActivity screen, Class<T> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Answers the date picker the screen shows as a user does (month from 0) and confirms. */
    static void pickDate(int year, int month, int day) throws InterruptedException {
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** A small real JPEG, as a camera or the gallery hands it. */
    static byte[] jpeg(int rgb) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper, its clock standing, until the condition holds, at most 10 s. */
    public static void until(BooleanSupplier condition) {
        until(condition, 10000);
    }

    public static void until(BooleanSupplier condition, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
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

    /** Settles until the condition holds (uploads take a while), at most about 20 s. */
    static void settleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 40 && !condition.getAsBoolean(); i++) {
            settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Steps until the condition holds, at most 100 steps (10 s of the app's clock): stops closer to
     * the moment it holds than settleUntil.
     */
    static void stepUntil(BooleanSupplier condition) throws InterruptedException {
        stepUntil(condition, 100);
    }

    static void stepUntil(BooleanSupplier condition, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !condition.getAsBoolean(); i++) {
            step();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets requests to the stand-in come back and the replies, uploads and timers run: 20 steps. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    /** Moves the app's clock 100 ms on, running what falls due, and gives the other threads 25 ms to answer. */
    static void step() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Thread.sleep(25);
    }
}
