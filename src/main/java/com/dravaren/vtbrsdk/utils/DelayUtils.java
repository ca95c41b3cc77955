package com.dravaren.vtbrsdk.utils;

import android.os.SystemClock;

/**
 * When the current page was seen, and how long finger reading waits after it before breaking into
 * the page's audio.
 */
public class DelayUtils {
    private long mPageTimeStamp;
    private long mBreakAudioTimeMs;

    public void refreshTimeStamp() {
        mPageTimeStamp = SystemClock.elapsedRealtime();
    }

    public void setCustomBreakAudioTime(long breakAudioTimeMs) {
        mBreakAudioTimeMs = breakAudioTimeMs;
    }
}
