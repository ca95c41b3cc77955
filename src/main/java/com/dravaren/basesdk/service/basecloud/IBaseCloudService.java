/*
 * Declares the cloud calls of the base SDK: start and stop around its use, getters for the
 * version, token and cookie header, and requests that hand their result to a callback instead of
 * returning it. VTServiceManager maps this interface to one process-wide instance. reLoginSync is
 * the one request that blocks the caller and returns its outcome.
 */
package com.dravaren.basesdk.service.basecloud;

import android.content.Context;

import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookResourceLibraryUpdateCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback;

import java.util.HashMap;

/**
 * The cloud calls of the base SDK. Results arrive on the main thread.
 */
public interface IBaseCloudService {
    /**
     * VTServiceManager.start calls this, and VTBaseSDKManagerExt.initialize reaches it that way.
     */
    void start(Context context);

    /**
     * VTServiceManager.stop calls this.
     */
    void stop();

    String getVersion();

    void appVerCheck(String appVersion, VersionCheckCallback listener);

    void bookSaveReason(String openId, String isbn, String reason, BookSaveReasonCallback listener);

    void getBookFingerData(int bookId, String securityId, GetBookFingerDataCallback listener);

    void getBookInfo(String securityId, BookInfoCallback listener);

    void getCommonConfig(CommonConfigCallback listener);

    String getCookiesHeader();

    void getDeviceParams(DeviceParamsCallback listener);

    void getEdgeConfig(String openId, EdgeConfigCallback listener);

    /**
     * VTBaseSDKManagerExt passes the SDK manager's device id as machineId. It passes the
     * configured device brand as machineType, or Build.BRAND when that brand is null.
     */
    void getLicense(String qrCodeId, String machineId, String machineType, QRCodeAuthCallback listener);

    void getListBookRepoPriority(String openId, int bookId, ListBookRepoPriorityCallback listener);

    /**
     * This is the token that a successful reLoginSync replaces.
     */
    String getToken();

    /**
     * reLoginSync repeats the arguments of the last call to this method.
     */
    void login(String license, String appCode, String version, String sdkVersion, LoginCallback listener);

    void recognizeImage(byte[] jpeg, HashMap<String, String> params, float lastPreX, float lastPreY,
                        RecognizeCallback listener);

    void updateBookRepo(String openId, int bookId, int repoId, BookResourceLibraryUpdateCallback listener);

    void uploadReadRecord(String recordJson, UploadReadRecordCallback listener);

    void userFeedBack(String bookVersion, String feedbackDesc, byte[] img, FeedbackCallback listener);

    /**
     * Logs in again with the last login's arguments and waits for the answer; true when a new
     * token was stored.
     */
    boolean reLoginSync();
}
