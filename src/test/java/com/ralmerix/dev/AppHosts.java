package com.ralmerix.dev;

import com.dravaren.SdkHosts;

import java.io.IOException;

import app.util.AppUtils;
import backend.Backend;

/**
 * The app's hosts in tests. UrlConfig and AppUtils read them once per process, so they name the
 * stand-in server's port that SdkHosts keeps for the whole run; call startBackend() before the test
 * first touches them (it also gives each test a fresh server).
 */
public final class AppHosts {

    private AppHosts() {
    }

    /**
     * (Re)starts the stand-in server, fresh, with the app and the SDK pointed at it; answers its
     * base URL.
     */
    public static String startBackend() throws IOException {
        String host = SdkHosts.startBackend();
        System.setProperty("app.serverHost", host);
        System.setProperty("app.mediaHost", host);
        System.setProperty("app.websocketUrl", host.replace("http:", "ws:") + "/dhw/app/websocket/waplay");
        System.setProperty("app.uploadHost", host);
        System.setProperty("app.uploadToken", Backend.UPLOAD_TOKEN);
        // AppUtils reads that setting when the app first loads it (App.onCreate does, before any @Before runs)
        AppUtils.uploadToken = Backend.UPLOAD_TOKEN;
        return host;
    }
}
