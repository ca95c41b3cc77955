/*
 * Wraps the ClientApi endpoints for the service host registered as "client". The constructor
 * builds one OkHttp client and one Retrofit instance. Each public method turns its arguments into
 * a request body or query values and passes the resulting Observable to the inherited observe.
 * login keeps its four arguments in fields, and loginWithStoredCredentials later sends them again
 * as a blocking call, storing the returned token in CookieCache when the reply succeeds. cancelAll
 * cancels requests still waiting in this client's dispatcher queue.
 */
package com.dravaren.basesdk.service.basecloud.impl.loader;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.ClientApi;
import com.dravaren.basesdk.service.basecloud.impl.body.BookFingerDataBody;
import com.dravaren.basesdk.service.basecloud.impl.body.GetBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.body.UpdateBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.auth.CookieCache;
import com.dravaren.basesdk.service.basecloud.impl.auth.SessionCookieJar;
import com.dravaren.basesdk.service.basecloud.impl.interceptor.AuthHeaderInterceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ClientLoader extends ObjectLoader {

    /**
     * Kept so that cancelAll reaches the dispatcher of the same client the Retrofit instance sends
     * through.
     */
    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private ClientApi clientApi;

    public ClientLoader() {
        // The 15-second call timeout covers the whole call, including retries after connection
        // failures. AuthHeaderInterceptor runs as an application interceptor on every request, and
        // SessionCookieJar is the jar OkHttp loads cookies from and saves them to.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new AuthHeaderInterceptor())
                .cookieJar(new SessionCookieJar());

        // Must come before build(), because anything VTUrlManager adds to the builder only reaches
        // the client if it is added before that point.
        VTUrlManager.getInstance().with("client", builder);

        httpClient = builder.build();
        // The base URL is resolved once here, during construction, from the same "client" key used
        // above.
        String baseUrl = UrlGenerator.getServiceHost("client");
        Retrofit.Builder builder1 = new Retrofit.Builder();
        builder1.baseUrl(baseUrl);
        builder1.client(httpClient);
        // The RxJava2 adapter lets ClientApi methods return Observable. Gson converts typed bodies
        // and replies, while RequestBody parameters are sent unchanged.
        builder1.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder1.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofit = builder1.build();
        clientApi = retrofit.create(ClientApi.class);
    }

    /**
     * Credentials from the last login call. Before any login, license and appCode are empty and
     * version and sdkVersion are null. In that case a replay sends empty values, and Retrofit
     * drops the null query parameters.
     */
    private String license = "";
    private String appCode = "";
    private String version;
    private String sdkVersion;

    /**
     * The arguments are saved before the request is made, so loginWithStoredCredentials can reuse
     * them even if this login fails or is never subscribed.
     */
    public Observable<BaseEntityT<LoginEntity>> login(String license, String appCode, String version, String sdkVersion) {
        this.license = license;
        this.appCode = appCode;
        this.version = version;
        this.sdkVersion = sdkVersion;
        return observe(clientApi.login(license, appCode, version, sdkVersion));
    }

    public Observable<BaseEntityT<String>> getLicense(String qrCodeId, String machineId, String machineType) {

        return observe(clientApi.getLicense(qrCodeId, machineId, machineType));
    }

    public Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams() {
        return observe(clientApi.getDeviceConfigParams());
    }

    /**
     * 使用上次的登录参数同步重新登录
     */
    public boolean loginWithStoredCredentials() {
        // CookieCache is cleared before the new login is sent, so the only token it holds
        // afterwards is one written by handleLoginResponse.
        CookieCache.clearCookies();
        retrofit2.Call<BaseEntityT<LoginEntity>> call = clientApi.loginCall(license, appCode, version, sdkVersion);
        Response<BaseEntityT<LoginEntity>> response = null;
        try {
            // execute() blocks the calling thread until a response arrives or the 15-second call
            // timeout ends the call.
            response = call.execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response != null && handleLoginResponse(response);
    }

    /**
     * Only calls waiting in the dispatcher queue are cancelled. Calls already running, including
     * blocking execute() calls, carry on.
     */
    public void cancelAll() {
        if (httpClient == null) {
            return;
        }
        for (Call call : httpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    public Observable<BaseEntityT<Object>> recordBook(String bookData) {
        // The explicit utf-8 charset makes OkHttp encode bookData as UTF-8. The string is sent
        // unchanged as the JSON body.
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(JSON, bookData);
        return observe(clientApi.recordBook(body));
    }

    /**
     * Success needs all three checks to pass: HTTP 200, a non-null parsed body, and a body code of
     * 0. For example, a 200 reply with code 1 returns false and stores nothing.
     */
    private boolean handleLoginResponse(Response<BaseEntityT<LoginEntity>> response) {

        if (response.code() == 200) {
            BaseEntityT<LoginEntity> body = response.body();
            if (body == null) {
                return false;
            }
            if (body.getCode() == 0) {
                // The token from the reply is saved in CookieCache, where
                // loginWithStoredCredentials cleared the old state.
                CookieCache.setToken(body.getData().getToken());
                return true;
            }
        }
        return false;
    }

    public Observable<BaseEntityT<BookInfoEntity>> queryBook(String bookId) {
        return observe(clientApi.queryBook(bookId));
    }

    public Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(String openId) {
        return observe(clientApi.getEdgeConfig(openId));
    }

    /**
     * check app version
     *
     * @param version current version
     * @return  new version info
     */
    public Observable<BaseEntityT<VersionCheckEntity>> checkVersion(String version) {
        return observe(clientApi.checkVersion(version));
    }

    /**
     * submit feed back
     *
     * @param deviceType   device type
     * @param userDeviceId device id
     * @param feedBackType feed back type
     * @param buffer       feed back image
     * @param content      feed back content
     * @return feedback submit result
     */
    public Observable<BaseEntityT<Object>> submitFeedback(String deviceType, String userDeviceId, int feedBackType, byte[] buffer, String content) {

        // The text parts come first, in the order they are added, and the image part comes last.
        // feedBackType is sent as its decimal string, so 3 becomes "3".
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.addFormDataPart("deviceType", deviceType);
        builder.addFormDataPart("userDeviceId", userDeviceId);
        builder.addFormDataPart("feedBackType", feedBackType + "");
        builder.addFormDataPart("content", content);
        // The image file name is the current time in epoch milliseconds plus ".jpg", for example
        // "1234.jpg" at millis 1234. It only labels the part.
        String feedBack = System.currentTimeMillis() + ".jpg";
        RequestBody feedBackBody =
                RequestBody.create(MediaType.parse("image/jpg"), buffer);
        // The FORM type makes the request multipart/form-data. Setting it after parts are added is
        // fine, because the type is applied at build().
        builder.setType(MultipartBody.FORM).addFormDataPart("image", feedBack, feedBackBody);
        MultipartBody requestBody = builder.build();
        return observe(clientApi.submitFeedback(requestBody));
    }

    /**
     * 获取云端SDK通用参数
     */
    public Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig() {
        return observe(clientApi.getCommonConfig());
    }

    /**
     * 获取图书优先级资源库信息
     */
    public Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> getBookRepos(String openId, int bookId) {
        // The request fields are set directly on the body object, and Gson sends them as the JSON
        // body of listBookRepoPriority.
        GetBookReposRequestBody body = new GetBookReposRequestBody();
        body.bookId = bookId;
        body.openId = openId;
        return observe(clientApi.listBookRepoPriority(body));
    }

    /**
     * 更新图书当前资源库
     *
     * @param repoId 当前资源库id
     */
    public Observable<BaseEntityT<Object>> updateBookRepo(String openId, int bookId, int repoId) {
        // All three ids go into one JSON body; none of them are sent as query parameters.
        UpdateBookReposRequestBody body = new UpdateBookReposRequestBody();
        body.openId = openId;
        body.bookId = bookId;
        body.repoId = repoId;
        return observe(clientApi.updateBookRepo(body));
    }

    /**
     * 上传图书指纹信息
     */
    public Observable<BaseEntityT<BookFingerData>> getBookFingerData(int bookId, String bookFingerData) {
        // Posts the fingerprint data to book/bookFingerData and returns the server's
        // BookFingerData reply; nothing is read locally.
        BookFingerDataBody body = new BookFingerDataBody(bookId, bookFingerData);

        return observe(clientApi.postBookFingerData(body));
    }
}
