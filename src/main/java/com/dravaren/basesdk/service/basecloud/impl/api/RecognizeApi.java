/*
 * Declares the Retrofit endpoint that posts a multipart body to recognize, sending the two float
 * guide offsets as lastPreX and lastPreY query parameters.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecognizeApi {
    @POST("recognize")
    Observable<BaseEntityT<RecognizeEntity>> recognize(@Body RequestBody body, @Query("lastPreX") float fGuideDx, @Query("lastPreY") float fGuideDy);
}
