/*
 * Builds a dedicated OkHttp client and Retrofit instance for the "client" service host and turns
 * log files into multipart parts for the saveLog endpoint. Both upload methods wrap each file in a
 * part under the form field "file" named after the file, call the Retrofit interface, and pass the
 * resulting Observable through observe from ObjectLoader. cancelAll works on the same client's
 * dispatcher.
 */
package com.dravaren.basesdk.service.log.impl.apiservice;

import androidx.annotation.NonNull;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.AuthHeaderInterceptor;
import com.dravaren.basesdk.service.log.impl.api.ILogService;

import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class LogService extends ObjectLoader {

    private static final String TAG = LogService.class.getSimpleName();

    private ILogService mLogService;
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;

    /**
     * Every call carries the token and Cookie headers from AuthHeaderInterceptor, and a whole
     * call, including any retries after connection failure, must finish within 15 seconds.
     */
    public LogService() {
        // 为client服务单独创建连接
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true) // 连接失败时重连

                // 添加公共的auth参数：token和Cookie
                .addInterceptor(new AuthHeaderInterceptor());

        // 交给VTUrlManager处理client的host
        VTUrlManager.getInstance().with("client", builder);
        // Built only after VTUrlManager has received the builder, so whatever that call adds to
        // the builder becomes part of the client.
        mOkHttpClient = builder.build();


        // 获取client服务地址
        String baseUrl = UrlGenerator.getServiceHost("client");
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.baseUrl(baseUrl);
        retrofitBuilder.client(mOkHttpClient);

        // 添加对rxjava2数据流的支持,使用Observable
        retrofitBuilder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        // 添加json解析
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create());
        mRetrofit = retrofitBuilder.build();
        mLogService = mRetrofit.create(ILogService.class);
    }

    public void cancelAll() {
        if (mOkHttpClient == null) {
            return;
        }
        // Only queued calls are cancelled; calls the dispatcher is already running carry on.
        final List<Call> calls = mOkHttpClient.dispatcher().queuedCalls();
        for (Call item : calls) {
            item.cancel();
        }
    }

    /**
     * 上传多个日志文件
     *
     * @param logFiles 日志文件集合
     */
    public Observable<BaseEntityT<Object>> uploadLog(@NonNull List<File> logFiles) {
        // Each file goes as its own part under the form field "file", named after the file, as in
        // the single upload.
        List<MultipartBody.Part> parts = new ArrayList<>();
        // Example: a.log and b.log become two parts, both under the field "file", with file names
        // a.log and b.log.
        for (File file : logFiles) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            parts.add(MultipartBody.Part.createFormData("file", file.getName(), requestBody));
        }

        return observe(mLogService.uploadLog(parts));
    }

    /**
     * 上传日志文件
     *
     */
    public Observable<BaseEntityT<Object>> uploadLog(@NonNull File logFile) {
        // The part's content type is multipart/form-data, and its body reads from the file when
        // the request is written.
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), logFile);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", logFile.getName(), requestBody);
        return observe(mLogService.uploadLog(part));
    }

}
