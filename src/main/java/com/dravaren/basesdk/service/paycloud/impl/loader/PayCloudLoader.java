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

import io.reactivex.h;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.adapter.rxjava2.g;
import retrofit2.r;

/**
 * Wraps each PayCloudApi call in observe(). Each loader instance builds its own HTTP client and
 * API proxy.
 */
public class PayCloudLoader extends ObjectLoader {

    private r retrofit;
    private PayCloudApi api;
    private OkHttpClient httpClient;

    public PayCloudLoader() {

        // callTimeout caps the whole call at 15 seconds, including connection retries and
        // redirects. AuthInterceptor adds the token and cookie headers to every request.
        OkHttpClient.Builder builder =
                new OkHttpClient.Builder()
                        .callTimeout(15, TimeUnit.SECONDS)
                        .addInterceptor(new AuthInterceptor())
                        .retryOnConnectionFailure(true);

        // This must run before build(), because changes made to the builder afterwards do not
        // reach a client that is already built.
        VTUrlManager.getInstance().with("client", builder);
        httpClient = builder.build();
        // The host is read once, at construction.
        String baseUrl = UrlGenerator.getServiceHost("client");
        r.b builder2 = new r.b();
        builder2.a(baseUrl);
        builder2.a(httpClient);
        builder2.a(g.a());
        builder2.a(retrofit2.u.a.a.create());
        retrofit = builder2.a();
        api = retrofit.a(PayCloudApi.class);
    }

    /**
     * Through this loader the purchase quantity is always 1.
     */
    public h<BaseEntityT<PreOrderInfoEntity>> createOrder(long goodsId) {
        return observe(api.createOrder(goodsId, 1));
    }

    public h<BaseEntityT<ActivationCodeEntity>> getActivationCode() {
        return observe(api.getActivationCode());
    }

    public h<BaseEntityT<GoodsInfoEntity>> getGoodsInfo() {
        return observe(api.getGoodsInfo());
    }

    /**
     * Only calls still waiting in the dispatcher queue are cancelled. Calls that are already
     * executing keep running.
     */
    public void cancelAll() {
        if (httpClient == null) {
            return;
        }
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    public h<BaseEntityT<PreOrderInfoEntity>> aliCodePay(String orderId) {
        return observe(api.aliCodePay(orderId));
    }

    public h<BaseEntityT<PayCodeOrderInfoEntity>> wxCodePay(String orderId) {
        return observe(api.wxCodePay(orderId));
    }

    public h<BaseEntityT<PreOrderInfoEntity>> aliAppPay(String orderId) {
        return observe(api.aliAppPay(orderId));
    }

    public h<BaseEntityT<PreOrderInfoEntity>> wxAppPay(String orderId) {
        return observe(api.wxAppPay(orderId));
    }

    public h<BaseEntityT<PayOrderStatusEntity>> getOrderState(String orderId) {
        return observe(api.getOrderState(orderId));
    }

    public h<BaseEntityT<LicenseInfoEntity>> getLicenseInfo() {
        return observe(api.getLicenseInfo());
    }
}
