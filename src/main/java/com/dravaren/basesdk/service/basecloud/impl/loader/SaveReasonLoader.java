/*
 * Sends a book's save reason to the host registered as "cloud". The OkHttp client and Retrofit
 * instance are built once in the constructor, with an 8-second call timeout, the auth interceptor
 * before the token interceptor, and an event listener for each call. saveBookReason fills a
 * BookSaveReasonBody and returns the inherited observe wrapper of the request. cancelAll cancels
 * calls still queued on this client.
 */
package com.dravaren.basesdk.service.basecloud.impl.loader;

import com.dravaren.basesdk.network.base.HttpEventListener;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.SaveReasonApi;
import com.dravaren.basesdk.service.basecloud.impl.body.BookSaveReasonBody;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.AuthHeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.TokenRefreshInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class SaveReasonLoader extends ObjectLoader {
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private SaveReasonApi saveReasonApi;

    public SaveReasonLoader() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new AuthHeaderInterceptor())
                .addInterceptor(new TokenRefreshInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);

        // Must run before build(), or whatever VTUrlManager sets on the builder would not be part
        // of the client.
        VTUrlManager.getInstance().with("cloud", builder);

        httpClient = builder.build();
        String baseUrl = UrlGenerator.getServiceHost("cloud");
        Retrofit.Builder builder1 = new Retrofit.Builder();
        builder1.baseUrl(baseUrl);
        builder1.client(httpClient);
        builder1.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder1.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofit = builder1.build();
        saveReasonApi = retrofit.create(SaveReasonApi.class);
    }

    /**
     * 上传图书保存原因
     */
    public Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(String openId, String isbn, String saveReason) {
        // The body is filled through its setters and then turned into JSON by the Gson converter
        // set up in the constructor.
        BookSaveReasonBody body = new BookSaveReasonBody();
        body.setOpenId(openId);
        body.setIsbn(isbn);
        body.setReason(saveReason);
        return observe(saveReasonApi.saveBookReason(body));
    }

    public void cancelAll() {
        if (httpClient == null) {
            return;
        }
        // Only queued calls are cancelled; requests already running on this client carry on.
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }
}
