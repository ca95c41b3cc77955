/*
 * Stand-in for okhttputils 2.4.x (com.zhy.http.okhttp.callback.Callback; no registry serves it): the callback a
 * RequestCall reports to.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {
    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    /**
     * Runs on the network thread; an exception is reported to onError.
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
