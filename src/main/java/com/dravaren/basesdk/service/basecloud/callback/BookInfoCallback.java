/*
 * Receives the result of getBookInfo: the book's details, or a failure code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;

public interface BookInfoCallback {
    void onGetBookFail(int code, String msg);

    void onGetBookSuccess(BookInfoEntity bookInfo);
}
