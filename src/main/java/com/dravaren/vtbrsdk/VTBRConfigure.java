/*
 * Static entry points that forward SDK configuration to the path, storage and base-SDK
 * configuration holders. Callers set file paths, cache size, device identity, finger detection and
 * UDID type through this one class.
 */
package com.dravaren.vtbrsdk;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;

public class VTBRConfigure {

    public static void customizeAppFilesPath(String path) {
        PathUtils.customizeAppFilesPath(path);
    }

    public static void customizeCacheFileMBSize(float cacheFileMBSize) {
        // The value is stored as given, with no conversion or range check.
        StorageUtils.cacheSize = cacheFileMBSize;
    }

    public static void customizeDeviceBrand(String brand) {
        VTBaseConfigure.customizeDeviceBrand(brand);
    }

    public static void customizeDeviceID(String deviceID) {
        VTBaseConfigure.customizeDeviceID(deviceID);
    }

    public static boolean isFingerDdEnable() {
        return VTBaseConfigure.isFingerDdEnable();
    }

    public static void setFingerDdEnable(boolean newIsFingerDdEnable) {
        VTBaseConfigure.setFingerDdEnable(newIsFingerDdEnable);
    }

    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.setUdidType(udidType);
    }
}
