package com.dravaren.vtbrsdk.download.listener;

import com.dravaren.vtbrsdk.download.DownloaderInfo;

/**
 * Events of DownloadMgr, by download id; tag is the kind of download (DownloadMgr.TAG_FW for a
 * book zip).
 */
public interface IVTDownloadListener {
    void onStart(int downloadId, int tag);

    void onFileSize(int downloadId, long fileSize, int tag);

    void onProgress(int downloadId, int progress, int tag);

    void onComplete(int downloadId, DownloaderInfo downloaderInfo, int tag);

    void onError(int downloadId, int status, DownloaderInfo downloaderInfo, int tag);

    void onUnzipStart(int downloadId, DownloaderInfo downloaderInfo, int tag);

    void onUnzipComplete(int downloadId, DownloaderInfo downloaderInfo, int tag);

    void onUnzipError(int downloadId, String errMsg, DownloaderInfo downloaderInfo, int tag);
}
