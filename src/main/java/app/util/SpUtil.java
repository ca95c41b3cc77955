/*
 * Static helpers over the application's private SharedPreferences files; each call names the file
 * to use. Writes go through apply, so the in-memory values change at once and the disk write
 * happens in the background.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralmerix.dev.manager.App;

public class SpUtil {

    /**
     * defaultValue is returned when the key is absent.
     */
    public static String getString(String name, String key, String defaultValue) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp.getString(key, defaultValue);
    }

    public static void putString(String name, String key, String value) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().putString(key, value).apply();
    }

    public static void putInt(String name, String key, int value) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().putInt(key, value).apply();
    }

    public static int getInt(String name, String key) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key reads as 0.
        return sp.getInt(key, 0);
    }

    /**
     * Removes every key in the named file, as LoadingCallback does with the user info file on a
     * 403.
     */
    public static void clear(String name) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().clear().apply();
    }

    public static void putBoolean(String name, String key, boolean value) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        sp.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String name, String key) {
        SharedPreferences sp = App.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
        // A missing key reads as false.
        return sp.getBoolean(key, false);
    }

}
