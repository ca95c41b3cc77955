package com.dravaren.basesdk.network.urlswitch;

import java.util.HashMap;
import java.util.Map;

/**
 * The base URLs of the SDK's services, by key: "client", "client_brs" and "cloud". Each is read
 * once from the system property sdk.host.KEY; every URL ends in "/".
 */
public class UrlGenerator {
    private static final Map<String, String> HOSTS = new HashMap<>();

    static {
        HOSTS.put("client", System.getProperty("sdk.host.client", "https://client.example/"));
        HOSTS.put("client_brs", System.getProperty("sdk.host.client_brs", "https://brs.example/"));
        HOSTS.put("cloud", System.getProperty("sdk.host.cloud", "https://cloud.example/"));
    }

    public static String getServiceHost(String key) {
        return HOSTS.get(key);
    }
}
