/*
 * Result of a version check: a failure code and message, or the entity as received.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;

public interface VersionCheckCallback {
    void onVerCheckFail(int code, String msg);

    void onVerCheckSuccess(VersionCheckEntity entity);
}
