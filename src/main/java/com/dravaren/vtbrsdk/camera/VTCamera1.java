/*
 * Opens an android.hardware.Camera and feeds its preview frames to a callback. openCamera first
 * closes any camera still held, sets the size and NV21 format, attaches an offscreen
 * SurfaceTexture, queues two frame buffers and starts the preview; each frame goes to the callback
 * and its buffer is then queued again. closeCamera undoes these steps and can be called
 * repeatedly, since it nulls each thing it releases.
 */
package com.dravaren.vtbrsdk.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;

/**
 * The camera through android.hardware.Camera: NV21 preview frames of the asked size, drawn to no
 * screen, handed on one by one through two reused buffers.
 */
class VTCamera1 {
    private static final String TAG = VTCamera1.class.getSimpleName();

    private Camera mCamera;
    private SurfaceTexture mSurfaceTexture;

    void openCamera(int cameraId, int previewWidth, int previewHeight,
                    AbstractVTCameraCtrl.ICameraPreviewCallback previewCallback) {
        // Releases a camera from an earlier open, since Camera.open throws while the same camera
        // is still held.
        closeCamera();
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(previewWidth, previewHeight);
            parameters.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(parameters);
            // The preview needs a target even when nothing is shown; an offscreen texture gives it
            // one without a view.
            mSurfaceTexture = new SurfaceTexture(0);
            mCamera.setPreviewTexture(mSurfaceTexture);
            // NV21 uses 12 bits per pixel, a full-size Y plane plus quarter-size interleaved VU;
            // 640x480 gives 307200 * 3 / 2 = 460800 bytes.
            int frameSize = previewWidth * previewHeight * 3 / 2;
            // Two buffers let the camera fill one while the callback reads the other; when no
            // buffer is queued, the camera drops frames.
            mCamera.addCallbackBuffer(new byte[frameSize]);
            mCamera.addCallbackBuffer(new byte[frameSize]);
            mCamera.setPreviewCallbackWithBuffer((data, camera) -> {
                if (previewCallback != null) {
                    previewCallback.onPreview(data);
                }
                // Queuing the buffer again keeps frames coming, so the callback must not keep data
                // past its return.
                camera.addCallbackBuffer(data);
            });
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.e(TAG, "open camera " + cameraId + " failed: " + e);
            // Drops a half-opened camera so that a later open starts from nothing.
            closeCamera();
        }
    }

    void closeCamera() {
        if (mCamera != null) {
            // Clearing the callback before stopping keeps frames from reaching the callback during
            // release.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }
}
