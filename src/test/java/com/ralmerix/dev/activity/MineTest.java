/*
 * Logs a user in on the local backend, seeds their profile and play logs in Backend's static
 * lists, and opens Mine either from the home screen or directly. The first test reads the profile
 * fields, follows each entry to the screen it starts and ends with a confirmed logout. The second
 * checks the entries for an account whose application the backend reports as approved. The third
 * traces how one total duration splits into tiered icons.
 */
package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.click;
import static com.ralmerix.dev.activity.Screens.next;
import static com.ralmerix.dev.activity.Screens.started;
import static com.ralmerix.dev.activity.Screens.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmerix.dev.AppHosts;
import com.ralmerix.dev.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.config.PrefKeys;
import app.util.SpUtil;
import backend.Backend;

/**
 * Job 5: Mine shows the child's profile, growth and beans, opens its pages and logs out; the
 * educator entries follow the server's application status.
 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {
    private String host;

    @Before
    public void setUp() throws Exception {
        host = AppHosts.startBackend();
    }

    /**
     * Logs the phone in and records one play log of the given duration for that user, with begin
     * and end at the same fixed time; Mine's growth icons are derived from this duration.
     */
    private static Backend.User played(String phone, int duration) {
        Backend.User user = Screens.login(phone);
        Backend.Log log = new Backend.Log();
        log.userId = user.userId;
        log.duration = duration;
        log.beginTime = log.endTime = "2024-05-01 10:00:00";
        Backend.logs.add(log);
        return user;
    }

    /**
     * Clicks an entry, takes the WebActivity it started and returns the URL that activity's
     * WebView last loaded, as read from Robolectric's shadow.
     */
    private static String webPage(MineActivity mine, int entry) throws Exception {
        click(mine, entry);
        WebActivity web = next(mine, WebActivity.class);
        return shadowOf((WebView) web.findViewById(R.id.web_url)).getLastLoadedUrl();
    }

    @Test
    public void mineShowsProfileOpensItsPagesAndLogsOut() throws Exception {
        Backend.User user = played("13900000005", 400);
        user.nickname = "豆豆";
        user.birthday = "2018-03-05";
        InitActivity home = Screens.open(InitActivity.class, null);
        // Drops whatever home started while opening, so next below returns the Mine screen the
        // click starts.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.chengzhang_module);
        MineActivity mine = next(home, MineActivity.class);

        assertEquals("豆豆", text(mine, R.id.nick_name));
        assertEquals("2018-03-05", text(mine, R.id.user_bir));
        // 400 holds one whole 360 unit with 40 left over, so a single growth icon appears.
        assertEquals(1, ((LinearLayout) mine.findViewById(R.id.cz_layout)).getChildCount());
        assertEquals("3", text(mine, R.id.dou_num));
        assertEquals(2, ((RecyclerView) mine.findViewById(R.id.my_xz_list)).getAdapter().getItemCount());
        assertTrue(text(mine, R.id.app_ver).startsWith("V："));

        // Customer service loads a bundled asset, while the privacy and user terms pages come from
        // the backend host that setUp returned.
        assertEquals("file:///android_asset/customer-service.html", webPage(mine, R.id.find_server));
        assertEquals(host + "/privacyRegime.html", webPage(mine, R.id.user_yinsi));
        assertEquals(host + "/userDeal.html", webPage(mine, R.id.user_pro));
        // This user never applied, so the entry only shows a toast and starts nothing.
        click(mine, R.id.peiyuyuan);
        assertEquals("您还没有申请成为陪育员，暂时无法使用该功能！", Screens.toast());
        click(mine, R.id.debug_camera);
        next(mine, PreviewActivity.class);
        click(mine, R.id.request_dbj);
        started(mine, CheckDBJActivity.class);

        // Logout asks first; confirming clears the stored token, opens login and finishes both
        // Mine and the home screen beneath it.
        click(mine, R.id.login_out);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        started(mine, LoginActivity.class);
        assertEquals("", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""));
        assertTrue(mine.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void approvedCompanionSeesApprovalAndEducatorList() throws Exception {
        // The test expects this phone to be reported as an approved applicant, which changes the
        // request_dbj text and what both entries open.
        Screens.login("13800000001");
        MineActivity mine = Screens.open(MineActivity.class, null);
        assertEquals("您已成功申请为陪育员", text(mine, R.id.request_dbj));
        click(mine, R.id.request_dbj);
        assertEquals(1, started(mine, DBJSuccessActivity.class).getIntExtra("state", 0));
        click(mine, R.id.peiyuyuan);
        started(mine, TeacherPHListActivity.class);
    }

    /** 360 a star, each higher tier five of the one below; each tier shows the icon the code gives it. */
    @Test
    public void growthIconsCountEachTierOfTheDuration() throws Exception {
        // Tiers are 360, 1800, 9000, 45000 and 225000. The total gives one 225000, one 45000, two
        // 9000, one 1800 and three 360, and the final 359 is under a star, so eight icons appear,
        // highest tier first.
        played("13900000006", 225000 + 45000 + 2 * 9000 + 1800 + 3 * 360 + 359);
        LinearLayout icons = Screens.open(MineActivity.class, null).findViewById(R.id.cz_layout);
        int[] shown = new int[icons.getChildCount()];
        for (int i = 0; i < shown.length; i++) {
            ImageView icon = icons.getChildAt(i).findViewById(R.id.item_icon);
            shown[i] = shadowOf(icon.getDrawable()).getCreatedFromResId();
        }
        assertArrayEquals(new int[]{R.drawable.yinhexi, R.drawable.taiyang, R.drawable.diqiu, R.drawable.diqiu,
                R.drawable.yueliang, R.drawable.xingxing, R.drawable.xingxing, R.drawable.xingxing}, shown);
    }
}
