/*
 * Backs AbstractVTDownload with one DownloadMgr, built from the context and listener given to the
 * constructor. Each of the three calls is passed straight through with its arguments unchanged, so
 * every event for these downloads goes to that listener.
 */
package com.dravaren.vtbrsdk.base;

import android.content.Context;

import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;

/**
 * Downloads with DownloadMgr: ranged requests on several threads, then unzipping.
 */
public class RealVTDownload extends AbstractVTDownload {
    /**
     * Created once per instance; every task started through this object shares it.
     */
    private final DownloadMgr mDownloadMgr;

    public RealVTDownload(Context context, IVTDownloadListener callback) {
        mDownloadMgr = new DownloadMgr(context, callback);
    }

    @Override
    public boolean hasCurrentTask(int downloadId) {
        return mDownloadMgr.hasCurrentTask(downloadId);
    }

    @Override
    public void startDownload(String url, int tag, String dstPath, int downloadId) {
        mDownloadMgr.startDownload(url, tag, dstPath, downloadId);
    }

    @Override
    public void stopDownloadAll(boolean needReset) {
        mDownloadMgr.stopDownloadAll(needReset);
    }
}
