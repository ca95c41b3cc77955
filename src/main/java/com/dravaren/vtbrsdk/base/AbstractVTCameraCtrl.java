package com.dravaren.vtbrsdk.base;

/**
 * A camera that hands its preview frames on. A custom preview size of 0 means the device's
 * preview size.
 */
public abstract class AbstractVTCameraCtrl {

    public interface ICameraPreviewCallback {
        /**
         * A YUV 4:2:0 (NV21) frame; the buffer is reused once this returns.
         */
        void onPreview(byte[] data);
    }

    public abstract void openCamera(int cameraId, int previewWidth, int previewHeight,
                                    ICameraPreviewCallback previewCallback);

    public abstract void closeCamera();

    public abstract int getCustomPreviewWidth();

    public abstract int getCustomPreviewHeight();
}
