/*
 * Covers the companions list and a single companion's profile, reached as a new user does: saving
 * a profile with an invite code, then opening the home screen's live list and its header row. rows
 * and row read only the list's laid-out children, with a row that has no user_name view standing
 * for the divider between followed and recommended companions. Tests change the server's records
 * directly and poll with Screens.until until the lists match; tearDown closes every screen.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.net.api.ApiService;
import backend.Backend;

/**
 * The companions: the list of followed and recommended ones with its search, and one companion's
 * profile.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanionsTest {
    private Backend.User me;

    @Before
    public void setUp() throws Exception {
        AppHosts.startBackend();
        me = Screens.login("13900000001");
    }

    @After
    public void tearDown() {
        Screens.closeAll();
    }

    /** The names the rows show, top to bottom; the divider row shows "|". */
    private static List<String> rows(RecyclerView list) {
        // Covers only laid-out children, top to bottom, not adapter items scrolled off screen.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.user_name);
            names.add(name == null ? "|" : name.getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.user_name);
            if (shown != null && shown.getText().toString().equals(name)) return list.getChildAt(i);
        }
        // The message lists the names currently shown, so a failing lookup shows what was there
        // instead.
        throw new AssertionError(name + " not in " + rows(list));
    }

    /**
     * Reaches the companions list as a new user does: the profile is saved with 小兰老师's invite code
     * (the call the register form sends), and the live list's 我的关注 header, which shows her, opens it.
     */
    private static UserListActivity companionsOfNewUser() {
        // An array element, because the callback lambda cannot assign a local.
        boolean[] saved = new boolean[1];
        // Saves the profile with the invite code T1001, which the profile test later sees as
        // "邀请码：T1001" on the companion it leads to.
        ApiService.updateUserProfile(null, "豆豆", "", "2018-03-05", 2, "T1001", "44", "4403", "440304", s -> saved[0] = true);
        Screens.until(() -> saved[0]);
        InitActivity home = Screens.openController(InitActivity.class, null).get();
        home.findViewById(R.id.peiliao_module).performClick();
        LiveListActivity lives = Screens.nextController(home, LiveListActivity.class).get();
        RecyclerView grid = lives.findViewById(R.id.live_list);
        // Exactly one live row: the companion tied to the invite code.
        Screens.until(() -> grid.getChildCount() == 1);
        assertEquals("小兰老师", text(grid.getChildAt(0), R.id.user_name));
        grid.getChildAt(0).performClick();
        return Screens.nextController(lives, UserListActivity.class).get();
    }

    @Test
    public void companionsListsFollowedThenRecommendedSearchesFollowsAndEmpties() {
        UserListActivity screen = companionsOfNewUser();
        RecyclerView list = screen.findViewById(R.id.user_list);
        // Four rows: the followed companion, the divider and two more below it.
        Screens.until(() -> list.getChildCount() == 4);
        assertEquals(List.of("小兰老师", "|"), rows(list).subList(0, 2));
        assertTrue(rows(list).containsAll(List.of("小兰老师", "大树老师")));

        row(list, "大树老师").findViewById(R.id.follow_btn).performClick();
        // following holds user ids, so id 2 appears once the follow is stored, and the list grows
        // by one row.
        Screens.until(() -> me.following.contains(2) && list.getChildCount() == 5);
        assertTrue(rows(list).subList(0, 3).containsAll(List.of("小兰老师", "大树老师", "|")));

        EditText search = screen.findViewById(R.id.input_txt);
        search.setText("大树");
        // The search runs on the IME search action, not on each typed character.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.until(() -> list.getChildCount() == 4 && rows(list).get(0).equals("大树老师"));
        assertEquals("|", rows(list).get(1));

        // Zeroing every user's apply status leaves no one counted as a companion; with nothing
        // followed and an empty search the list shows no rows, not even the divider.
        Backend.users.values().forEach(u -> u.servicerApplyStatus = 0); // no companion left
        me.following.clear();
        search.setText("");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screens.until(() -> list.getChildCount() == 0);
    }

    @Test
    public void aCompanionShowsProfileFollowStateAndPastLives() {
        // One past live with begin and end times, which the profile's video list shows as its only
        // row.
        Backend.users.get("13800000001").liveShowLogs.add(Map.of("beginTime", "2026-01-02 19:00:00", "endTime", "2026-01-02 20:00:00"));
        UserListActivity companions = companionsOfNewUser();
        RecyclerView list = companions.findViewById(R.id.user_list);
        Screens.until(() -> list.getChildCount() > 0);
        // The first row is the followed companion from the invite code.
        list.getChildAt(0).performClick();
        UserDetailActivity screen = Screens.nextController(companions, UserDetailActivity.class).get();

        TextView follow = screen.findViewById(R.id.follow_state);
        RecyclerView lives = screen.findViewById(R.id.video_list);
        Screens.until(() -> lives.getChildCount() == 1);
        assertEquals("小兰老师", text(screen, R.id.user_name));
        assertEquals("邀请码：T1001", text(screen, R.id.user_desc));
        assertEquals("开始时间：2026-01-02 19:00:00\n结束时间：2026-01-02 20:00:00",
                text(lives.getChildAt(0), R.id.video_desc));
        // Starts as followed, so the first click unfollows (label 关注, id 1 removed) and the second
        // follows again.
        assertEquals("已关注", follow.getText().toString());

        follow.performClick();
        Screens.until(() -> follow.getText().toString().equals("关注"));
        assertFalse(me.following.contains(1));
        follow.performClick();
        Screens.until(() -> follow.getText().toString().equals("已关注"));
        assertTrue(me.following.contains(1));
    }
}
