/*
 * Application subclass whose onCreate publishes itself, the main thread's id and a main-thread
 * Handler through static getters, then initialises the Qiniu RTC environment and sets its DNS
 * manager from a background thread. The Qiniu UploadManager is built lazily by getUploadManager on
 * first use, with fixed chunk, threshold and timeout settings and an optional fixed upload host
 * read from a system property.
 */
package com.ralmerix.dev.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.qiniu.droid.rtc.QNRTCEnv;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;

import app.util.AppUtils;

public class App extends MultiDexApplication {

    private static App instance;
    private static Application application;
    private static Handler handler;
    /**
     * Stays -1 until onCreate records the creating thread's id; static getters called before
     * onCreate see null or -1.
     */
    private static int tid = -1;

    private UploadManager uploadManager;

    private void initUploadManager() {
        Configuration.Builder builder = new Configuration.Builder();
        // Files above the 512 KiB put threshold go up in 256 KiB chunks, so a 2 MiB file is sent
        // as 8 chunks, while smaller files go in a single request.
        builder.chunkSize(256 * 1024);
        builder.putThreshhold(512 * 1024);
        // Both timeouts are in seconds: 10 to connect, 60 to wait for a response.
        builder.connectTimeout(10);
        builder.responseTimeout(60);
        // setting app.uploadHost: a fixed zone with that upload host; unset, the zone is resolved from the token
        String uploadHost = System.getProperty("app.uploadHost");
        if (uploadHost != null) {
            java.net.URI uri = java.net.URI.create(uploadHost);
            // getAuthority keeps the host and any port; HTTPS is used only when the scheme is
            // exactly lowercase https, any other scheme gives plain HTTP, and a string URI.create
            // cannot parse throws IllegalArgumentException here.
            builder.zone(new FixedZone(new String[]{uri.getAuthority()})).useHttps("https".equals(uri.getScheme()));
        }
        Configuration config = builder.build();
        uploadManager = new UploadManager(config);
    }

    public static Application getApplication() {
        return application;
    }

    public static App getInstance() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    public static int getTid() {
        return tid;
    }

    public UploadManager getUploadManager() {
        // Built on the first call, not in onCreate, and reused after that; the system property is
        // read only at this point, so setting it later changes nothing.
        if (uploadManager == null) {
            initUploadManager();
        }
        return uploadManager;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs after super.attachBaseContext, so a base context exists, and before onCreate, so
        // classes in secondary dex files can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        tid = android.os.Process.myTid();
        // A Handler made with no Looper binds to the calling thread's Looper; onCreate runs on the
        // main thread, so work posted through getHandler runs there.
        handler = new Handler();

        // init runs synchronously before the thread is started, so setDnsManager always runs after
        // it.
        QNRTCEnv.init(getApplicationContext());
        // The DNS manager is created off the main thread
        new Thread(() -> {
            QNRTCEnv.setDnsManager(AppUtils.createDnsManager(getApplicationContext()));
        }).start();
    }
}
