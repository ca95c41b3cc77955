package com.dravaren.basesdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.SparseIntArray;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.IStateDetectListenner;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.common.utils.LogUtils;
import com.dravaren.basesdk.logger.LoggerService;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The engine under the reading SDK: login, device and open id, recognition of camera frames
 * through the cloud, and the finger-reading hot spots of the current page.
 */
public class VTBaseSDKManager {
    private static final String TAG = VTBaseSDKManager.class.getSimpleName();
    public static final String SDK_VERSION = "3.5.0";
    /**
     * The codes of FingerDetectMode: Hit takes only a hot spot that holds the point; NearByVertical
     * also takes the hot spots right above or below it, within the threshold.
     */
    public static final int FD_MODE_HIT = 0;
    public static final int FD_MODE_NEARBY_VERTICAL = 1;

    private static class SingletonHolder {
        private static final VTBaseSDKManager INSTANCE = new VTBaseSDKManager();
    }

    public static VTBaseSDKManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VTBaseSDKManager() {
    }

    @Nullable
    private Context mContext;
    private boolean mLoggerStarted;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService mFrameExecutor = Executors.newSingleThreadExecutor();
    private volatile BrsRecognizeCallback mBrsRecognizeCallback;
    private volatile FingerDetectCallback mFingerDetectCallback;
    @Nullable
    private IStateDetectListenner mStateDetectCallback;
    /**
     * A frame is taken only while no other is being processed, and sent only while no recognition
     * is on its way. reRecognize starts a new round; answers of an older round are dropped.
     */
    private volatile boolean mFrameBusy;
    private volatile boolean mRecognizing;
    private volatile int mRecognizeRound;
    @Nullable
    private String mOpenId;
    @Nullable
    private String mQrCode;
    private int mBookId = -1;
    private int mManualBookId = -1;
    private final SparseIntArray mFingerPointOffsets = new SparseIntArray();
    private float[][] mHotSpotShapes = new float[0][];
    private int[] mHotSpotTypes = new int[0];

    public void attach(Context context) {
        mContext = context.getApplicationContext();
        // The logger lives as long as the process; a second start would chain its crash handler to
        // itself.
        if (!mLoggerStarted) {
            LoggerService.getInstance().start(mContext);
            mLoggerStarted = true;
        }
    }

    public void detach() {
        mBrsRecognizeCallback = null;
        mFingerDetectCallback = null;
        mStateDetectCallback = null;
        mRecognizeRound++;
        VTServiceManager.stop();
        mContext = null;
    }

    /**
     * Logs in with the licence; the answer arrives on the main thread.
     */
    public void initialize(String appKey, InitializeCallback callback) {
        String appCode = null;
        String version = null;
        if (mContext != null) {
            appCode = mContext.getPackageName();
            try {
                version = mContext.getPackageManager().getPackageInfo(appCode, 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.w(TAG, e.toString());
            }
        }
        VTServiceManager.getService(IBaseCloudService.class).login(appKey, appCode, version, SDK_VERSION, new LoginCallback() {
            @Override
            public void onLoginFail(int code, String msg) {
                if (callback != null) {
                    callback.onInitFail(code, msg);
                }
            }

            @Override
            public void onLoginSuccess(LoginEntity entity) {
                mOpenId = entity.getOpenId();
                if (callback != null) {
                    callback.onInitSuccess();
                }
            }
        });
    }

    /**
     * A device id customized in VTBaseConfigure wins; otherwise it comes from the udid type. Null
     * before attach.
     */
    @Nullable
    public String getDeviceID() {
        if (VTBaseConfigure.getDeviceID() != null) {
            return VTBaseConfigure.getDeviceID();
        }
        if (mContext == null) {
            return null;
        }
        if (VTBaseConfigure.getUdidType() == UdidType.MAC_ADDRESS) {
            WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager != null ? wifiManager.getConnectionInfo() : null;
            return wifiInfo != null ? wifiInfo.getMacAddress() : null;
        }
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Known after a successful login.
     */
    @Nullable
    public String getOpenID() {
        return mOpenId;
    }

    /**
     * The QR code this device last asked a licence for.
     */
    @Nullable
    public String getQrCode() {
        return mQrCode;
    }

    void setQrCode(String qrCode) {
        mQrCode = qrCode;
    }

    /**
     * Where the reading record of this device's user can be read, for showing as a QR code.
     */
    @Nullable
    public String getReadRecordQRUrl() {
        return mOpenId != null ? UrlGenerator.getServiceHost("client") + "record/book?openId=" + mOpenId : null;
    }

    /**
     * The book recognition should look for first; -1 for none.
     */
    public void setupBookId(int bookId) {
        mBookId = bookId;
    }

    /**
     * A book the user chose by hand; -1 for none.
     */
    public void setupManualBookId(int manualBookId) {
        mManualBookId = manualBookId;
    }

    public void setupFingerPointOffset(int driverType, int offset) {
        mFingerPointOffsets.put(driverType, offset);
    }

    public void setStateDetectCallback(IStateDetectListenner callback) {
        mStateDetectCallback = callback;
    }

    public void setBrsRecognizeCallback(BrsRecognizeCallback callback) {
        mBrsRecognizeCallback = callback;
    }

    public void setFingerDetectCallback(FingerDetectCallback callback) {
        mFingerDetectCallback = callback;
    }

    public void getBookInfo(String securityId, BookInfoCallback callback) {
        VTServiceManager.getService(IBaseCloudService.class).getBookInfo(securityId, callback);
    }

    /**
     * Takes a YUV 4:2:0 (NV21) camera frame of the preview size. Frames that come while the last
     * one is still processed are dropped.
     */
    public void recognizeFrame(byte[] yuv) {
        if ((mBrsRecognizeCallback == null && mFingerDetectCallback == null) || mFrameBusy) {
            return;
        }
        mFrameBusy = true;
        // The camera refills its buffer once this call returns, so the frame is copied.
        final byte[] frame = yuv.clone();
        final long frameAt = SystemClock.elapsedRealtime();
        final int round = mRecognizeRound;
        mFrameExecutor.execute(() -> {
            try {
                processFrame(frame, frameAt, round);
            } finally {
                mFrameBusy = false;
            }
        });
    }

    public void reRecognize() {
        mRecognizeRound++;
        mRecognizing = false;
    }

    private void processFrame(byte[] frame, long frameAt, int round) {
        int width = DeviceConfig.get().getPreviewWidth();
        int height = DeviceConfig.get().getPreviewHeight();
        Point2f[] fingertips = findFingertips(frame, width, height);
        if (fingertips != null) {
            Point2f[] relative = new Point2f[fingertips.length];
            for (int i = 0; i < fingertips.length; i++) {
                relative[i] = new Point2f(fingertips[i].x / width, fingertips[i].y / height);
            }
            mMainHandler.post(() -> {
                FingerDetectCallback callback = mFingerDetectCallback;
                if (callback != null) {
                    callback.onFingerDetectSuccess(fingertips, relative);
                }
            });
        }

        if (mBrsRecognizeCallback == null || mRecognizing) {
            return;
        }
        mRecognizing = true;
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        new YuvImage(frame, ImageFormat.NV21, width, height, null)
                .compressToJpeg(new Rect(0, 0, width, height), 80, jpeg);
        VTServiceManager.getService(IBaseCloudService.class)
                .recognizeImage(jpeg.toByteArray(), recognizeParams(), 0f, 0f, new RecognizeCallback() {
                    @Override
                    public void onRecognizeFail(int code, String msg) {
                        if (round != mRecognizeRound) {
                            return;
                        }
                        mRecognizing = false;
                        BrsRecognizeCallback callback = mBrsRecognizeCallback;
                        if (callback != null) {
                            callback.onBrsRecognizeFail(code, msg);
                        }
                    }

                    @Override
                    public void onRecognizeSuccess(RecognizeEntity entity, long startAtMillis, long procTime) {
                        if (round != mRecognizeRound) {
                            return;
                        }
                        mRecognizing = false;
                        BrsRecognizeCallback callback = mBrsRecognizeCallback;
                        if (callback != null && entity != null && entity.getBrs() != null) {
                            callback.onBrsRecognizeSuccess(entity.getBrs(), procTime,
                                    SystemClock.elapsedRealtime() - frameAt);
                        }
                    }
                });
    }

    /**
     * Stand-in: finding a fingertip in a camera frame needs an image-analysis algorithm that no
     * served package offers. This one finds none, so no finger point is ever reported from frames.
     */
    @Nullable
    private Point2f[] findFingertips(byte[] frame, int width, int height) {
        return null;
    }

    private HashMap<String, String> recognizeParams() {
        HashMap<String, String> params = new HashMap<>();
        params.put("deviceId", String.valueOf(getDeviceID()));
        if (mOpenId != null) {
            params.put("openId", mOpenId);
        }
        if (mBookId != -1) {
            params.put("bookId", String.valueOf(mBookId));
        }
        if (mManualBookId != -1) {
            params.put("manualBookId", String.valueOf(mManualBookId));
        }
        return params;
    }

    /**
     * Registers the finger-reading frames of the current page. shapes[i] holds the outline of frame
     * i as x0,y0,x1,y1,... in fractions of the page; two points mark opposite corners of a box.
     * types[i] is the frame's shape type, carried along with it.
     */
    public synchronized void setLocHotSpot(float[][] shapes, int[] types) {
        mHotSpotShapes = shapes;
        mHotSpotTypes = types;
    }

    /**
     * Tests a finger point against the registered hot spots. In a mode other than Hit, the hot spots
     * whose width spans x and whose top or bottom edge is at most thre away from y are the
     * neighbours.
     */
    public synchronized HitResult getAvailableFDHitResult(float x, float y, int mode, float thre) {
        HitResult result = new HitResult();
        int[] hits = getAvailableFDFrameIndexes(mHotSpotShapes, mHotSpotTypes, x, y);
        if (hits.length > 0) {
            result.HitId = hits[0];
        }
        if (mode == FD_MODE_HIT) {
            return result;
        }
        List<Integer> ids = new ArrayList<>();
        List<Float> distances = new ArrayList<>();
        for (int i = 0; i < mHotSpotShapes.length; i++) {
            float[] box = bounds(mHotSpotShapes[i]);
            if (x < box[0] || x > box[2]) {
                continue;
            }
            float distance = y < box[1] ? box[1] - y : Math.max(0, y - box[3]);
            if (distance <= thre) {
                ids.add(i);
                distances.add(distance);
            }
        }
        result.HitIdseq = new int[ids.size()];
        result.HitInnb = new int[ids.size()];
        result.HitNbdist = new float[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            result.HitIdseq[i] = ids.get(i);
            result.HitInnb[i] = i;
            result.HitNbdist[i] = distances.get(i);
        }
        return result;
    }

    /**
     * The indexes of the shapes that hold the point, in order.
     */
    public int[] getAvailableFDFrameIndexes(float[][] shapes, int[] types, float x, float y) {
        List<Integer> hits = new ArrayList<>();
        for (int i = 0; i < shapes.length; i++) {
            if (contains(shapes[i], x, y)) {
                hits.add(i);
            }
        }
        int[] indexes = new int[hits.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = hits.get(i);
        }
        return indexes;
    }

    /**
     * {minX, minY, maxX, maxY} of an outline.
     */
    private static float[] bounds(float[] shape) {
        float[] box = {Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i + 1 < shape.length; i += 2) {
            box[0] = Math.min(box[0], shape[i]);
            box[1] = Math.min(box[1], shape[i + 1]);
            box[2] = Math.max(box[2], shape[i]);
            box[3] = Math.max(box[3], shape[i + 1]);
        }
        return box;
    }

    private static boolean contains(float[] shape, float x, float y) {
        if (shape.length < 6) {
            float[] box = bounds(shape);
            return x >= box[0] && x <= box[2] && y >= box[1] && y <= box[3];
        }
        // Even-odd rule: a ray from the point to the right crosses the outline an odd number of times.
        boolean inside = false;
        int n = shape.length / 2;
        for (int i = 0, j = n - 1; i < n; j = i++) {
            float xi = shape[2 * i], yi = shape[2 * i + 1];
            float xj = shape[2 * j], yj = shape[2 * j + 1];
            if ((yi > y) != (yj > y) && x < (xj - xi) * (y - yi) / (yj - yi) + xi) {
                inside = !inside;
            }
        }
        return inside;
    }
}
