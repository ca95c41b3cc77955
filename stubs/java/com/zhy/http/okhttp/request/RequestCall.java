/*
 * Stand-in for okhttputils 2.4.x (com.zhy.http.okhttp.request.RequestCall; no registry serves it): runs the request
 * on OkHttpUtils' client. onBefore, then onResponse or onError, then onAfter, each on the main thread. The body is
 * parsed by the callback on the network thread whatever the HTTP status.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {
    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    public <T> void execute(final Callback<T> callback) {
        final OkHttpUtils utils = OkHttpUtils.getInstance(null);
        utils.runOnMain(() -> callback.onBefore(request));
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, e);
            }

            private void fail(Call call, Exception e) {
                utils.runOnMain(() -> {
                    callback.onError(call, e);
                    callback.onAfter();
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    T result = callback.parseNetworkResponse(response);
                    utils.runOnMain(() -> {
                        callback.onResponse(result);
                        callback.onAfter();
                    });
                } catch (Exception e) {
                    fail(call, e);
                } finally {
                    response.close();
                }
            }
        });
    }
}
