package com.dravaren.vtbrsdk.download.listener;

/**
 * Events of one NewDownloader, by download id.
 */
public interface DownloadCallback {
    void onFileSize(int downloadId, long fileSize);

    void onProgress(int downloadId, int progress);

    void onComplete(int downloadId);

    void onError(int downloadId, int status);
}
