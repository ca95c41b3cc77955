/*
 * Result of fetching the edge config: a failure code and message, or the entity.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;

public interface EdgeConfigCallback {
    void onGetEdgeConfigFail(int code, String msg);

    void onGetEdgeConfigSuccess(EdgeConfigEntity entity);
}
