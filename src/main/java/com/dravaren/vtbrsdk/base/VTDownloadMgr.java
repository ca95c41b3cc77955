/*
 * Wraps whichever AbstractVTDownload it is given, such as RealVTDownload, and forwards each call
 * unchanged, so callers do not depend on the download implementation.
 */
package com.dravaren.vtbrsdk.base;

public class VTDownloadMgr {
    private final AbstractVTDownload mDownload;

    public VTDownloadMgr(AbstractVTDownload download) {
        mDownload = download;
    }

    public boolean hasCurrentTask(int downloadId) {
        return mDownload.hasCurrentTask(downloadId);
    }

    public void startDownload(String url, int tag, String dstPath, int downloadId) {
        mDownload.startDownload(url, tag, dstPath, downloadId);
    }

    public void stopDownloadAll(boolean needReset) {
        mDownload.stopDownloadAll(needReset);
    }
}
