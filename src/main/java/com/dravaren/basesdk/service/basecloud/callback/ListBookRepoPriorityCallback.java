/*
 * Result of listing a book's resource libraries by priority: a failure code and message, or the
 * list of libraries.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;

import java.util.List;

public interface ListBookRepoPriorityCallback {
    void onGetListBookResourceFailure(int code, String msg);

    void onGetListBookResourceSuccess(List<BookResourceLibraryInfoEntity> repos);
}
