/*
 * Retrofit declaration of a multipart POST to the relative path saveLog, sent with one file part
 * or with a list of parts in one request, each returning an Observable of the server's entity.
 */
package com.dravaren.basesdk.service.log.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ILogService {

    /**
     * 上传单个日志文件
     *
     */
    @Multipart
    @POST("saveLog")
    Observable<BaseEntityT<Object>> uploadLog(@Part MultipartBody.Part logFile);

    /**
     * 上传多个日志文件
     *
     * @param logFiles 日志文件（集合）
     */
    @Multipart
    @POST("saveLog")
    Observable<BaseEntityT<Object>> uploadLog(@Part List<MultipartBody.Part> logFiles);

}
