package com.dravaren.basesdk.internal;

import android.content.Context;

/**
 * Keeps the time the log file was last rotated, so a restart appends to the same file until it is
 * due.
 */
public class LogRotatePrefs {
    private static final String PREFS = "vt_base_sdk";
    private static final String KEY_LOG_ROTATE_TIME = "log_rotate_time";

    public static long getLogRotateTime(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getLong(KEY_LOG_ROTATE_TIME, 0);
    }

    public static void saveLogRotateTime(Context context, long time) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putLong(KEY_LOG_ROTATE_TIME, time).apply();
    }
}
