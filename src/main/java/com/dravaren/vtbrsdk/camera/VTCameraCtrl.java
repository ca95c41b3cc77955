/*
 * Adapts a VTCamera1 instance to the AbstractVTCameraCtrl contract. It forwards open and close
 * calls and reports a custom preview size fixed at construction.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

public class VTCameraCtrl extends AbstractVTCameraCtrl {
    private static final String TAG = VTCameraCtrl.class.getSimpleName();

    /**
     * A value of 0 means no custom size. VTCameraMgr treats 0 in either dimension as a signal to
     * use the DeviceConfig size instead.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    private VTCamera1 mCamera1;
    private ICameraPreviewCallback callback;

    public VTCameraCtrl() {
        mCamera1 = new VTCamera1();
    }

    public VTCameraCtrl(int previewWidth,int previewHeight){
        this.mPreviewWidth = previewWidth;
        this.mPreviewHeight = previewHeight;

        mCamera1 = new VTCamera1();
    }

    @Override
    public void openCamera(int cameraId, int previewWidth, int previewHeight,
                           ICameraPreviewCallback previewCallback) {
        this.callback = previewCallback;
        // The camera opens with the size passed in here, not with the stored custom size.
        // VTCameraMgr passes the size it has already resolved.
        mCamera1.openCamera(cameraId, previewWidth, previewHeight,previewCallback);
    }

    @Override
    public void closeCamera() {
        mCamera1.closeCamera();
    }

    @Override
    public int getCustomPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    public int getCustomPreviewWidth() {
        return mPreviewWidth;
    }
}
