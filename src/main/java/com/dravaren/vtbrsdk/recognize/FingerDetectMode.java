package com.dravaren.vtbrsdk.recognize;

import com.dravaren.basesdk.VTBaseSDKManager;

/**
 * How a finger point picks frames: Hit only a frame that holds the point; NearByVertical also the
 * frames just above or below it.
 */
public enum FingerDetectMode {
    Hit(VTBaseSDKManager.FD_MODE_HIT),
    NearByVertical(VTBaseSDKManager.FD_MODE_NEARBY_VERTICAL);

    private final int code;

    FingerDetectMode(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
