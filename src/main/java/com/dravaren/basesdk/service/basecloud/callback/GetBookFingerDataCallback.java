/*
 * Result of fetching a book's finger data: a failure code and message, or the data.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.base.book.BookFingerData;

public interface GetBookFingerDataCallback {
    void onGetBookFingerDataFail(int code, String msg);

    void onGetBookFingerDataSuccess(BookFingerData bookFingerData);
}
