/*
 * Builds one Retrofit client for the payment endpoints and exposes each endpoint as an Observable
 * passed through the inherited observe wrapper. The constructor sets up OkHttp with a timeout, the
 * token-and-cookie interceptor and connection retry. It then lets VTUrlManager adjust the builder
 * under the "client" key and resolves the base URL for the same key. All endpoint methods share
 * the one api proxy and client, and cancelAll works on that client's dispatcher.
 */
package com.dravaren.basesdk.service.paycloud.impl.loader;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.api.PayCloudApi;
import com.dravaren.basesdk.service.paycloud.impl.interceptor.AuthInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class PayCloudLoader extends ObjectLoader {

    private Retrofit retrofit;
    private PayCloudApi api;
    private OkHttpClient httpClient;

    public PayCloudLoader() {

        // The 15 seconds bound the whole call, including retries and redirects, not only the
        // connect or read phase.
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .callTimeout(15, TimeUnit.SECONDS)
                        .addInterceptor(new AuthInterceptor())
                        .retryOnConnectionFailure(true);

        // This must run before build(), because changes made to the builder afterwards would not
        // reach httpClient.
        VTUrlManager.getInstance().with("client", builder);
        httpClient = builder.build();
        String baseUrl = UrlGenerator.getServiceHost("client");
        Retrofit.Builder builder1 = new Retrofit.Builder();
        builder1.baseUrl(baseUrl);
        builder1.client(httpClient);
        builder1.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // Gson turns response bodies into BaseEntityT wrappers, and the RxJava2 adapter above lets
        // the api methods return Observable.
        builder1.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofit = builder1.build();
        api = retrofit.create(PayCloudApi.class);
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(long goodsId) {
        // The quantity is fixed at one, so callers cannot buy several units through this loader.
        return observe(api.createOrder(goodsId, 1));
    }

    public Observable<BaseEntityT<ActivationCodeEntity>> getActivationCode() {
        return observe(api.getActivationCode());
    }

    public Observable<BaseEntityT<GoodsInfoEntity>> getGoodsInfo() {
        return observe(api.getGoodsInfo());
    }

    public void cancelAll() {
        if (httpClient == null) {
            return;
        }
        // Only calls still waiting in the dispatcher queue are cancelled; calls already executing
        // are left to finish.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliCodePay(String orderId) {
        return observe(api.aliCodePay(orderId));
    }

    public Observable<BaseEntityT<PayCodeOrderInfoEntity>> wxCodePay(String orderId) {
        return observe(api.wxCodePay(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(String orderId) {
        return observe(api.aliAppPay(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> wxAppPay(String orderId) {
        return observe(api.wxAppPay(orderId));
    }

    public Observable<BaseEntityT<PayOrderStatusEntity>> getOrderState(String orderId) {
        return observe(api.getOrderState(orderId));
    }

    public Observable<BaseEntityT<LicenseInfoEntity>> getLicenseInfo() {
        return observe(api.getLicenseInfo());
    }
}
