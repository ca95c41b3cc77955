/*
 * Logs in a new user and opens the home screen, which sends that user on to registration and
 * stores the user id. The test then checks the two banners and their dots and opens the demo clip
 * from the first banner. The clip screen finishes once the shadow player has run the clip's ten
 * seconds. Each of the five tiles must start its own screen, and back must ask before leaving.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * Job 2: the home screen of a new user: banners with their dots and demo clip, the five tiles,
 * the profile check and the exit question.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void homeShowsBannersSendsNewUserToProfileAndOpensEachTile() throws Exception {
        String host = AppHosts.startBackend();
        Backend.User user = Screens.login("13900000002");
        InitActivity home = Screens.open(InitActivity.class, null);

        // A new user's profile is incomplete, so home starts RegisterActivity.
        started(home, RegisterActivity.class);
        // The id is stored as a string under the user-info preferences.
        assertEquals(user.userId + "", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.uidKey, ""));
        ViewPager banners = home.findViewById(R.id.top_banner);
        LinearLayout dots = home.findViewById(R.id.top_banner_index);
        assertEquals(2, banners.getAdapter().getCount());
        assertEquals(View.VISIBLE, dots.getVisibility());
        assertEquals(2, dots.getChildCount());

        banners.getChildAt(0).performClick();
        String clip = host + "/wxvideo/seed/dem1.wav";
        // Registered before the clip screen opens, so the player finds a ten-second clip for this
        // URL.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(10000, 0));
        AnimatorActivity animator = next(home, AnimatorActivity.class);
        assertFalse(animator.isFinishing());
        // the shadow player knows only this clip: the screen closes when it has played it
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(animator.isFinishing());
        Screens.settle(); // the idle animation it loads on the way out (a load cut off here stalls later ones)

        int[] tiles = {R.id.game_module, R.id.read_module, R.id.peiliao_module, R.id.wanban_module, R.id.chengzhang_module};
        Class<?>[] screens = {PrepareGameActivity.class, ReadActivity.class, LiveListActivity.class, PHActivity.class, MineActivity.class};
        // Tiles and screens are paired by index. getNextStartedActivity consumes each intent, so
        // each click's intent is read fresh.
        for (int i = 0; i < tiles.length; i++) {
            home.findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        }

        home.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(exit.isShowing());
        assertEquals("确定要退出应用吗？", shadowOf(exit).getTitle().toString());
        // Back only shows the exit dialog; the screen stays open until it is answered.
        assertFalse(home.isFinishing());
    }
}
