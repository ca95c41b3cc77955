/*
 * Checks, under Robolectric, that the avatar screen opened by its intent holds a UnityPlayer view
 * 200 dp high, and that it writes face numbers into the "face" SharedPreferences file on a
 * schedule driven by the main looper's fake clock. The first test reads the stored value at set
 * points of fake time. The second destroys the screen after the first write and expects no further
 * writes.
 */
package com.ralmerix.dev.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import app.util.ViewUtil;

/**
 * The avatar screen, opened by its intent: the engine's view and the faces it is given over time.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityActivityTest {

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    @Test
    public void avatarShowsTheEngineViewAndChangesFaceOnSchedule() {
        Context app = RuntimeEnvironment.getApplication();
        UnityActivity screen = Screens.openController(UnityActivity.class, new Intent(app, UnityActivity.class)).get();
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The engine view is taken as the first child of the first view placed in the content
        // frame, so any change to that nesting breaks this lookup before the class check runs.
        View engine = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(UnityPlayer.class, engine.getClass());
        assertEquals(ViewUtil.dpToPx(200), engine.getLayoutParams().height);

        SharedPreferences face = app.getSharedPreferences("face", Context.MODE_PRIVATE);
        // The idle periods add up, so the stored face is read at 11, 12, 42 and 48 seconds of fake
        // time: still unset at 11, then "2", "7" and "8".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(face.getString("face", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("2", face.getString("face", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals("7", face.getString("face", null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("8", face.getString("face", null));
    }

    @Test
    public void leavingBeforeTheLastFaceStopsTheFaceChanges() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityController<UnityActivity> screen = Screens.openController(UnityActivity.class, new Intent(app, UnityActivity.class));
        SharedPreferences face = app.getSharedPreferences("face", Context.MODE_PRIVATE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
        assertEquals("2", face.getString("face", null));
        screen.pause().stop().destroy();
        // Forty more seconds takes the clock to 52 s, past the 48 s by which the first test sees
        // "8", so a schedule that kept running after destroy would have changed the value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        assertEquals("2", face.getString("face", null));
    }
}
