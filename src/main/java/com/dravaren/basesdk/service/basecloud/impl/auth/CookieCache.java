/*
 * Static, process-wide store of server cookies grouped by key plus one auth token, read by the
 * request interceptors to build outgoing headers. saveCookies fills the map under LOCK and fixes
 * the first key it sees as the default. getCookieHeader later reads only that default key's list
 * and joins it into one Cookie value. The token sits outside the lock in a volatile field, so
 * getToken sees the latest setToken without synchronizing.
 */
package com.dravaren.basesdk.service.basecloud.impl.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

/**
 * Cookie和token的内存缓存
 */
public class CookieCache {
    // Cookie锁
    private static final Object LOCK = new Object();
    // 按key保存的Cookie
    private static Map<String, List<Cookie>> cookieMap = new HashMap<>();
    // 最先保存的key,作为默认key
    private static String defaultKey = null;
    // 当前token
    private static volatile String token = null;

    /**
     * 保存Cookie
     *
     * @param key
     * @param cookies
     */
    static void saveCookies(String key, List<Cookie> cookies) {
        synchronized (LOCK) {
            // 保存最先获取的key
            if (defaultKey == null) {
                // Set once and never reset, not even by clearCookies; after saveCookies("a", ...)
                // then saveCookies("b", ...), the header is still built from the "a" list.
                defaultKey = key;
            }
            if (cookieMap.get(key) != null) {
                // 先移除之前,再添加
                cookieMap.remove(key);
            }
            // 添加
            cookieMap.put(key, cookies);
            return;
        }
    }

    /**
     * 获取服务器认证标识Cookie
     */
    public static String getCookieHeader() {
        synchronized (LOCK) {
            // 获取到Cookie列表
            List<Cookie> cookies = getCookiesFor(defaultKey);
            // 没有获取到一个Cookie
            if (cookies.isEmpty()) {
                // With no list stored for the default key the header is an empty string, which the
                // interceptors still send as an empty Cookie header.
                return "";
            }
            // 返回Cookie Head
            return joinCookies(cookies);
        }
    }

    public static String getToken() {
        return token == null ? "" : token;
    }

    public static void setToken(String mToken) {
        token = mToken;
    }

    /**
     * 通过Key获取Cookie
     *
     * @param key
     */
    static List<Cookie> getCookiesFor(String key) {
        // Returns the stored list itself, not a copy; a missing key gets a fresh empty list that
        // is not put into the map.
        synchronized (LOCK) {
            // 拿出Cookie列表
            List<Cookie> cookies = cookieMap.get(key);
            // 如果没有获取到Cookie列表
            if (cookies == null) {
                // 直接创建一个cookie集合
                cookies = new ArrayList<>();
            }
            // 返回现有Cookie或者无Cookie
            return cookies;
        }
    }

    /**
     * 清理Cookie缓存
     */
    public static void clearCookies() {
        synchronized (LOCK) {
            cookieMap.clear();
        }
    }

    /**
     * 拼接Cookie字符串
     *
     * @param cookies
     */
    private static String joinCookies(List<Cookie> cookies) {
        StringBuilder header = new StringBuilder();
        // 开始拼接
        for (int i = 0, size = cookies.size(); i < size; i++) {
            if (i > 0) {
                // 如果有多个Cookie
                header.append("; ");
            }
            // 以键值对方式拼接
            Cookie cookie = cookies.get(i);
            // Only name=value is written, so cookies a=1 and b=2 become "a=1; b=2"; attributes
            // such as path or expiry are left out.
            header.append(cookie.name()).append('=').append(cookie.value());
        }
        // 返回拼接好的cookie
        return header.toString();
    }
}
