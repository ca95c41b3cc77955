/*
 * Times each HTTP call of an OkHttp client that uses this listener, and logs the duration at debug
 * level on success and at warn level on failure.
 */
package com.dravaren.basesdk.network.base;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.EventListener;

/**
 * Logs how long each call took and how it ended.
 */
public class HttpEventListener extends EventListener {
    private static final String TAG = HttpEventListener.class.getSimpleName();

    /**
     * Each call gets its own listener, so mCallStartAt belongs to one call and calls running at
     * the same time never overwrite each other's start time.
     */
    public static final EventListener.Factory FACTORY = call -> new HttpEventListener();

    private long mCallStartAt;

    @Override
    public void callStart(Call call) {
        mCallStartAt = System.currentTimeMillis();
    }

    @Override
    public void callEnd(Call call) {
        LogUtils.d(TAG, call.request().url() + " took " + (System.currentTimeMillis() - mCallStartAt) + " ms");
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Appending the exception adds its class and its message.
        LogUtils.w(TAG, call.request().url() + " failed after " + (System.currentTimeMillis() - mCallStartAt)
                + " ms: " + ioe);
    }
}
