/*
 * Coordinates download tasks: startDownload cleans the destination and the task's book directory,
 * stops every running download, then starts one NewDownloader per URL on a new thread and keeps it
 * in mDownloaderList under its downloadId. The downloaders call back into the DownloadCallback
 * methods here, which forward each event to the IVTDownloadListener together with the current
 * mTag. When a TAG_FW task completes, its zip is unpacked into the app files directory before the
 * entry is removed; for other tags the entry is removed at once. mTag, the retry counter and the
 * current task id are shared by all tasks, so callbacks always carry the tag of the most recent
 * startDownload.
 */
package com.dravaren.vtbrsdk.download;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.download.listener.ZipProgressCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

public class DownloadMgr implements DownloadCallback {

    private static final String TAG = "DownloadMgr";

    /**
     * Worker count for a new task; each retry of the same downloadId uses one fewer, see
     * startDownload.
     */
    public static final int DEFAULT_DOWNLOAD_THREAD_NUM = 5;

    /**
     * Only TAG_APK and TAG_FW get a file name from generateDownloader, and only TAG_FW completions
     * are unzipped.
     */
    public static final int TAG_APK = 1;
    private static final String TAG_APK_SUFFIX = "update.apk";

    public static final int TAG_FW = 2;
    /**
     * A firmware download is written to <downloadId>.zip.tmp, because NewDownloader adds ".tmp",
     * and is renamed to <downloadId>.zip once complete.
     */
    private static final String TAG_FW_SUFFIX = ".zip";
    private static final String TAG_FW_TMP_SUFFIX = ".tmp";

    public static final int TAG_STORY = 3;

    public static final int TAG_KNOWLEDGE = 4;

    /**
     * Keyed by downloadId; a ConcurrentHashMap because startDownload callers and the downloader
     * threads that call back both read and change it.
     */
    public Map<Integer, NewDownloader> mDownloaderList;
    /**
     * Held weakly, so mContext.get() can return null once the Context is gone, and that null is
     * passed straight to PathUtils.
     */
    private WeakReference<Context> mContext;
    private IVTDownloadListener downloadListener;
    private CountDownLatch latch;
    // 当前下载任务Id
    private int mCurrentDownloadTaskId;
    // 上次下载任务Id
    private int mPreviousTaskId;
    // 下载线程数
    private int mDownloadThreadNum;
    // 当前任务类型，跟随 startDownload 更新
    private int mTag;

    /**
     * Starts with 0 as both previous and current task id, so a first startDownload with downloadId
     * 0 is counted as a retry and gets 4 workers.
     */
    public DownloadMgr(Context context, IVTDownloadListener callback) {
        this.downloadListener = callback;
        mContext = new WeakReference<>(context);

        mTag = 0;
        mPreviousTaskId = 0;
        mCurrentDownloadTaskId = 0;
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
        mDownloaderList = new ConcurrentHashMap<>();
    }

    /**
     * 删除文件夹内所有文件
     *
     * @param fileDirPath 文件夹路径，不是文件路径
     */
    public static void clearDir(String fileDirPath) {
        if (fileDirPath == null) {
            return;
        }
        File dirFile = new File(fileDirPath);
        if (dirFile.exists() && dirFile.isDirectory()) {
            // 获取文件夹下所有子文件
            File[] childFileArr = dirFile.listFiles();
            // Only regular files directly inside are removed, since deleteFile ignores
            // directories; subdirectories and their contents stay.
            for (int i = 0; i < childFileArr.length; i++) {
                deleteFile(childFileArr[i]);
            }
        }
    }

    /**
     * Names the output file from mTag, so startDownload must set mTag first: TAG_FW with
     * downloadId 9 gives 9.zip, TAG_APK always gives update.apk, and any other tag leaves the name
     * empty.
     */
    private NewDownloader generateDownloader(int downloadId, String url, String dstPath) {
        String filename = "";
        if (mTag == TAG_FW) {
            filename = downloadId + TAG_FW_SUFFIX;
        } else if (mTag == TAG_APK) {
            filename = TAG_APK_SUFFIX;
        }
        NewDownloader downloader = new NewDownloader(downloadId, url, dstPath, filename);
        downloader.setDownloadCallback(this);

        return downloader;
    }

    /**
     * 停止所有下载任务
     */
    private void stopDownloadAll() {
        LogUtils.d(TAG, "<stopDownloadAll-start size=" + mDownloaderList.size() + ", list=" + mDownloaderList);
        Set<Integer> idSet = mDownloaderList.keySet();
        for (Integer id : idSet) {
            NewDownloader downloader = mDownloaderList.get(id);
            if (downloader != null) {
                LogUtils.d(TAG, "<stopDownloadAll> id=" + id + " going stop");
                // Each stop() blocks until that downloader's worker threads have ended, so this
                // waits for the slowest in-flight read.
                downloader.stop();
            }
        }
        LogUtils.e(TAG, "stopDownloadAll");
        // With the map empty, later onComplete calls from these downloaders return early.
        mDownloaderList.clear();
    }

    /**
     * 删除文件
     *
     * @param file
     */
    public static void deleteFile(File file) {
        if (file != null && file.exists() && file.isFile()) {
            // The file is renamed to its path with the current milliseconds appended and that new
            // path is deleted; renameTo's result is not checked, so if the rename fails the
            // original file stays.
            File renamedFile = new File(file.getAbsolutePath() + System.currentTimeMillis());
            file.renameTo(renamedFile);
            renamedFile.delete();
        }
    }

    private void zipCallBack(int percent) {
    }

    /**
     * Runs on whichever thread delivered onComplete, usually the downloader's progress thread,
     * which stays busy until unzipping ends. The zip is deleted after success and after failure;
     * the empty unzip.txt marker is written only on success.
     */
    private void unzipFW(DownloaderInfo downloaderInfo, int downloadId) {
        if (downloadListener != null) {
            downloadListener.onUnzipStart(downloadId, downloaderInfo, mTag);
        }

        // The path NewDownloader renamed the finished temp file to, e.g. dstPath/9.zip.
        String fullPath = downloaderInfo.dstPath + File.separator + downloaderInfo.fileName;
        LogUtils.d(TAG, "<unzipFW> start unzipMultiThread: " + fullPath);
        try {
            ZipUtils zipUtils = new ZipUtils();
            zipUtils.unzipMultiThread(fullPath,
                    PathUtils.getAppFilesDirPath(mContext.get()), new ZipProgressCallback() {
                @Override
                public void progressUpdate(int percent) {
                    zipCallBack(percent);
                }
            });
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread complete: " + fullPath);
            deleteFile(new File(fullPath));

            // 解压成功后，在 app 内容绘本目录生成 unzip.txt 文件
            String bookDir = PathUtils.getBookFilesPath(mContext.get(), downloadId);
            if (bookDir != null) {
                new File(bookDir, "unzip.txt").createNewFile();
            }

            if (downloadListener != null) {
                downloadListener.onUnzipComplete(downloadId, downloaderInfo, mTag);
            }
        } catch (Exception e) {
            LogUtils.d(TAG, "<unzipFW> unzipMultiThread error: " + fullPath);
            LogUtils.e(TAG, "<unzipFW> exception: " + e.getMessage());
            deleteFile(new File(fullPath));

            // 解压异常处理
            String errMsg = "[" + fullPath + "] unzipMultiThread exception: " + e.getMessage();
            if (downloadListener != null) {
                downloadListener.onUnzipError(downloadId, errMsg, downloaderInfo, mTag);
            }
        }

        // Reached after success and failure alike, so hasCurrentTask turns false for this id
        // either way.
        mDownloaderList.remove(downloadId);
    }

    public boolean hasCurrentTask(int downloadId) {
        // True from startDownload until onComplete, onError or stopDownloadAll removes the entry.
        boolean check = mDownloaderList.containsKey(downloadId);
        LogUtils.d(TAG, "check=" + check);
        return check;
    }

    @Override
    public void onComplete(int downloadId) {
        NewDownloader downloader = mDownloaderList.get(downloadId);
        if (downloader == null) {
            // Stopped by stopDownloadAll before it finished.
            return;
        }
        DownloaderInfo downloaderInfo = downloader.getDownloaderInfo();
        if (downloadListener != null) {
            downloadListener.onComplete(downloadId, downloaderInfo, mTag);
        }
        // Restores the full worker count, but mPreviousTaskId is kept, so starting the same
        // downloadId again still counts as a retry with 4 workers.
        mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;

        LogUtils.e(TAG, "<onComplete> [downloadId=" + downloadId + " , infoSize=" + downloaderInfo.fileSize + "]");

        // mTag is read now, so it is the tag of the latest startDownload call.
        if (mTag == DownloadMgr.TAG_FW) {
            unzipFW(downloaderInfo, downloadId);
        } else {
            mDownloaderList.remove(downloadId);
        }
    }

    @Override
    public void onError(int downloadId, int status) {

        DownloaderInfo downloaderInfo = null;
        // The entry may already be gone after stopDownloadAll; then the listener receives null
        // info and the log shows size 0.
        if (mDownloaderList.get(downloadId) != null) {
            downloaderInfo = mDownloaderList.get(downloadId).getDownloaderInfo();
        }

        LogUtils.e(TAG, "<onError> [index=" + downloadId + " , infoSize="
                + (downloaderInfo != null ? downloaderInfo.fileSize : 0) + "]");

        if (downloadListener != null) {
            downloadListener.onError(downloadId, status, downloaderInfo, mTag);
        }
        mDownloaderList.remove(downloadId);
    }

    @Override
    public void onFileSize(int downloadId, long fileSize) {
        if (downloadListener != null) {
            downloadListener.onFileSize(downloadId, fileSize, mTag);
        }
    }

    @Override
    public void onProgress(int downloadId, int progress) {
        LogUtils.d(TAG, "<onProgress> [downloadId=" + downloadId + " progress=" + progress + "]");
        if (downloadListener != null) {
            downloadListener.onProgress(downloadId, progress, mTag);
        }
    }

    /**
     * @param url       下载地址
     * @param tag       标记，用来区分 固件 和 APK 等
     * @param dstPath   存储的文件路径
     * @param downloadId 下载任务Id
     */
    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull String url, int tag, String dstPath, int downloadId) {
        LogUtils.d(TAG, String
                .format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", url, tag, dstPath,
                        downloadId));

        // The nested call takes the same monitor again; Java monitors are reentrant, so it does
        // not block.
        startDownload(new String[]{url}, tag, dstPath, downloadId);
    }

    public void stopDownload(int downloadId) {
        // Blocks until the workers end; the entry stays in mDownloaderList, and a stopped
        // downloader reports neither onComplete nor onError, so hasCurrentTask keeps returning
        // true for this id.
        NewDownloader downloader = mDownloaderList.get(downloadId);
        if (downloader != null) {
            downloader.stop();
        }
    }

    /**
     * @param urls      下载地址列表
     * @param tag       标记，用来区分 固件 和 APK 等
     * @param dstPath   存储的文件路径
     * @param downloadId 下载任务Id
     */
    @SuppressLint("DefaultLocale")
    public synchronized void startDownload(@NonNull String[] urls, int tag, String dstPath, int downloadId) {
        LogUtils.d(TAG, String.format("startDownload[url=%s, tag=%d, dstPath=%s, index=%d]", Arrays.toString(urls), tag, dstPath, downloadId));
        // Returns before any counter, file or listener is touched.
        if (urls.length == 0) {
            LogUtils.e(TAG, "<startDownload> urls is empty");
            return;
        }
        // A repeat of the previous downloadId is a retry with one worker fewer: 5 for a new id,
        // then 4, 3, 2, 1; the fifth retry reaches 0 and is refused below with no cleanup and no
        // onStart.
        if (mPreviousTaskId == downloadId) {
            mDownloadThreadNum--;
            LogUtils.w(TAG, "<startDownload> it's a retry task, mDownloadThreadNum=" + mDownloadThreadNum);
        } else {
            mPreviousTaskId = downloadId;
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            LogUtils.w(TAG, "<startDownload> it's a new task, mDownloadThreadNum=" + mDownloadThreadNum);
        }
        if (mDownloadThreadNum <= 0) {
            LogUtils.e(TAG, "<startDownload> task=" + downloadId + "has retry max times");
            return;
        }
        // For APK tasks every file directly in dstPath is removed.
        if(tag == TAG_APK)
            clearDir(dstPath);
        // Must run before mCurrentDownloadTaskId changes: with previous task 7 and new task 9 this
        // deletes dstPath/9.zip and dstPath/7.zip.tmp, looking up the old temp file under the new
        // dstPath.
        deleteFile(new File(dstPath, downloadId + TAG_FW_SUFFIX));
        deleteFile(new File(dstPath, mCurrentDownloadTaskId + TAG_FW_SUFFIX + TAG_FW_TMP_SUFFIX));
        mCurrentDownloadTaskId = downloadId;

        mTag = tag;

        // 解压前删除绘本目录，方便解压
        String bookDir = PathUtils.getBookFilesPath(mContext.get(), downloadId);
        if (bookDir != null) {
            LogUtils.e(TAG, "<startDownload> deleteDir" + bookDir);
            // The book directory is emptied by deleting and recreating it.
            FileUtils.deleteDir(new File(bookDir));
            FileUtils.createDir(bookDir);
        }
        // callback
        if (downloadListener != null) {
            downloadListener.onStart(downloadId, mTag);
        }

        // Runs after onStart and after mTag changed, and blocks until the old downloads' workers
        // have ended.
        stopDownloadAll();

        // Each URL gets its own downloader and thread, so NewDownloader.start's blocking size
        // request does not run on the caller's thread.
        for (String url : urls) {
            final NewDownloader downloader = generateDownloader(downloadId, url, dstPath);
            mDownloaderList.put(downloadId, downloader);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    downloader.start(mDownloadThreadNum);
                }
            }).start();
        }
    }

    /**
     * needReset forgets the retry history, so the next startDownload of any id counts as new and
     * gets 5 workers.
     */
    public void stopDownloadAll(boolean needReset) {
        if (needReset) {
            mDownloadThreadNum = DEFAULT_DOWNLOAD_THREAD_NUM;
            mPreviousTaskId = 0;
        }
        stopDownloadAll();
        LogUtils.d(TAG, "needReset=" + needReset + ", mDownloadThreadNum=" + mDownloadThreadNum);
    }
}
