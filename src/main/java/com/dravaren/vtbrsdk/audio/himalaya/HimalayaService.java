/*
 * Fetches album audio data from a remote HTTP API through Retrofit and RxJava, signs each request,
 * and reports the result to an optional callback. The constructor builds one Retrofit interface
 * over the shared OkHttp client held in mOkHttpClient. getHimalayaAudio signs the request,
 * subscribes through the inherited observe wrapper, and passes the response payload or the error
 * code and message to the callback. cancelAll works on that same client, so it stops whatever this
 * instance has queued or in flight.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.common.utils.MD5Utils;
import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.service.base.BaseEntityT;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HimalayaService extends ObjectLoader {
    private static final String TAG = HimalayaService.class.getSimpleName();

    private static final String BASE_URL = "http://api.ximalaya.com/ximalayaos-picture-book/";
    private IHimalayaService mHimalayaService;
    private Retrofit mRetrofit;
    /**
     * Each whole call, including OkHttp's own retries, is capped at 8 seconds. The field
     * initializer runs before the constructor body, so the client already exists when the Retrofit
     * builder is given it.
     */
    private OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .callTimeout(8, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build();

    public HimalayaService() {
        Retrofit.Builder rBuilder = new Retrofit.Builder();
        rBuilder.baseUrl(BASE_URL);
        rBuilder.client(mOkHttpClient);
        rBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        rBuilder.addConverterFactory(GsonConverterFactory.create());
        mRetrofit = rBuilder.build();
        // The interface proxy is created once here and reused for every request.
        mHimalayaService = mRetrofit.create(IHimalayaService.class);
    }

    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String SN = "YOUR_SN";

    /**
     * 请求签名，用于判断请求是否合法
     *
     * @param appSecret 密钥
     * @param appKey    应用key
     * @param sn        序列号
     * @param deviceId  硬件id
     * @return 签名
     */
    private String generateSig(String appSecret, String appKey, String sn, String deviceId) {
        // Every argument is a String, so swapping positional arguments still compiles but silently
        // changes the signature. Note that this method takes the secret first, while SignRequest
        // takes the key first.
        SignRequest signRequest = new SignRequest(appKey, appSecret, deviceId, sn);
        // Gson uses SignRequest's field names as the JSON keys. The hashed text, and so the
        // signature, therefore depends on those names as well as on the values.
        String jsonString = new Gson().toJson(signRequest);
        return MD5Utils.md5Encrypt(jsonString);
    }

    public void cancelAll() {
        if (mOkHttpClient == null) {
            return;
        }
        // Queued calls are cancelled as well as running ones, so nothing waiting in the dispatcher
        // starts after this returns.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            call.cancel();
        }
    }

    /**
     * @param album_id 专辑Id
     * @param name     专辑名称
     * @param deviceId 硬件id
     */
    public void getHimalayaAudio(String album_id, String name, String deviceId,
                                 @Nullable final HimalayaAudioCallback audioCallback) {
        LogUtils.i(TAG, "start");
        // The signature is recomputed for each request. Only deviceId varies between requests, so
        // the same device always gets the same signature.
        String sig = generateSig(APP_SECRET, APP_KEY, SN, deviceId);
        // No request is sent until subscribe is called. The outcome arrives in exactly one of
        // BaseObserver's onSuccess or onFailure overrides below.
        observe(mHimalayaService.getHimalayaAudio(album_id, name, deviceId, APP_KEY, SN, sig)).subscribe(new BaseObserver<HimalayaAudioEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<HimalayaAudioEntity> entity, long procTime) {
                LogUtils.i(TAG, "complete");
                if (audioCallback != null) {
                    // Only the data part of the response envelope is handed on. The processing
                    // time is dropped.
                    audioCallback.onGetAudioSuccess(entity.getData());
                }
            }
            @Override
            protected void onFailure(int code, String msg) {
                LogUtils.w(TAG, "code:" + msg);
                if (audioCallback != null) {
                    audioCallback.onGetAudioFail(code, msg);
                }
            }
        });
    }

    /**
     * Exists only to be serialised by Gson in generateSig. Renaming or adding a field changes the
     * signed JSON.
     */
    private class SignRequest {
        private final String appKey;
        private final String appSecret;
        private final String deviceId;
        private final String sn;

        SignRequest(String appKey, String appSecret, String deviceId, String sn) {
            this.appKey = appKey;
            this.appSecret = appSecret;
            this.deviceId = deviceId;
            this.sn = sn;
        }
    }
}
