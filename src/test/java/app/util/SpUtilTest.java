/*
 * Checks that SpUtil.clear empties every key in one preferences file and leaves other files
 * untouched, with getters falling back to their defaults afterwards.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.config.PrefKeys;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void clearWipesEveryKeyOfOneFileOnly() {
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, "t1");
        SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, "lic");
        SpUtil.putBoolean("other", "shown", true);
        // Confirms the write took effect, so the empty value after clear comes from clear itself.
        assertEquals("t1", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""));

        SpUtil.clear(PrefKeys.userInfoPrefName);

        assertEquals("", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.loginTokenKey, ""));
        // A cleared key returns the caller's default.
        assertEquals("none", SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, "none"));
        // The "other" file keeps its value.
        assertTrue(SpUtil.getBoolean("other", "shown"));
        // getBoolean without a default reads false for a missing key, and getInt reads 0.
        assertFalse(SpUtil.getBoolean(PrefKeys.userInfoPrefName, "shown"));
        assertEquals(0, SpUtil.getInt(PrefKeys.userInfoPrefName, PrefKeys.uidKey));
    }
}
