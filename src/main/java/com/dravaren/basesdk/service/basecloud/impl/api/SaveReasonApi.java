/*
 * Declares the Retrofit endpoint that posts a BookSaveReasonBody to user/book/saveReason; the Gson
 * converter set up by the loader turns it into JSON and parses the
 * BaseEntityT<BookSaveReasonEntity> reply.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.body.BookSaveReasonBody;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface SaveReasonApi {
    /**
     * 上传图书保存原因
     *
     * @param body 保存图书数据
     */
    @POST("user/book/saveReason")
    Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(@Body BookSaveReasonBody body);
}
