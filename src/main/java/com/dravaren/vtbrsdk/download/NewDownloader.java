/*
 * Downloads one URL into one local file with several threads. start, run on a background thread,
 * reads the content length, splits the bytes into threadNum contiguous blocks and gives each to a
 * DownloadWorker that fetches it with an HTTP Range request and writes it at its own offset in a
 * shared .tmp file. A ProgressSaver thread polls the workers about every 500 ms, reports the
 * percentage, and once every worker has finished renames the temp file to the target name and
 * calls onComplete; a failed worker makes it call onError and stop the rest. stop may come from
 * another thread, blocks until the workers end, and after it neither callback is sent.
 */
package com.dravaren.vtbrsdk.download;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.download.listener.DownloadCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

public class NewDownloader {
    private static final String TAG = "NewDownloader";

    /**
     * Workers reuse these values: a worker sets STATE_INITIALIZED before each read, STATE_STARTED
     * once its range is written, STATE_STOPPED when stopped and -1 on error; 0 means it has not
     * read yet.
     */
    private static final int STATE_INITIALIZING = 1;// 下载准备中
    private static final int STATE_INITIALIZED  = 1;// 下载准备完毕
    private static final int STATE_STARTED      = 2;//开始下载
    private static final int STATE_STOPPED      = 3;

    /**
     * Random UUID per instance, used only in ProgressSaver's error log.
     */
    private String instanceID;

    private String downloadURL;

    private String targetFolder;
    private String targetFileName;

    private int downloadId;

    /**
     * Set by start from Content-Length; getDownloaderInfo reports 0 before then.
     */
    private long fileSize  = 0;
    private long blockSize = 0;

    /**
     * Cleared by handleDownloadFailed and handleDownloadCompleted; ProgressSaver keeps its own
     * reference to the same array.
     */
    private DownloadWorker[] workers      = null;
    private ProgressSaver progressSaver   = null;
    private DownloadCallback downloadCallback = null;

    /**
     * Lets start notice a stop() made while its size request was running.
     */
    private int mState = 0;

    public NewDownloader(int downloadId, String url, String dstPath, String filename)
    {
        this.downloadId = downloadId;

        this.downloadURL  = url;

        this.targetFolder   = dstPath;
        this.targetFileName = filename;

        instanceID = getInstanceID();
    }

    private static String getInstanceID()
    {
        return UUID.randomUUID().toString();
    }

    private String getTargetFolder()
    {
        return this.targetFolder;
    }

    private String getTargetFile()
    {
        return this.getTargetFolder() + File.separator + targetFileName;
    }

    private String getTargetTempFile()
    {
        // Creates the folder and an empty temp file when they are missing, so every call can bring
        // the file back; a creation failure is only logged and the path is still returned.
        String tmp = this.getTargetFolder() + File.separator + targetFileName + ".tmp";
        File file = new File(tmp);
        if (!file.exists()) {
            try {
                FileUtils.createDir(file.getParent());
                file.createNewFile();
            } catch (IOException e) {
                LogUtils.e(TAG, "Download failed, cannot create on disk. ---" + e);
            }
        }
        return file.getAbsolutePath();
    }

    public void setDownloadCallback(DownloadCallback downloadCallback)
    {
        this.downloadCallback = downloadCallback;
    }

    private boolean checkIfFileDownloadCompleted()
    {
        File targetFile = new File(getTargetFile());

        // A target that already has the remote size is treated as finished without downloading;
        // any other length leads to a fresh download.
        return (targetFile.exists() && targetFile.length() == this.fileSize);
    }

    private void renameTempFileToTargetFile()
    {
        File tmp = new File(getTargetTempFile());
        File target = new File(getTargetFile());
        tmp.renameTo(target);
    }

    /**
     * Example: fileSize 1003 with 5 threads gives block 200 and remainder 3, so the ranges are
     * 0-199, 200-399, 400-599, 600-799 and 800-1002, with the remainder added to the last block.
     */
    private void createDownloaders(int threadNum)
    {
        long block = fileSize / threadNum;
        long remainder = fileSize % threadNum;
        blockSize = block;
        String tmp = getTargetTempFile();
        workers = new DownloadWorker[threadNum];
        for(int i = 0; i < workers.length; i++) {
            long start = blockSize * i;
            // end is inclusive, matching the HTTP Range form the workers send.
            long end   = blockSize * (i + 1) - 1;

            if(i == workers.length - 1) {
                end += remainder;
            }

            // Every worker writes into the same temp file, each at its own offsets.
            workers[i]=new DownloadWorker(downloadURL, tmp, start, end);
            workers[i].setName("Download_thread_" + i + "_" + System.currentTimeMillis());
        }

    }

    private void restoreDownloaders()
    {
        DownloadWorker[] tmp = progressSaver.loadWorkers();
        if(tmp != null) {
            workers = tmp;
        }
    }

    private void clearDownloadedFile()
    {
        // getTargetTempFile recreates the file when it is missing, so the file is deleted right
        // after being ensured; createDownloaders then creates it again, empty.
        new File(getTargetTempFile()).delete();
    }

    private void startAllDownloaders()
    {
        LogUtils.d(TAG, "<startAllDownloaders> mState=" + mState);
        // Workers start before the saver that polls them, and mState becomes STATE_STARTED
        // afterwards.
        for(int i = 0; i < workers.length; i++) {
            workers[i].start();
        }
        progressSaver.start();
        mState = STATE_STARTED;
    }

    public int getDownloadedPercentage()
    {
        long downloadedSize = 0;
        for(int i = 0; i < workers.length; i++) {
            downloadedSize += workers[i].getDownloadedSize();
        }

        // Sums the worker counts, e.g. 602 of 1003 bytes gives 60; fileSize must be positive here,
        // since 0 throws ArithmeticException, which ProgressSaver.run turns into onError(-1).
        return (int) (downloadedSize * 100 / fileSize);
    }

    /**
     * One thread that fetches the inclusive range startPosition..endPosition of url and writes it
     * at the same offsets in targetPath; ProgressSaver reads its state from another thread.
     */
    private static class DownloadWorker extends Thread
    {
        private boolean stopRequested;

        private long   startPosition;
        private long     endPosition;
        private long currentPosition;

        private String url;
        private String targetPath;

        private long downloadedSize = 0;
        private int state = 0;

        private InputStream inputStream = null;
        private RandomAccessFile randomAccessFile = null;
        private HttpURLConnection connection = null;

        public DownloadWorker(String url, String targetPath, long startPosition, long endPosition)
        {
            this.url = url;
            this.targetPath = targetPath;
            this.startPosition = startPosition;
            this.endPosition = endPosition;

            this.currentPosition = startPosition;
            this.stopRequested = false;
        }

        /**
         * Snapshot of the range and progress as a JSON object.
         */
        public JsonObject toJsonObject()
        {
            JsonObject json = new JsonObject();
            json.addProperty("url", this.url);
            json.addProperty("target", this.targetPath);
            json.addProperty("startPosition", this.startPosition);
            json.addProperty("endPosition", this.endPosition);
            json.addProperty("currentPosition", this.currentPosition);
            json.addProperty("downloadedSize", this.downloadedSize);
            return json;
        }

        /**
         * Called from run's loop after a stop request: marks a reading worker stopped, drops the
         * connection and sets the interrupt flag; run then returns and its finally block closes
         * the streams.
         */
        public void forceStop()
        {
            LogUtils.d(TAG, "<forceStop> status=" + state);
            //强制关闭线程和链接
            if(this.state == STATE_INITIALIZED) {
                this.state = STATE_STOPPED;
            }
            if(this.connection != null) {
                this.connection.disconnect();
            }
            this.interrupt();
        }

        public long getDownloadedSize()
        {
            return this.downloadedSize;
        }

        public int getStatus()
        {
            return state;
        }

        @Override
        public void run()
        {
            // Reads at most 512 KiB per call.
            final int LEN = 524288;
            byte [] buf = new byte[LEN];
            this.stopRequested = false;

            try {
                connection = (HttpURLConnection) (new URL(url)).openConnection();
                connection.setAllowUserInteraction(true);
                connection.setRequestMethod("GET");
                connection.setReadTimeout(60 * 1000);
                connection.setConnectTimeout(30 * 1000);
                // Asks only for the bytes still missing, e.g. bytes=200-399 for the second block
                // of the 1003-byte example; any answer but 206 Partial Content fails the worker,
                // because a full body would land at the wrong offset.
                connection.setRequestProperty("Range", "bytes=" + currentPosition + "-" + endPosition);
                connection.connect();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    throw new IOException("Range not served, status " + connection.getResponseCode());
                }

                randomAccessFile = new RandomAccessFile(targetPath, "rw");
                // Seeking to the block's offset keeps each worker inside its own part of the
                // shared file.
                randomAccessFile.seek(currentPosition);

                inputStream = connection.getInputStream();
                while(currentPosition <= endPosition) {
                    if(stopRequested) {
                        forceStop();
                        return;
                    }
                    if(state == STATE_STOPPED) {
                        break;
                    }
                    // Marks the worker as reading; checkStatus counts this as running, and
                    // requestStop then relies on the flag instead of an interrupt.
                    state = STATE_INITIALIZED;
                    int len = inputStream.read(buf, 0, LEN);
                    if(len == -1) {
                        // A body shorter than the range fails the worker rather than leaving a gap
                        // in the file.
                        throw new EOFException("Body ended at " + currentPosition);
                    }
                    randomAccessFile.write(buf, 0, len);
                    currentPosition += len;
                    // Counts only bytes inside the range: with endPosition 399, position 300 and a
                    // 150-byte read, position becomes 450 and 150 - 51 + 1 = 100 bytes are added.
                    if(currentPosition > endPosition) {
                        downloadedSize += len - (currentPosition - endPosition) + 1;
                    } else {
                        downloadedSize += len;
                    }
                }

                // A worker that left the loop because it was stopped is not marked finished.
                if (state == STATE_STOPPED) {
                    LogUtils.e(TAG, "Download thread forced stopped: "+downloadedSize+" bytes downloaded.");
                } else {
                    LogUtils.e(TAG, "Download thread completed: "+downloadedSize+" bytes downloaded.");
                    state = STATE_STARTED;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // forceStop disconnects the connection, which makes a blocked read throw
                // SocketException; with a stop requested this counts as a stop instead of the
                // error state -1.
                if(e instanceof SocketException && stopRequested) {
                    this.state = STATE_STOPPED;
                } else {
                    this.state = -1;
                }
                LogUtils.e(TAG, "Download " + url + " from " + startPosition + " to " + endPosition + " failed. Current position is: " + currentPosition);
            } finally {
                // Errors while closing are ignored so every resource gets its close attempt.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (randomAccessFile != null) {
                        randomAccessFile.close();
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                } catch (Exception e) {

                }
            }
        }

        public void requestStop()
        {
            // Both branches mark the worker stopped and set the flag; only a worker that is not
            // reading is also interrupted, so a reading worker exits after its current read
            // returns, which the 60-second read timeout bounds.
            if(this.state == STATE_INITIALIZED) {
                this.state = STATE_STOPPED;
                stopRequested = true;
            } else {
                this.state = STATE_STOPPED;
                stopRequested = true;
                this.interrupt();
            }
        }
    }

    /**
     * Polling thread; as an inner class it uses the outer downloadId, downloadCallback and
     * getDownloadedPercentage, while its own workers reference must be set through setWorkers
     * before start.
     */
    private class ProgressSaver extends Thread
    {
        private String instanceId;

        private DownloadWorker[] workers = null;

        public ProgressSaver(String fileKey, String instanceID)
        {
            super("Download_progress_sync");
            this.instanceId = instanceID;
        }

        private int checkStatus()
        {
            // Returns -1 at the first worker that failed, after reporting onError(-1) and stopping
            // all workers, or that was stopped, with no callback; 1 once every worker is at
            // STATE_STARTED, after rename and onComplete; otherwise 0. Example: states 2, 1, 2
            // give 0.
            boolean allWorkerCompleted = true;
            boolean atLeastOneWorkerRunning = false;

            for(int i = 0; i < this.workers.length; i++) {
                if(this.workers[i].getStatus() == -1) {
                    LogUtils.i(TAG, "STATUS_ERROR  ");
                    handleDownloadFailed(-1);
                    LogUtils.i(TAG, "Fatal error found on start thread[" + workers[i].getId() + "]=" + workers[i].getName());
                    stopAll();
                    return -1;
                }
                if(this.workers[i].getStatus() == STATE_STOPPED) {
                    LogUtils.i(TAG, "STATUS_STOPED  ");
                    return -1;
                }
                if(this.workers[i].getStatus() == STATE_INITIALIZED) {
                    atLeastOneWorkerRunning = true;
                }
                if(this.workers[i].getStatus() != STATE_STARTED) {
                    allWorkerCompleted = false;
                }
            }

            if(allWorkerCompleted) {
                LogUtils.i(TAG, "Download completed.");
                handleDownloadCompleted();
                release();
                return 1;
            }

            if(atLeastOneWorkerRunning) {
                saveProgress();
            }

            return 0;
        }

        private boolean allWorkersStopped()
        {
            // The result is true only when no worker thread is still alive; the local flag is set
            // when a live one is found.
            boolean allStopped = false;

            for(int i = 0; i < this.workers.length; i++) {
                if(this.workers[i].isAlive()) {
                    allStopped = true;
                    break;
                }
            }

            return !allStopped;
        }

        private void saveProgress()
        {
            if(workers == null)
                return;

            Gson writer = new Gson();
            JsonArray workerList = new JsonArray();

            for(DownloadWorker w : this.workers) {
                workerList.add(w.toJsonObject());
            }

            writer.toJson(workerList);
        }

        public DownloadWorker[] loadWorkers()
        {
            DownloadWorker[] workers = null;

            return workers;
        }

        public void setWorkers(DownloadWorker[] workers)
        {
            this.workers = workers;
        }

        public void stopAll()
        {
            // Blocks its caller, polling every 10 ms, until every worker thread has ended; that
            // caller is the saver itself when checkStatus finds an error, or the thread calling
            // stop().
            release();
            if(this.workers == null || this.workers.length == 0) {
                return;
            }
            for(int i = 0; i < this.workers.length; i++) {
                LogUtils.d(TAG, "<stopAll> workers[" + i + "] going forceStop");
                this.workers[i].requestStop();
                // Resetting the count makes the percentage of stopped workers read as zero.
                this.workers[i].downloadedSize = 0;
            }

            // Wait for all the worker threads to stop.
            while(!allWorkersStopped()) {
                try {
                    Thread.sleep(10);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            LogUtils.e(TAG, "All start thread stopped.");
        }

        @Override
        public void run()
        {
            try {
                // Loops while checkStatus returns 0, reporting progress about every 500 ms; a
                // result of 1 or -1 ends the loop and the thread.
                while(checkStatus() == 0) {
                    // The callback is read once per pass, so a change through setDownloadCallback
                    // applies from the next pass.
                    DownloadCallback callback = downloadCallback;
                    int progress = getDownloadedPercentage();
                    if (callback != null) {
                        LogUtils.i(TAG, "DownloadMgr Download progress: " + progress + "% " + downloadId);
                        callback.onProgress(downloadId, progress);
                    }
                    try { Thread.sleep(500); } catch (Exception e) {}
                }
            } catch (Exception e) {
                e.printStackTrace();
                handleDownloadFailed(-1);
                LogUtils.e(TAG, "Sycn start status to disk meet error. NewDownloader id: " + instanceId);
            }
        }

        private void release()
        {
        }
    }


    protected void handleDownloadFailed(int status)
    {
        // Without a callback the failure goes unreported; workers is cleared either way, so
        // getDownloadedPercentage must not run afterwards.
        if (downloadCallback != null) {
            LogUtils.e(TAG, "handleDownloadFailed - " + status);
            downloadCallback.onError(downloadId, status);
        }
        workers = null;
    }

    protected void handleDownloadCompleted()
    {
        // Renaming first means the callback, and DownloadMgr's unzip, find the file under its
        // final name.
        renameTempFileToTargetFile();
        workers = null;

        if (downloadCallback != null) {
            downloadCallback.onComplete(downloadId);
        }
    }

    /**
     * Builds a new snapshot on every call.
     */
    public DownloaderInfo getDownloaderInfo() {
        DownloaderInfo info =new DownloaderInfo();
        info.downloadId = this.downloadId;
        info.url = downloadURL;
        info.dstPath = targetFolder;
        info.fileName = targetFileName;
        info.fileSize = this.fileSize;
        return info;
    }

    public void start(int threadNum)
    {
        // Blocks the calling thread for the size request, then starts the workers and the saver
        // and returns; threadNum must be positive, since createDownloaders divides fileSize by it.
        LogUtils.d(TAG, "<start> threadNum=" + threadNum);
        mState = STATE_INITIALIZING;
        try {
            URL url = new URL(downloadURL);
            URLConnection connection = url.openConnection();
            connection.setReadTimeout(10000);
            connection.setConnectTimeout(10000);
            // This call sends the request; -1 for an unknown length is turned into a failure so
            // blocks are never computed from an unknown size.
            this.fileSize = connection.getContentLengthLong();
            if (this.fileSize < 0) {
                throw new IOException("Unknown content length");
            }
            LogUtils.d(TAG, "<start> totalfilesize = " + this.fileSize);
            // callback raw file size
            if (downloadCallback != null && mState != STATE_STOPPED) {
                downloadCallback.onFileSize(downloadId, this.fileSize);
            }
        } catch (Exception e) {
            e.printStackTrace();
            mState = STATE_STOPPED;
            handleDownloadFailed(-1);
            return;
        }
        // A stop() during the size request ends start here with no callback.
        if(mState == STATE_STOPPED) {
            return;
        }
        // An already complete target is reported on this thread, with no workers or saver created.
        if(checkIfFileDownloadCompleted()) {
            if (downloadCallback != null) {
                downloadCallback.onComplete(downloadId);
            }
            return;
        }

        this.progressSaver = new ProgressSaver(this.downloadURL, instanceID);

        // create or restore workers
        restoreDownloaders();
        // With no restored workers the temp file is discarded and new ranges are computed from
        // fileSize.
        if(this.workers == null) {
            clearDownloadedFile();
            createDownloaders(threadNum);
        }

        mState = STATE_INITIALIZED;
        // The saver must get the workers array before startAllDownloaders starts it.
        this.progressSaver.setWorkers(this.workers);
        startAllDownloaders();
    }

    public void stop()
    {
        // Before start has created the saver this only sets mState, which start checks after its
        // size request; otherwise the saver's next checkStatus sees the stopped workers and ends
        // with no callback.
        LogUtils.d(TAG, "<stop>");
        if(this.progressSaver != null) {
            this.progressSaver.stopAll();
        }

        mState = STATE_STOPPED;
    }
}
