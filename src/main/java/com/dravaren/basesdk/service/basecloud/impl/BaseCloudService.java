/*
 * Exposes the cloud operations of IBaseCloudService by sending each request through one of three
 * loaders and passing the outcome to a caller-supplied callback. Each asynchronous method
 * subscribes an anonymous BaseObserver to the loader's result, forwards onFailure's code and
 * message unchanged, and on success passes on the payload from baseEntity.getData(). The loaders
 * are the only per-instance state, and stop() cancels work on all three. The login token and
 * cookie header live in the static CookieCache, so login() writes the token that getToken() and
 * getCookiesHeader() later read. reLoginSync() is the only call that blocks and returns its result
 * directly.
 */
package com.dravaren.basesdk.service.basecloud.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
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
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.loader.ClientLoader;
import com.dravaren.basesdk.service.basecloud.impl.loader.RecognizeLoader;
import com.dravaren.basesdk.service.basecloud.impl.loader.SaveReasonLoader;
import com.dravaren.basesdk.service.basecloud.impl.auth.CookieCache;

import java.util.HashMap;
import java.util.List;

/**
 * @description: 基础云端服务实现类
 */
public class BaseCloudService implements IBaseCloudService {
    /**
     * Created with the instance and used by every network method except recognizeImage and
     * bookSaveReason; stop() cancels it along with the other two loaders.
     */
    private ClientLoader cloudApi = new ClientLoader();
    /**
     * Only recognizeImage uses this loader, so recognition requests are cancelled separately from
     * the other calls.
     */
    private RecognizeLoader recognizeApi = new RecognizeLoader();
    /**
     * Only bookSaveReason uses this loader.
     */
    private SaveReasonLoader bookSaveReasonApi = new SaveReasonLoader();

    @Override
    public void appVerCheck(String appVersion, VersionCheckCallback listener) {
        // Every callback method guards its listener with a null check, so a null listener still
        // sends the request and simply discards the outcome.
        cloudApi.checkVersion(appVersion)
                .subscribe(new BaseObserver<VersionCheckEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onVerCheckFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<VersionCheckEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onVerCheckSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void bookSaveReason(String openId, String isbn, String reason, BookSaveReasonCallback listener) {
        // The three strings go to the loader in the same order they arrive; the success callback
        // receives the saved-reason entity from the response.
        bookSaveReasonApi.saveBookReason(openId, isbn, reason)
                .subscribe(new BaseObserver<BookSaveReasonEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onBookSaveReasonFailure(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<BookSaveReasonEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onBookSaveReasonSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void getBookFingerData(int bookId, String bookVersion, GetBookFingerDataCallback listener) {
        // Both the book id and the version string are forwarded, so the finger data returned
        // matches that specific book version.
        cloudApi.getBookFingerData(bookId, bookVersion)
                .subscribe(new BaseObserver<BookFingerData>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onGetBookFingerDataFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<BookFingerData> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onGetBookFingerDataSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void getBookInfo(String securityId, BookInfoCallback listener) {
        // The book is looked up by securityId alone; the failure callback gets the observer's code
        // and message as they are.
        cloudApi.queryBook(securityId)
                .subscribe(new BaseObserver<BookInfoEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onGetBookFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<BookInfoEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onGetBookSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void getCommonConfig(CommonConfigCallback listener) {
        // Takes no arguments, so the request depends only on the loader's own state, such as the
        // session held in CookieCache.
        cloudApi.getCommonConfig()
                .subscribe(new BaseObserver<CommonConfigEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onGetCommonConfigFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<CommonConfigEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onGetCommonConfigSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public String getCookiesHeader() {
        // Reads straight from the static CookieCache and makes no network call, so the value
        // reflects whatever the last request or login stored.
        return CookieCache.getCookieHeader();
    }

    @Override
    public void getDeviceParams(DeviceParamsCallback listener) {
        // Follows the same success and failure pattern as the other calls, forwarding the device
        // configuration entity on success.
        cloudApi.getDeviceConfigParams().subscribe(new BaseObserver<DeviceConfigParamsEntity>() {
            @Override
            protected void onFailure(int code, String failMsg) {
                if (listener != null) {
                    listener.onGetDeviceParamsFail(code, failMsg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<DeviceConfigParamsEntity> baseEntity, long procTime) {
                if (listener != null) {
                    listener.onGetDeviceParamsSuccess(baseEntity.getData());
                }
            }
        });
    }

    @Override
    public void getEdgeConfig(String openId, EdgeConfigCallback listener) {
        // The config is requested per openId; the callback receives the entity unchanged.
        cloudApi.getEdgeConfig(openId)
                .subscribe(new BaseObserver<EdgeConfigEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onGetEdgeConfigFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<EdgeConfigEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onGetEdgeConfigSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void getLicense(String appVersion, String auth, String deviceId, QRCodeAuthCallback listener) {
        // The license arrives as a plain String payload and is passed through unchanged to
        // onQRCodeAuthSuccess.
        cloudApi.getLicense(appVersion, auth, deviceId)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onQRCodeAuthFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<String> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onQRCodeAuthSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void getListBookRepoPriority(String openId, int bookId, ListBookRepoPriorityCallback listener) {
        // The list is passed on in the order the loader delivers it; no sorting or filtering by
        // priority happens here.
        cloudApi.getBookRepos(openId, bookId)
                .subscribe(new BaseObserver<List<BookResourceLibraryInfoEntity>>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onGetListBookResourceFailure(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<List<BookResourceLibraryInfoEntity>> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onGetListBookResourceSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public String getToken() {
        // Returns the token cached by the last successful login(); before any login it is whatever
        // CookieCache holds.
        return CookieCache.getToken();
    }

    @Override
    public void login(String username, String pwd, String deviceId, String sn, LoginCallback listener) {
        cloudApi.login(username, pwd, deviceId, sn)
                .subscribe(new BaseObserver<LoginEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onLoginFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<LoginEntity> baseEntity, long procTime) {
                        // The token is stored before the listener runs, so code inside
                        // onLoginSuccess can already call getToken() and get the new value.
                        CookieCache.setToken(baseEntity.getData().getToken());
                        if (listener != null) {
                            listener.onLoginSuccess(baseEntity.getData());
                        }
                    }
                });
    }

    @Override
    public void recognizeImage(byte[] data, HashMap<String, String> params, float lastPreX, float lastPreY, RecognizeCallback listener) {
        // The loader takes the params map before the image bytes, the reverse of this method's
        // argument order; the last preview coordinates are forwarded as given.
        recognizeApi.recognize(params, data, lastPreX, lastPreY)
                .subscribe(new BaseObserver<RecognizeEntity>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onRecognizeFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<RecognizeEntity> baseEntity, long procTime) {
                        if (listener != null) {
                            // This is the only callback that also receives timing: the observer's
                            // start time from getStartAtMillis() and the procTime supplied to
                            // onSuccess, so the listener can measure request latency.
                            listener.onRecognizeSuccess(baseEntity.getData(), getStartAtMillis(), procTime);
                        }
                    }
                });
    }

    /**
     * Does nothing. The loaders are ready once the object is built, so calling start is not needed
     * before any request.
     */
    @Override
    public void start(@Nullable Context context) {

    }

    @Override
    public void stop() {
        // Cancels work on all three loaders; leaving any one out would let its callbacks still
        // fire after stop().
        cloudApi.cancelAll();
        recognizeApi.cancelAll();
        bookSaveReasonApi.cancelAll();
    }

    @Override
    public void updateBookRepo(String openId, int bookId, int repoId, BookResourceLibraryUpdateCallback listener) {
        // The response payload is typed Object and ignored; success only signals that the update
        // was accepted, so the callback takes no arguments.
        cloudApi.updateBookRepo(openId, bookId, repoId)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.updateBookResourceLibraryFailure(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.updateBookResourceLibrarySuccess();
                        }
                    }
                });
    }

    @Override
    public void uploadReadRecord(String recordJson, UploadReadRecordCallback listener) {
        // The record JSON string is sent as given; as with updateBookRepo, the success callback
        // carries no data.
        cloudApi.recordBook(recordJson)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onUploadReadRecordFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onUploadReadRecordSuccess();
                        }
                    }
                });
    }

    @Override
    public void userFeedBack(String bookVersion, String feedbackDesc, byte[] img, FeedbackCallback listener) {
        // The loader's extra arguments are fixed to 1 and an empty string, so callers can set only
        // the version, description and image.
        cloudApi.submitFeedback(bookVersion, feedbackDesc, 1, img, "")
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int code, String failMsg) {
                        if (listener != null) {
                            listener.onFeedbackFail(code, failMsg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> baseEntity, long procTime) {
                        if (listener != null) {
                            listener.onFeedbackSuccess();
                        }
                    }
                });
    }

    @Override
    public String getVersion() {
        // This is a string literal returned as is, so it has to be edited by hand whenever the
        // version changes.
        return "1.0.1";
    }

    @Override
    public boolean reLoginSync() {
        // Unlike login(), this returns the loader's boolean result directly instead of using a
        // callback, so the caller waits for it to finish.
        return cloudApi.loginWithStoredCredentials();
    }
}
