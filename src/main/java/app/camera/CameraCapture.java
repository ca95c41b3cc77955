/*
 * Ties the camera to the surface's life: surfaceCreated opens the chosen camera and starts the
 * preview, the JPEG callback runs savePicture, and surfaceDestroyed stops and frees the camera.
 * The capturing flag is read only in surfaceCreated. Both it and the listener must therefore be
 * set before the surface appears for that surface's still to be taken and reported.
 */
package app.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Camera preview on the screen's SurfaceView, whose holder takes this object as its callback. While
 * capturing is set, one still is taken as soon as the preview runs; it is written as a JPEG file in
 * the cache directory and its path goes to the listener.
 */
public class CameraCapture implements SurfaceHolder.Callback {

    /**
     * Cleared by savePicture when the JPEG arrives, so a later surface only previews unless the
     * flag is set again.
     */
    public boolean capturing;
    private final Activity activity;
    private final int facing;
    private Camera camera;
    private OnPictureSavedListener listener;

    public interface OnPictureSavedListener {
        void onPictureSaved(String path);
    }

    public CameraCapture(Activity activity) {
        this(activity, Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public CameraCapture(Activity activity, int facing) {
        this.activity = activity;
        this.facing = facing;
    }

    public void setOnPictureSavedListener(OnPictureSavedListener listener) {
        this.listener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Falls back to camera 0 when no camera has the wanted facing; with several matches the
        // last one wins.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
            }
        }
        try {
            camera = Camera.open(cameraId);
            // Rotates the preview picture 90 degrees clockwise.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (capturing) {
                camera.takePicture(null, null, (data, cam) -> savePicture(data));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void savePicture(byte[] jpeg) {
        capturing = false;
        File file = new File(activity.getCacheDir(), "capture_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // The listener is told only after a full write; a failed write prints its trace and
        // reports nothing.
        if (listener != null) {
            listener.onPictureSaved(file.getPath());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
