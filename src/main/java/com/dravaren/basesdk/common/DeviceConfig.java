package com.dravaren.basesdk.common;

/**
 * The camera and the frame size recognition works on. A custom preview size is what the camera
 * delivers when a caller asks for another size; frames are scaled back to the preview size.
 */
public class DeviceConfig {
    private static final DeviceConfig INSTANCE = new DeviceConfig();

    private final int mCameraId = 0;
    private final int mPreviewWidth = 640;
    private final int mPreviewHeight = 480;
    private int mCustomPreviewWidth;
    private int mCustomPreviewHeight;

    public static DeviceConfig get() {
        return INSTANCE;
    }

    public int getCameraId() {
        return mCameraId;
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    public int getCustomPreviewWidth() {
        return mCustomPreviewWidth;
    }

    public void setCustomPreviewWidth(int width) {
        mCustomPreviewWidth = width;
    }

    public int getCustomPreviewHeight() {
        return mCustomPreviewHeight;
    }

    public void setCustomPreviewHeight(int height) {
        mCustomPreviewHeight = height;
    }
}
