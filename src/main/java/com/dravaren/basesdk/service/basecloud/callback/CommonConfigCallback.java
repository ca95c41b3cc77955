/*
 * Result of fetching the common config: a failure code and message, or the entity as received.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;

public interface CommonConfigCallback {
    void onGetCommonConfigFail(int code, String msg);

    void onGetCommonConfigSuccess(CommonConfigEntity entity);
}
