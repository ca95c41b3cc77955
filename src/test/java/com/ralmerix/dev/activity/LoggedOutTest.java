package com.ralmerix.dev.activity;

import static com.ralmerix.dev.activity.Screens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.ralmerix.dev.AppHosts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.config.PrefKeys;
import app.util.SpUtil;

/**
 * A token the server no longer knows (HTTP 403) ends the session: the stored user info is cleared,
 * login opens and the screen closes, whether a GET (home) or a POST (growth calendar) met it.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggedOutTest {

    @Test
    public void unknownTokenOnGetOrPostClearsItAndOpensLogin() throws Exception {
        AppHosts.startBackend();
        for (Class<? extends Activity> screen : List.of(InitActivity.class, GrowActivity.class)) {
            SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "expired");
            Activity activity = Screens.open(screen, null);
            started(activity, LoginActivity.class);
            assertTrue(activity.isFinishing());
            assertEquals("", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""));
        }
    }
}
