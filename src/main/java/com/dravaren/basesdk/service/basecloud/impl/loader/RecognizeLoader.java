/*
 * Builds a separate OkHttp and Retrofit stack for the host registered as "client_brs" and sends
 * recognition requests through it. recognize packs an image and text fields into a multipart form
 * and sends the two guide offsets as query parameters. cancelAll cancels calls still queued on
 * this client.
 */
package com.dravaren.basesdk.service.basecloud.impl.loader;

import com.dravaren.basesdk.network.base.HttpEventListener;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.RecognizeApi;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.AuthHeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.TokenRefreshInterceptor;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RecognizeLoader extends ObjectLoader {

    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private RecognizeApi recognizeApi;

    public RecognizeLoader() {
        // The 8-second call timeout limits the whole recognition call. AuthHeaderInterceptor runs
        // before TokenRefreshInterceptor because application interceptors run in the order they
        // are added. HttpEventListener.FACTORY makes a listener for each call.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new AuthHeaderInterceptor())
                .addInterceptor(new TokenRefreshInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        // Must come before build(), so that anything VTUrlManager adds to the builder is part of
        // the client.
        VTUrlManager.getInstance().with("client_brs", builder);

        httpClient = builder.build();
        String baseUrl = UrlGenerator.getServiceHost("client_brs");
        Retrofit.Builder builder1 = new Retrofit.Builder();
        builder1.baseUrl(baseUrl);
        builder1.client(httpClient);
        builder1.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder1.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofit = builder1.build();
        recognizeApi = retrofit.create(RecognizeApi.class);
    }

    public Observable<BaseEntityT<RecognizeEntity>> recognize(HashMap<String, String> data, byte[] buffer, float guideDx, float guideDy) {
        MultipartBody.Builder builder = new MultipartBody.Builder();

        // The image part comes first and is named with the current epoch milliseconds, for example
        // "1234.jpg" at millis 1234.
        String recognize = System.currentTimeMillis() + ".jpg";
        RequestBody recognizeBody = RequestBody.create(MediaType.parse("image/jpg"), buffer);
        builder.setType(MultipartBody.FORM).addFormDataPart("image", recognize, recognizeBody);
        // Each map entry becomes a text part after the image. HashMap gives no fixed order, and a
        // null map throws NullPointerException here.
        for (Map.Entry<String, String> kv : data.entrySet()) {
            builder.addFormDataPart(kv.getKey(), kv.getValue());
        }
        MultipartBody requestBody = builder.build();

        // guideDx and guideDy are sent as the lastPreX and lastPreY query parameters, not as form
        // fields.
        return observe(recognizeApi.recognize(requestBody, guideDx, guideDy));
    }

    public void cancelAll() {
        if (httpClient == null) {
            return;
        }
        // Only calls still waiting in the queue are cancelled; calls already running carry on.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

}
