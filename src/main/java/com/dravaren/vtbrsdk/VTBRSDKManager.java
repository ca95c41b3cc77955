/*
 * Wraps the base SDK manager, camera manager, recognition manager and audio controller behind one
 * object that apps drive through a lifecycle. The constructor only creates or fetches these parts,
 * and init() attaches them to the context. initialize(appKey, listener) runs the base SDK's
 * initialization and relays its result, and openCamera starts capture wired to the recognition
 * manager. exit() detaches the listeners and releases everything, while most other methods pass
 * straight through to one part.
 */
package com.dravaren.vtbrsdk;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraMgr;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;

public class VTBRSDKManager implements InitializeCallback {
    private static final String TAG = VTBRSDKManager.class.getSimpleName();
    /**
     * Held for the manager's lifetime; the constructor expects an application context.
     */
    private Context mContext;

    private VTBaseSDKManager mVTBaseSDKMgr;

    private VTCameraMgr mVTCameraMgr;
    private VTRecognizeMgr mVTRecognizeMgr;
    private VTAudioCtrl mVTAudioCtrl;

    /**
     * The last listener given to setAudioStateListener, kept so that a later null call knows which
     * one to unregister.
     */
    private IAudioStateListener mAudioStateListener;

    private IInitializeListener mInitializeListener;

    /**
     * Creates new camera and recognition managers but reuses the process-wide base manager and
     * audio controller instances; nothing is attached or initialized until init() runs.
     */
    public VTBRSDKManager(@NonNull Context applicationContext) {
        mContext = applicationContext;

        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();

        mVTCameraMgr = new VTCameraMgr();

        mVTRecognizeMgr = new VTRecognizeMgr(mContext);
        mVTAudioCtrl = VTAudioCtrl.getInstance();

        AssetsUtils.init(mContext);
    }

    public boolean checkBookResExists(int bookId) {
        return mVTRecognizeMgr.checkBookResExists(bookId);
    }

    public void closeCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.closeCamera();
        }
    }

    public void downloadBookRes(String resUrl) {
        mVTRecognizeMgr.downloadBookRes(resUrl);
    }

    /**
     * Listeners are detached first, while the audio controller and recognition manager are still
     * live. Only then are audio, recognition, behavior tracking and the base manager torn down, in
     * that order.
     */
    public void exit() {
        setDownloadListener(null);
        setRecognizeListener(null);
        setAudioStateListener(null);
        setFingerDetectListener(null);
        setStateDetectListenner(null);

        mVTAudioCtrl.release();
        mVTRecognizeMgr.exit();
        BehaviorTracker.getInstance().destory();
        mVTBaseSDKMgr.detach();
    }

    @Nullable
    public String getDeviceID() {
        return mVTBaseSDKMgr.getDeviceID();
    }

    @Nullable
    public String getOpenID() {
        return mVTBaseSDKMgr.getOpenID();
    }

    @Nullable
    public String getQrCode() {
        return mVTBaseSDKMgr.getQrCode();
    }

    @Nullable
    public String getReadRecordUrl() {
        return mVTBaseSDKMgr.getReadRecordQRUrl();
    }

    public void init() {
        // The download directory is emptied on every init, so files left from an earlier run are
        // discarded before the parts are attached.
        FileUtils.deleteDir(new File(PathUtils.getDownloadDirPath(mContext)));

        // The base manager is attached before the extension, audio and recognition parts are
        // initialized with the same context.
        mVTBaseSDKMgr.attach(mContext);
        VTBaseSDKManagerExt.getInstance().initialize(mContext);
        mVTAudioCtrl.init(mContext);
        mVTRecognizeMgr.init();
    }

    /**
     * The listener is stored first, so a result this object receives as InitializeCallback, even
     * one delivered during the call, reaches it.
     */
    public void initialize(String appKey, IInitializeListener listener) {
        mInitializeListener = listener;
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.initialize(appKey, this);
        }
    }

    @Override
    public void onInitFail(int exceptionCode, String exception) {
        if (mInitializeListener != null) {
            mInitializeListener.onInitFail(exceptionCode, exception);
        }
    }

    @Override
    public void onInitSuccess() {
        if (mInitializeListener != null) {
            mInitializeListener.onInitSuccess();
        }
    }

    /**
     * Always returns true. It uses a camera controller with default settings and hands the
     * recognition manager to the camera manager together with it.
     */
    public boolean openCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(new VTCameraCtrl(), mVTRecognizeMgr);
        }

        return true;
    }

    public void pauseAllAudio() {
        mVTAudioCtrl.pauseAllAudios();
    }

    public boolean playPageAudio(int pageId, int position, int type) {
        return mVTRecognizeMgr.playPageAudio(pageId, position, type);
    }

    public void reRecognize() {
        LogUtils.d(TAG, "recognize again");
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.reRecognize();
        }
    }

    public void releasePageAudio() {
        mVTAudioCtrl.releasePageAudio();
    }

    public void resumeAllAudio() {
        mVTAudioCtrl.resumeAllAudios();
    }

    /**
     * A non-null listener is registered without unregistering the one stored before, and null
     * unregisters only the stored one. For example, setting A and then B leaves both registered,
     * and a later null removes only B.
     */
    public void setAudioStateListener(IAudioStateListener listener) {
        if (listener != null) {
            mVTAudioCtrl.registerAudioStateListener(listener);
        } else {
            mVTAudioCtrl.unRegisterAudioStateListener(mAudioStateListener);
        }

        mAudioStateListener = listener;
    }

    public void setDownloadListener(IDownloadListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setDownloadListener(listener);
        }
    }

    public void setFingerBreakAudioDelayMS(long audioDelayMS) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerBreakAudioDelayMS(audioDelayMS);
        }
    }

    public void setFingerDetectListener(IFingerDetectListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerDetectListener(listener);
        }
    }

    public void setFingerDetectMode(int fingerDetectMode) {
        mVTRecognizeMgr.setFingerDetectMode(fingerDetectMode);
    }

    public void setFingerDetectThre(float thre) {
        mVTRecognizeMgr.setFingerDetectThre(thre);
    }

    /**
     * This goes to the base manager's setupBookId, unlike setupBookId below, which goes to the
     * recognition manager.
     */
    public void setRecognizeImplBookId(int recognizeImplBookId) {
        mVTBaseSDKMgr.setupBookId(recognizeImplBookId);
    }

    public void setRecognizeListener(IRecognizeListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setRecognizeListener(listener);
        }
    }

    public void setStateDetectListenner(IStateDetectListenner listener) {
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.setStateDetectCallback(listener);
        }
    }

    public void setupBookId(int bookId) {
        mVTRecognizeMgr.setupBookId(bookId);
    }

    public void setupFingerPointOffset(int driverType, int offset) {
        mVTBaseSDKMgr.setupFingerPointOffset(driverType, offset);
    }

    public void setupManualBookId(int manualBookId) {
        mVTBaseSDKMgr.setupManualBookId(manualBookId);
    }

    public void startRecognize() {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.startRecognize();
        }
    }

    public void stopAllAudio() {
        mVTAudioCtrl.stopAllAudios();
    }

    public void stopRecognize() {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.stopRecognize();
        }
    }

    /**
     * Same as openCamera(), but builds the camera controller with the requested width and height.
     */
    public boolean openCamera(int width, int height) {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(new VTCameraCtrl(width, height), mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * Lets the caller supply its own camera controller implementation, and still always returns
     * true.
     */
    public boolean openCamera(AbstractVTCameraCtrl cameraCtrl) {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(cameraCtrl, mVTRecognizeMgr);
        }
        return true;
    }

}
