package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.body.BookFingerDataBody;
import com.dravaren.basesdk.service.basecloud.impl.body.GetBookReposRequestBody;
import com.dravaren.basesdk.service.basecloud.impl.body.UpdateBookReposRequestBody;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * client api
 *
 */
public interface ClientApi {
    /**
     * 获取云端SDK参数
     */
    @GET("app/commonOperatingConfig")
    Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig();

    /**
     * 提交图书指纹数据
     *
     * @param bookFingerDataBody 指纹数据
     * @return API结果
     */
    @Headers("Content-Type: application/json")
    @POST("book/bookFingerData")
    Observable<BaseEntityT<BookFingerData>> postBookFingerData(@Body BookFingerDataBody bookFingerDataBody);

    /**
     * 获取当前图书有优先级的资源库
     *
     * @return 资源库列表
     */
    @POST("recogn/listBookRepoPriority")
    Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> listBookRepoPriority(@Body GetBookReposRequestBody requestBody);

    /**
     * 更新图书当前使用资源库
     */
    @POST("recogn/updateBookRepo")
    Observable<BaseEntityT<Object>> updateBookRepo(@Body UpdateBookReposRequestBody requestBody);

    /**
     * query book
     *
     * @param isbn book isbn
     * @return book info
     */
    @GET("book/query/{id}")
    Observable<BaseEntityT<BookInfoEntity>> queryBook(@Path("id") String isbn);

    /**
     * 获取SDK在云端授权码
     *
     * @param qrCodeId    Code ID
     * @param machineId   sdk id
     * @param machineType sdk type
     * @return SDK在云端授权码
     */
    @GET("app/getLicense")
    Observable<BaseEntityT<String>> getLicense(@Query("QRCodeId") String qrCodeId, @Query("machineId") String machineId
            , @Query("machineType") String machineType);

    /**
     * login with license
     *
     * @return loginEntity
     */
    @GET("login/license")
    Observable<BaseEntityT<LoginEntity>> login(@Query("license") String license,
                                                     @Query("appCode") String appCode,
                                                     @Query("version") String version,
                                                     @Query("sdkVersion") String sdkVersion);


    /**
     * 同步方式登录
     */
    @GET("login/license")
    retrofit2.Call<BaseEntityT<LoginEntity>> loginCall(@Query("license") String license,
                                                                 @Query("appCode") String appCode,
                                                                 @Query("version") String version,
                                                                 @Query("sdkVersion") String sdkVersion);
    /**
     * record book
     *
     * @param info use book info
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})
    @POST("record/book")
    Observable<BaseEntityT<Object>> recordBook(@Body RequestBody info);

    /**
     * get edge config entity
     *
     * @return edgeconfig entity
     */
    @GET("device/edgeconfig")
    Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(@Query("openId") String openId);


    /**
     * 获取设备配置参数
     *
     * @return sdk配置参数
     */
    @GET("device/deviceConfigParameters")
    Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams();

    /**
     * check app version
     *
     * @param version current version
     * @return  new version info
     */
    @GET("app/version/check")
    Observable<BaseEntityT<VersionCheckEntity>> checkVersion(@Query("version") String version);

    /**
     * submit feed back
     *
     * @param body feed back info
     * @return feedback submit result
     */
    @POST("userFeedBack")
    Observable<BaseEntityT<Object>> submitFeedback(@Body RequestBody body);
}
