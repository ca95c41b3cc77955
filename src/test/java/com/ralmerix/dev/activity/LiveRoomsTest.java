/*
 * Exercises the live rooms against Backend.rooms and Backend.users, using the QN RTC classes the
 * tests run with. host logs in, fetches a push token and opens the host screen until the server
 * marks the room active. watch logs in a viewer, opens the list, taps the last tile and waits for
 * a video track. minutePasses runs a minute of looper time and waits for the charge to finish.
 * Screens.login replaces the stored login token, so a test that acts as the host again after
 * watching puts the host's token back first.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.LoginBean;
import com.qiniu.droid.rtc.QNRTCEngine;
import com.qiniu.droid.rtc.QNSourceType;
import com.qiniu.droid.rtc.QNSurfaceView;
import com.qiniu.droid.rtc.QNTrackInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import app.net.api.ApiService;
import app.net.callback.LoadingCallback;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * The live rooms: the list, watching a room and hosting one, with the live-video stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomsTest {

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /**
     * Rooms are keyed by the host's user id, the same key host() waits on.
     */
    private static Backend.Room live(int masterId, int roomId) {
        Backend.Room room = new Backend.Room();
        room.id = roomId;
        room.masterId = masterId;
        room.active = true;
        Backend.rooms.put(masterId, room);
        return room;
    }

    /** The companion goes live on the host screen with the room token the server gives. */
    private static ActivityController<LivePushActivity> host(String phone) {
        Backend.User master = Screens.login(phone);
        String[] token = new String[1];
        // The callback only records the token, and the until below waits for it.
        ApiService.getPushToken(new LoadingCallback<LoginBean>(LoginBean.class, null, false) {
            @Override
            public void onResponse(LoginBean bean) {
                token[0] = bean.getData();
            }
        });
        Screens.until(() -> token[0] != null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePushActivity.class).putExtra("push_token", token[0]);
        ActivityController<LivePushActivity> push = Screens.openController(LivePushActivity.class, intent);
        // Returns once the server has marked this host's room active.
        Screens.until(() -> Backend.rooms.containsKey(master.userId) && Backend.rooms.get(master.userId).active);
        return push;
    }

    /** The viewer opens the room from the live rooms screen and waits for the host's video. */
    private static ActivityController<LivePullActivity> watch(String phone) {
        Screens.login(phone);
        LiveListActivity list = Screens.openController(LiveListActivity.class, null).get();
        RecyclerView grid = list.findViewById(R.id.live_list);
        Screens.until(() -> grid.getChildCount() > 0);
        // The last tile is used because the first child can be the followed-users header.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        ActivityController<LivePullActivity> pull = Screens.nextController(list, LivePullActivity.class);
        QNSurfaceView video = pull.get().findViewById(R.id.local_surface_view);
        // A track on the surface means the viewer has joined and subscribed to the host.
        Screens.until(() -> video.getTrack() != null);
        return pull;
    }

    private static void minutePasses() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        // The latest dialog is captured once. The wait ends when it has closed, or when it is the
        // refusal alert, which stays shown.
        Dialog check = ShadowDialog.getLatestDialog();
        Screens.until(() -> !check.isShowing() || check instanceof AlertDialog);
    }

    @Test
    public void watchingShowsTheHostTakesStarsAndEndsAfterTheThirdRefusedCharge() {
        host("13800000001");
        Backend.User me = Screens.login("13900000001");
        // One bean pays for the first minute only: minutes two to four are refused, and the third
        // refusal ends the visit.
        me.goldenBean = 1;
        ActivityController<LivePullActivity> watching = watch("13900000001");
        LivePullActivity pull = watching.get();
        Backend.Room room = Backend.rooms.get(1);

        QNSurfaceView video = pull.findViewById(R.id.local_surface_view);
        assertEquals("master_1", video.getTrack().getUserId());
        assertEquals(View.GONE, pull.findViewById(R.id.live_bg).getVisibility());
        assertEquals("小兰老师", text(pull, R.id.user_name));
        Screens.until(() -> room.viewers.contains(me.userId));

        TextView stars = pull.findViewById(R.id.star_num);
        pull.findViewById(R.id.live_star).performClick();
        // One tap gives one star, which the server records.
        Screens.until(() -> stars.getText().toString().equals("1"));
        assertEquals(1, room.stars);
        room.stars = 7;
        // Three seconds of looper time let the screen pick up the server's count of 7.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Screens.until(() -> stars.getText().toString().equals("7"));

        for (int minute = 1; minute <= 3; minute++) {
            minutePasses();
        }
        // After three minutes there have been only two refusals, so the screen stays open and no
        // alert shows.
        assertFalse(pull.isFinishing());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        minutePasses();
        AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(refused.isShowing());
        assertFalse(shadowOf(refused).isCancelable());
        // The single bean moved from the viewer to the host.
        assertEquals(0, me.goldenBean);
        assertEquals(1, Backend.users.get("13800000001").goldenBean);
        refused.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.until(pull::isFinishing);
        watching.pause().stop().destroy();
        // Destroying the viewer screen takes the viewer out of the room.
        Screens.until(() -> !room.viewers.contains(me.userId));
    }

    @Test
    public void hostingTurnsTheRoomOnShowsStarsAndInteractingViewersAndTurnsItOff() {
        ActivityController<LivePushActivity> hosting = host("13800000001");
        LivePushActivity push = hosting.get();
        Backend.Room room = Backend.rooms.get(1);
        QNSurfaceView preview = push.findViewById(R.id.local_surface_view);
        assertEquals("master_1", preview.getTrack().getUserId());
        room.stars = 4;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        TextView stars = push.findViewById(R.id.star_num);
        Screens.until(() -> stars.getText().toString().equals("4"));

        // Kept because watch() logs the viewer in over the host's token. It is put back before the
        // host leaves.
        String hostToken = SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "");
        ActivityController<LivePullActivity> watching = watch("13900000001");
        TextView interact = watching.get().findViewById(R.id.public_cancel);
        ViewGroup viewers = push.findViewById(R.id.child_push_list);
        // Interacting adds the viewer's tile on the host screen and flips the button's label; a
        // second tap removes the tile.
        interact.performClick();
        Screens.until(() -> viewers.getChildCount() == 1);
        assertEquals("我要离开", interact.getText().toString());
        QNSurfaceView child = (QNSurfaceView) viewers.getChildAt(0);
        assertEquals("user_" + Backend.users.get("13900000001").userId, child.getTrack().getUserId());
        interact.performClick();
        Screens.until(() -> viewers.getChildCount() == 0);
        assertEquals("我要互动", interact.getText().toString());
        watching.pause().stop().destroy();

        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, hostToken);
        push.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.until(push::isFinishing);
        hosting.pause().stop().destroy();
        // Leaving ends the room on the server and writes one live show log for the host.
        Screens.until(() -> !room.active);
        assertEquals(1, Backend.users.get("13800000001").liveShowLogs.size());
    }

    @Test
    public void aViewerSeesOnlyTheHostsVideoNotOtherViewersWhoInteract() {
        ActivityController<LivePushActivity> hosting = host("13800000001");
        ActivityController<LivePullActivity> other = watch("13900000001");
        ActivityController<LivePullActivity> watching = watch("13900000002");
        // The first viewer interacts; the second must still see the host's track, not that
        // viewer's.
        other.get().findViewById(R.id.public_cancel).performClick();
        ViewGroup viewers = hosting.get().findViewById(R.id.child_push_list);
        Screens.until(() -> viewers.getChildCount() == 1);

        QNSurfaceView video = watching.get().findViewById(R.id.local_surface_view);
        assertEquals("master_1", video.getTrack().getUserId());
    }

    @Test
    public void aTapOnInteractBeforeTheRoomIsJoinedIsIgnored() {
        host("13800000001");
        Screens.login("13900000001");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePullActivity.class)
                .putExtra(LivePullActivity.EXTRA_LIVE_ID, String.valueOf(Backend.rooms.get(1).id));
        LivePullActivity pull;
        TextView interact;
        // Holding the Backend lock keeps the server from answering, so the tap lands before the
        // room is joined.
        synchronized (Backend.class) { // the server answers nothing meanwhile: the pull token is on its way
            pull = Screens.openController(LivePullActivity.class, intent).get();
            interact = pull.findViewById(R.id.public_cancel);
            interact.performClick();
        }
        // The tap changed nothing. Once the lock is released the join completes and video arrives.
        assertEquals("我要互动", interact.getText().toString());
        QNSurfaceView video = pull.findViewById(R.id.local_surface_view);
        Screens.until(() -> video.getTrack() != null);
    }

    @Test
    public void aViewerWhoStopsOnlyItsSoundKeepsItsTileUntilItsVideoStops() {
        ViewGroup viewers = host("13800000001").get().findViewById(R.id.child_push_list);
        Screens.login("13900000001");
        String[] token = new String[1];
        ApiService.getPullToken(String.valueOf(Backend.rooms.get(1).id), new LoadingCallback<LoginBean>(LoginBean.class, null, false) {
            @Override
            public void onResponse(LoginBean bean) {
                token[0] = bean.getData();
            }
        });
        Screens.until(() -> token[0] != null);
        // A second engine acts as a viewer client, publishing a video and an audio track into the
        // host's room.
        QNRTCEngine viewer = QNRTCEngine.createEngine(RuntimeEnvironment.getApplication()); // a viewer on another client
        viewer.joinRoom(token[0]);
        QNTrackInfo video = viewer.createTrackInfoBuilder().setSourceType(QNSourceType.VIDEO_CAMERA).create();
        QNTrackInfo audio = viewer.createTrackInfoBuilder().setSourceType(QNSourceType.AUDIO).create();
        viewer.publishTracks(Arrays.asList(video, audio));
        Screens.until(() -> viewers.getChildCount() == 1);
        viewer.unPublishTracks(Collections.singletonList(audio));
        // After only audio is withdrawn, the looper runs and the tile is still there.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, viewers.getChildCount());
        viewer.unPublishTracks(Collections.singletonList(video));
        Screens.until(() -> viewers.getChildCount() == 0);
        viewer.destroy();
    }

    @Test
    public void theChargeRefusalsCountOverTheWholeVisitNotInARow() {
        host("13800000001");
        Backend.User me = Screens.login("13900000001");
        // Bean and minute trace: minute 1 paid, minute 2 refused, a new bean pays minute 3, minute
        // 4 refused, minute 5 refused. The third refusal brings the alert even though the refusals
        // were not in a row.
        me.goldenBean = 1;
        watch("13900000001");

        minutePasses();
        minutePasses();
        me.goldenBean = 1;
        minutePasses();
        minutePasses();
        assertEquals(0, me.goldenBean);
        // Two refusals so far, so no alert yet.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null);
        minutePasses();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    private static void scrollToEnd(RecyclerView list) {
        // Scrolling to the last item then idling two seconds lets the list ask for its next page.
        list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void roomsArePagedFromPageOneOnEveryReturnAndAnEmptyListShowsItsImage() {
        Screens.login("13900000001");
        ActivityController<LiveListActivity> screen = Screens.openController(LiveListActivity.class, null);
        View empty = screen.get().findViewById(R.id.no_live_img);
        // With no rooms yet the empty image shows.
        Screens.until(() -> empty.getVisibility() == View.VISIBLE);

        for (int i = 0; i < 12; i++) {
            // Each new login makes a user; the token maps back to the phone, which keys
            // Backend.users.
            Backend.User master = Backend.users.get(Backend.tokens.get(Backend.login("1370000000" + i)).phone);
            master.houseName = "room " + i;
            live(master.userId, 600 + i);
        }
        // Pausing and resuming makes the list reload from page one, which now finds the twelve
        // rooms.
        screen.pause().resume();
        RecyclerView grid = screen.get().findViewById(R.id.live_list);
        // Page one holds ten rooms, and one scroll to the end brings the other two.
        Screens.until(() -> grid.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, empty.getVisibility());
        scrollToEnd(grid);
        Screens.until(() -> grid.getAdapter().getItemCount() == 12);
        scrollToEnd(grid);
        // A further scroll asks again: the loading dialog appears and closes with nothing added.
        Screens.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(12, grid.getAdapter().getItemCount());
        // The last tile is the twelfth room, so the two pages arrived in order.
        assertEquals("room 11", text(grid.getChildAt(grid.getChildCount() - 1), R.id.user_desc));
    }

    @Test
    public void liveRoomsShowRoomsAndFollowedAndLetACompanionGoLive() {
        Backend.User me = Screens.login("13800000002");
        // Following user 1, whose room 501 is live, gives the list a header of followed users plus
        // that one room.
        me.following.add(1);
        live(1, 501);
        InitActivity home = Screens.openController(InitActivity.class, null).get();
        home.findViewById(R.id.peiliao_module).performClick();
        LiveListActivity list = Screens.nextController(home, LiveListActivity.class).get();
        RecyclerView grid = list.findViewById(R.id.live_list);

        // Waits for both items to be laid out, not only counted, since the test reads their views.
        Screens.until(() -> grid.getAdapter().getItemCount() == 2 && grid.getChildCount() == 2);
        View header = grid.getChildAt(0);
        assertEquals("小兰老师", text(header, R.id.user_name));
        assertEquals("小兰的直播间", text(grid.getChildAt(1), R.id.user_desc));
        assertEquals(View.GONE, list.findViewById(R.id.no_live_img).getVisibility());
        header.performClick();
        Screens.nextController(list, UserListActivity.class);

        // The go-live button appears once the list has seen the user is a companion.
        Screens.until(() -> list.findViewById(R.id.start_push).getVisibility() == View.VISIBLE);
        list.findViewById(R.id.start_push).performClick();
        LivePushActivity push = Screens.nextController(list, LivePushActivity.class).get();
        // Going live closes the list, and the host screen receives a non-empty push token.
        assertTrue(list.isFinishing());
        assertTrue(push.getIntent().getStringExtra("push_token").length() > 0);
    }
}
