/*
 * Stand-in for okhttputils 2.4.x (com.zhy.http.okhttp.OkHttpUtils; no registry serves it): the members the app
 * calls. GET requests run on the OkHttpClient handed to the first getInstance; callbacks run on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkHttpUtils {
    private static OkHttpUtils instance;
    private final OkHttpClient client;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OkHttpUtils(OkHttpClient client) {
        this.client = client;
    }

    /**
     * The first call keeps its client (a default one if null); later calls return the same instance.
     */
    public static synchronized OkHttpUtils getInstance(OkHttpClient client) {
        if (instance == null) {
            instance = new OkHttpUtils(client != null ? client : new OkHttpClient());
        }
        return instance;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public OkHttpClient getOkHttpClient() {
        return client;
    }

    public void runOnMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Cancels the queued and running calls whose request was tagged with tag.
     */
    public void cancelTag(Object tag) {
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag != null && tag.equals(call.request().tag())) call.cancel();
        }
    }
}
