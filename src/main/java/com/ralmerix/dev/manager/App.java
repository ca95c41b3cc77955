package com.ralmerix.dev.manager;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.qiniu.droid.rtc.QNRTCEnv;

import app.util.n;
import e.b.a.c.a;
import e.b.a.c.l;

/**
 * The static accessors below return null, and getTid returns -1, until onCreate has run.
 */
public class App extends MultiDexApplication {

    private static App instance;
    private static Application application;
    private static Handler handler;
    private static int tid = -1;

    private l imageLoader;

    private void initLoaderConfig() {
        a.b builder = new a.b();
        builder.a(256 * 1024);
        builder.c(512 * 1024);
        builder.b(10);
        builder.d(60);
        a config = builder.a();
        imageLoader = new l(config);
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

    /**
     * Built on the first call, then reused.
     */
    public l getImageLoader() {
        if (imageLoader == null) {
            initLoaderConfig();
        }
        return imageLoader;
    }

    /**
     * MultiDex.install runs before onCreate, so classes in secondary dex files can load when
     * onCreate touches them.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        application = this;
        tid = android.os.Process.myTid();
        // Created on the main thread in onCreate, so it posts to the main looper.
        handler = new Handler();

        QNRTCEnv.init(getApplicationContext());
        // The DNS manager is created off the main thread
        new Thread(() -> {
            // Anything using QNRTCEnv before this thread runs does so without this DNS manager.
            QNRTCEnv.setDnsManager(n.a(getApplicationContext()));
        }).start();
    }
}
