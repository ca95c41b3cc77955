/*
 * Starts and stops a camera through whichever AbstractVTCameraCtrl the caller supplies. It
 * resolves the preview size from that controller or from DeviceConfig before opening.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtils;

public class VTCameraMgr{
    private static final String TAG = VTCameraMgr.class.getSimpleName();

    private AbstractVTCameraCtrl mCameraCtrl;

    /**
     * Does nothing if startCamera has never been called.
     */
    public void closeCamera() {
        if (mCameraCtrl != null) {
            mCameraCtrl.closeCamera();
        }
    }

    public void startCamera(AbstractVTCameraCtrl cameraCtrl, AbstractVTCameraCtrl.ICameraPreviewCallback previewCallback){
        if(cameraCtrl instanceof VTCameraCtrl){
            LogUtils.d(TAG,"<initCamera> use VTCamera");
        }

        // The last controller passed in is the one closeCamera will close.
        mCameraCtrl = cameraCtrl;

        int height = mCameraCtrl.getCustomPreviewHeight();
        int width = mCameraCtrl.getCustomPreviewWidth();
        // If either dimension is 0, both are replaced by the DeviceConfig values. For example, a
        // VTCameraCtrl built with 1280 by 720 keeps that size and records it in DeviceConfig,
        // while one built with the default constructor opens at the configured size.
        if(height == 0 || width == 0){
            height = DeviceConfig.get().getPreviewHeight();
            width = DeviceConfig.get().getPreviewWidth();
        }else {
            DeviceConfig.get().setCustomPreviewWidth(width);
            DeviceConfig.get().setCustomPreviewHeight(height);
        }
        LogUtils.d(TAG, "width = " + width + " height = " + height);

        // The camera id always comes from DeviceConfig, never from the controller.
        mCameraCtrl.openCamera(
                DeviceConfig.get().getCameraId(), width, height, previewCallback);
    }
}
