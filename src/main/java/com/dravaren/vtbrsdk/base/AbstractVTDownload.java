package com.dravaren.vtbrsdk.base;

/**
 * A downloader of book resources, keyed by book id. Events go to the IVTDownloadListener it was
 * made with.
 */
public abstract class AbstractVTDownload {
    public abstract boolean hasCurrentTask(int downloadId);

    public abstract void startDownload(String url, int tag, String dstPath, int downloadId);

    public abstract void stopDownloadAll(boolean needReset);
}
