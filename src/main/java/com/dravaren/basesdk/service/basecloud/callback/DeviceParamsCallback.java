/*
 * Result of fetching the device's config parameters: a failure code and message, or the entity.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;

public interface DeviceParamsCallback {
    void onGetDeviceParamsFail(int code, String msg);

    void onGetDeviceParamsSuccess(DeviceConfigParamsEntity entity);
}
