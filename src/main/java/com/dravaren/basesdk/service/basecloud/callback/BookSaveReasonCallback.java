/*
 * Receives the result of bookSaveReason: the server's entity, or a failure code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;

public interface BookSaveReasonCallback {
    void onBookSaveReasonFailure(int code, String msg);

    void onBookSaveReasonSuccess(BookSaveReasonEntity entity);
}
