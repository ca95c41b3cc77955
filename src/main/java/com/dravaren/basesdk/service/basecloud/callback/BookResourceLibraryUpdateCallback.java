/*
 * Reports whether updateBookRepo succeeded, or its failure code and message.
 */
package com.dravaren.basesdk.service.basecloud.callback;

public interface BookResourceLibraryUpdateCallback {
    void updateBookResourceLibraryFailure(int code, String msg);

    void updateBookResourceLibrarySuccess();
}
