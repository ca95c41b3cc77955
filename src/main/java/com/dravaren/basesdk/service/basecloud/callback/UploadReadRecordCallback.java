/*
 * Result of uploading the reading record: a failure code and message, or plain success.
 */
package com.dravaren.basesdk.service.basecloud.callback;

public interface UploadReadRecordCallback {
    void onUploadReadRecordFail(int code, String msg);

    void onUploadReadRecordSuccess();
}
