/*
 * OkHttp interceptor that adds a token header and a Cookie header, both read from CookieCache when
 * each request is sent, with empty strings when nothing is cached.
 */
package com.dravaren.basesdk.service.basecloud.impl.interceptor;

import com.dravaren.basesdk.service.basecloud.impl.auth.CookieCache;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 为请求添加token和Cookie
 */
public class AuthHeaderInterceptor implements Interceptor {


    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain
                .request()
                .newBuilder()
                .addHeader("token", CookieCache.getToken())
                .addHeader("Cookie", CookieCache.getCookieHeader())
                .build();
        return chain.proceed(request);
    }
}
