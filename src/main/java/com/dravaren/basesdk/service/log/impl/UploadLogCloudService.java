/*
 * Log upload service that hands files to LogService and passes the outcome of the multipart
 * request to an optional UploadLogCallback. Each instance builds its own LogService, and with it
 * its own HTTP client, in the constructor; stop cancels that client's queued calls and start does
 * nothing.
 */
package com.dravaren.basesdk.service.log.impl;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.log.IUploadLogCloudService;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;
import com.dravaren.basesdk.service.log.impl.apiservice.LogService;

import java.io.File;
import java.util.List;

public class UploadLogCloudService implements IUploadLogCloudService {
    private LogService mLogService;

    public UploadLogCloudService() {
        mLogService = new LogService();
    }

    @Override
    public void start(@Nullable Context context) {
    }

    @Override
    public void stop() {
        // Only calls still waiting in the dispatcher queue are cancelled; an upload already
        // running is left to finish.
        mLogService.cancelAll();
    }

    @Override
    public void uploadLog(File logFile, UploadLogCallback logCallback) {
        // The upload starts as soon as it is subscribed. The callback gets the whole entity and
        // the time the request took.
        mLogService.uploadLog(logFile)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int stateCode, String msg) {
                        // A null callback is allowed; the request still runs and its result is
                        // dropped.
                        if (logCallback != null) {
                            logCallback.onFailure(stateCode, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> baseEntityT, long procTime) {
                        if (logCallback != null) {
                            logCallback.onSuccess(baseEntityT, procTime);
                        }
                    }
                });
    }

    @Override
    public void uploadLog(List<File> logFiles, UploadLogCallback logCallback) {
        // All files go in a single request rather than one per file; success and failure are
        // passed on exactly as in the single-file upload.
        mLogService.uploadLog(logFiles)
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int stateCode, String msg) {
                        if (logCallback != null) {
                            logCallback.onFailure(stateCode, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> baseEntityT, long procTime) {
                        if (logCallback != null) {
                            logCallback.onSuccess(baseEntityT, procTime);
                        }
                    }
                });
    }

    @Override
    public String getVersion() {
        return "1.0";
    }
}
