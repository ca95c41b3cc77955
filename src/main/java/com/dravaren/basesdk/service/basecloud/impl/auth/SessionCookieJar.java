/*
 * Lets OkHttp keep session cookies across requests by storing each response's cookies in
 * CookieCache under the request host and returning that host's cookies for later requests.
 */
package com.dravaren.basesdk.service.basecloud.impl.auth;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the session cookies in CookieCache, by host.
 */
public class SessionCookieJar implements CookieJar {
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // Keyed by host alone, so every scheme, port and path on one host shares the same cookies.
        CookieCache.saveCookies(url.host(), cookies);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        return CookieCache.getCookiesFor(url.host());
    }
}
