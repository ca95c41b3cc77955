package com.dravaren.basesdk.network.urlswitch;

import okhttp3.OkHttpClient;

/**
 * Binds an HTTP client to a service key. The hosts are the settings UrlGenerator reads once, and
 * nothing switches them while the process runs, so the builder needs no change.
 */
public class VTUrlManager {
    private static final VTUrlManager INSTANCE = new VTUrlManager();

    public static VTUrlManager getInstance() {
        return INSTANCE;
    }

    public OkHttpClient.Builder with(String key, OkHttpClient.Builder builder) {
        return builder;
    }
}
