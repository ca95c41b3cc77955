/*
 * Result of a log upload: the server's entity and the time taken, or a failure code and message.
 */
package com.dravaren.basesdk.service.log.callback;

import com.dravaren.basesdk.service.base.BaseEntityT;

public interface UploadLogCallback {
    void onSuccess(BaseEntityT<Object> entity, long procTime);

    void onFailure(int code, String msg);
}
