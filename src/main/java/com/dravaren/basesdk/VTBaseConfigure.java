package com.dravaren.basesdk;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.common.UdidType;

/**
 * Process-wide settings of the base SDK, read by VTBaseSDKManager and VTBaseSDKManagerExt.
 */
public class VTBaseConfigure {
    private static UdidType sUdidType = UdidType.ANDROID_ID;
    @Nullable
    private static String sDeviceBrand;
    @Nullable
    private static String sDeviceID;
    /**
     * Finger-reading audio plays unless a caller turns it off.
     */
    private static boolean sFingerDdEnable = true;

    public static void setUdidType(UdidType udidType) {
        sUdidType = udidType;
    }

    static UdidType getUdidType() {
        return sUdidType;
    }

    /**
     * Sent to the licence call as the machine type; null keeps the device's own brand.
     */
    public static void customizeDeviceBrand(String brand) {
        sDeviceBrand = brand;
    }

    @Nullable
    static String getDeviceBrand() {
        return sDeviceBrand;
    }

    /**
     * A device id set here is used as is, whatever the udid type.
     */
    public static void customizeDeviceID(String deviceID) {
        sDeviceID = deviceID;
    }

    @Nullable
    static String getDeviceID() {
        return sDeviceID;
    }

    public static boolean isFingerDdEnable() {
        return sFingerDdEnable;
    }

    public static void setFingerDdEnable(boolean fingerDdEnable) {
        sFingerDdEnable = fingerDdEnable;
    }
}
