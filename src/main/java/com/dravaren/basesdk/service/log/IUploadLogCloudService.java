/*
 * Service that uploads log files, either one file or a list, and reports each upload's result to
 * the UploadLogCallback passed with it; it also has start and stop calls and reports its version.
 */
package com.dravaren.basesdk.service.log;

import android.content.Context;

import com.dravaren.basesdk.service.log.callback.UploadLogCallback;

import java.io.File;
import java.util.List;

public interface IUploadLogCloudService {
    void start(Context context);

    void stop();

    void uploadLog(File logFile, UploadLogCallback logCallback);

    void uploadLog(List<File> logFiles, UploadLogCallback logCallback);

    String getVersion();
}
