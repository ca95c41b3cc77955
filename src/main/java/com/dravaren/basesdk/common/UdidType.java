package com.dravaren.basesdk.common;

/**
 * Where the device id comes from.
 */
public enum UdidType {
    /**
     * The Wi-Fi MAC address. Android 6 and later report the same constant on every device.
     */
    MAC_ADDRESS,
    ANDROID_ID
}
