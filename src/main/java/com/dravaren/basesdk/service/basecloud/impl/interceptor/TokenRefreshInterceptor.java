/*
 * Detects an expired session in a response and retries that request once with fresh credentials.
 * intercept sends the request, readResponseBody peeks at the body as text when it is uncompressed
 * and printable, and isTokenExpired parses it as JSON looking for code 1001. On a hit,
 * refreshToken re-logs in synchronously, then the request is rebuilt with headers read again from
 * CookieCache. While the refreshing flag is set, another expired response just returns as is.
 */
package com.dravaren.basesdk.service.basecloud.impl.interceptor;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.service.base.BaseEntity;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.auth.CookieCache;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * token过期时刷新token,然后重新发起请求
 */
public class TokenRefreshInterceptor implements Interceptor {

    private static final String TAG = TokenRefreshInterceptor.class.getSimpleName();

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private volatile boolean refreshing = false;

    private String readResponseBody(Response response) throws IOException {
        String result = null;
        ResponseBody responseBody = response.body();
        long contentLength = responseBody.contentLength();
        if (!hasEncodedBody(response.headers())) {
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE); // Buffer the entire body.
            Buffer buffer = source.buffer();
            Charset charset = UTF8;
            MediaType contentType = responseBody.contentType();
            if (contentType != null) {
                try {
                    charset = contentType.charset(UTF8);
                } catch (UnsupportedCharsetException e) {
                    return null;
                }
            }
            if (!isPrintable(buffer)) {
                return null;
            }
            if (contentLength != 0) {
                // Reads from a clone so the body's own buffer stays full and the caller can still
                // consume it; a contentLength of -1 (unknown, as with chunked bodies) is still
                // read, only 0 yields null.
                result = (buffer.clone().readString(charset));
            }
        }
        return result;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());

        String content = readResponseBody(response);
        boolean flag = isTokenExpired(content);

        if (flag && !refreshing) {
            refreshing = true;
            LogUtils.d(TAG, "自动刷新Token,然后重新请求数据");
            refreshToken();
            // The old values are removed first because addHeader appends; without that the retry
            // would carry both the expired and the new token.
            Request request = chain.request()
                    .newBuilder()
                    .removeHeader("token")
                    .removeHeader("Cookie")
                    .addHeader("token", CookieCache.getToken())
                    .addHeader("Cookie", CookieCache.getCookieHeader())
                    .build();
            refreshing = false;
            // This proceed goes on to the next interceptor, so the retried response is not checked
            // for expiry again.
            return chain.proceed(request);
        } else {
            return response;
        }

    }

    /**
     * 检查token是否过期
     * 过期的code是1001
     *
     * @return true：过期
     */
    private boolean isTokenExpired(String content) {
        BaseEntity entity = new BaseEntity();
        try {
            entity = new Gson().fromJson(content, BaseEntity.class);
        } catch (JsonParseException e) {
            e.printStackTrace();
        }
        // Gson yields null for a null string, so a body that was not read (encoded, unprintable or
        // empty) counts as not expired.
        return entity != null && entity.getCode() == 1001;
    }


    /**
     * 刷新token
     * 同步方式
     */
    private void refreshToken() {
        Log.w(TAG, "refreshToken");
        IBaseCloudService cloudService = VTServiceManager.getService(IBaseCloudService.class);
        if (cloudService != null) {
            cloudService.reLoginSync();
        }
    }


    private boolean hasEncodedBody(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // Example: "gzip" counts as encoded and the body is skipped; a missing header or
        // "identity" lets it be read.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }

    private static boolean isPrintable(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Looks at no more than the first 64 bytes and 16 code points; a body starting with a
            // NUL byte fails, while {"code":1001} passes.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (EOFException e) {
            return false; // Truncated UTF-8 sequence.
        }
    }

}
