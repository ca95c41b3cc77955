/*
 * Adds the base cloud service's token and cookie header to every request passing through the
 * OkHttp client it is installed on, then passes the rebuilt request down the chain.
 */
package com.dravaren.basesdk.service.paycloud.impl.interceptor;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        // The service is looked up on every request, so a token that changes in the service is
        // used on the next call.
        IBaseCloudService baseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        Request originalRequest = chain.request();
        Request request = originalRequest.newBuilder()
                .addHeader("token", baseCloudService.getToken())
                .addHeader("Cookie", baseCloudService.getCookiesHeader())
                .build();
        return chain.proceed(request);
    }
}
