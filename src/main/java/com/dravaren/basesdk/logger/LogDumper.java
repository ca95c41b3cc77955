/*
 * Persists log records to text files under external storage, writing them on one background
 * HandlerThread. start trims old files, creates the writer thread, loads package info and opens
 * the current file; start must run before writeLog, which drops records until then. writeLog posts
 * each record to the thread, where rotateLogIfFull may switch to a new file by size before the
 * record is appended. The current file name comes from a rotation timestamp kept in
 * LogRotatePrefs, so a restart within 24 hours appends to the same file. stop discards pending
 * records and closes the writer.
 */
package com.dravaren.basesdk.logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.internal.LogRotatePrefs;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.common.utils.IOUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

class LogDumper {

    /**
     * Rolling log files live here; BASE_DIR, their parent, is what getBaseDir returns.
     */
    private final static String LOG_DIR = Environment.getExternalStorageDirectory().getPath() + "/dravaren/log";
    private final static String BASE_DIR = Environment.getExternalStorageDirectory().getPath() + "/dravaren";
    @SuppressLint("SimpleDateFormat")
    private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
    @SuppressLint("SimpleDateFormat")
    private final SimpleDateFormat fileNameFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private FileWriter writer = null;
    private LogWriterThread writerThread = null;
    private PackageInfo packageInfo = null;
    /**
     * Set when a new file is needed; openLogFile clears it once the header is written.
     */
    private boolean needsHeader = false;
    private File logFile = null;
    private Context appContext = null;

    private LogDumper() {
    }

    /**
     * Returns the timestamp that names the current file. Example: stored 1,000 and now 86,401,001
     * gives a delta of 86,400,001, which exceeds 86,400,000, so now is saved and returned. A delta
     * of exactly 86,400,000 keeps the old time.
     */
    private long updateRotateTime(Context context) {
        long rotateTime = LogRotatePrefs.getLogRotateTime(context);
        long currentTime = System.currentTimeMillis();
        long deltaTime = currentTime - rotateTime;
        // 每24小时切换一次日志文件
        if (86400000L < deltaTime) {
            LogRotatePrefs.saveLogRotateTime(context, currentTime);
            needsHeader = true;
            return currentTime;
        }
        return rotateTime;
    }

    private void trimOldLogs() {
        String logDir = LOG_DIR;
        // A null list leaves everything in place.
        List<File> files = FileUtils.sortByTimeDescend(logDir);
        if (files == null) {
            return;
        }
        int fileSize = files.size();
        // Entries from index 3 on are deleted, in the order the list returns them. With 5 files,
        // indexes 3 and 4 go.
        if (3 < fileSize) {  // 仅保留3个旧日志
            for (int i = 3; i < fileSize; ++i) {
                files.get(i).delete();
            }
        }
    }

    static LogDumper getInstance() {
        return LogDumperHolder.instance;
    }

    private void openLogFile() {
        // Within 24 hours this recomputes the previous name, so the existing file is reopened and
        // no header is added unless the file is missing.
        Date date = new Date(updateRotateTime(appContext));
        String logFileName = String.format("%s.log", fileNameFormat.format(date));
        logFile = new File(LOG_DIR, logFileName);
        if (!logFile.exists()) {
            needsHeader = true;
            FileUtils.createFile(logFile.getPath());
        }

        try {
            // Append mode keeps earlier content. If opening fails, writer stays null and
            // writeRecord silently skips records.
            writer = new FileWriter(logFile, true);
            if (needsHeader) {
                needsHeader = false;
                writeHeader(writer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void rotateLogIfFull() {
        // 3145728 bytes is 3 × 1024 × 1024. The check runs on the writer thread before each
        // record, so no other thread closes or swaps the writer while records are written.
        long fileSize = logFile.length();
        // log is full, roteate it(3M)
        if (3145728L <= fileSize) {
            // The old writer is nulled before reopening, so a failed open leaves no closed stream
            // in use.
            IOUtils.close(writer);
            writer = null;

            long currentTime = System.currentTimeMillis();
            // Saving the time makes a restart reopen this new file instead of the full one.
            LogRotatePrefs.saveLogRotateTime(appContext, currentTime);
            String logFileName = String.format("%s.log", fileNameFormat.format(new Date(currentTime)));
            logFile = new File(LOG_DIR, logFileName);
            if (!logFile.exists()) {
                FileUtils.createFile(logFile.getPath());
            }
            try {
                writer = new FileWriter(logFile, true);
                // A rotated file always starts with a header; needsHeader is not consulted here.
                writeHeader(writer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * On failure packageInfo stays null, and every header is then skipped.
     */
    private void loadPackageInfo(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 启动Logger
     *
     * @param context
     */
    void start(Context context) {
        trimOldLogs();

        // writeLog accepts records only while this thread exists, so records logged before start
        // or after stop are dropped.
        writerThread = new LogWriterThread();
        // Must be set before openLogFile, which reads it through updateRotateTime.
        appContext = context;

        loadPackageInfo(context);
        openLogFile();
    }

    /**
     * 停止Logger
     */
    void stop() {
        // Pending records are removed before quitting, so records not yet written are lost; a
        // record already running finishes.
        writerThread.shutdown();
        writerThread = null;
        if (writer != null) {
            // The field keeps the closed writer; a later start opens a fresh one.
            IOUtils.close(writer);
        }
    }

    /**
     * 写入日志
     *
     * @param appID
     * @param threadID
     * @param tag
     * @param message
     * @param level
     * @param throwable
     */
    void writeLog(String appID, int threadID, String tag, String message, String level, Throwable throwable) {
        if (writerThread != null) {
            // Only posts the record and returns, so the caller never waits for file I/O.
            writerThread.enqueue(appID, threadID, tag, message, level, throwable);
        }
    }

    /**
     * 得到日志存储根路径
     *
     * @return
     */
    String getBaseDir() {
        return BASE_DIR;
    }

    /**
     * 写入Header
     *
     * @param writer
     */
    private void writeHeader(FileWriter writer) {
        // A local copy guards against the field changing during the writes below.
        PackageInfo packageInfo = this.packageInfo;
        if (packageInfo == null)
            return;
        try {
            // Lines end in CRLF like the records, and the trailing blank line separates the header
            // from them.
            writer.write(String.format("App Version: %s_%s\r\n", packageInfo.versionName, packageInfo.versionCode));
            writer.write(String.format("Sdk Version: %s\r\n", VTBaseSDKManager.SDK_VERSION));
            writer.write(String.format("OS Version: %s_%s\r\n", Build.VERSION.RELEASE, Build.VERSION.SDK_INT));
            writer.write(String.format("Vendor: %s\r\n", Build.MANUFACTURER));
            writer.write(String.format("Model: %s\r\n", Build.MODEL));
            writer.write(String.format("CPU ABI: %s\r\n\r\n", Build.CPU_ABI));
        } catch (IOException e) {
            // ignore exception when writing header
        }
    }

    private static class LogDumperHolder {
        private static final LogDumper instance = new LogDumper();
    }

    private class LogWriterThread extends HandlerThread {
        private Handler handler;

        public LogWriterThread() {
            super("LogDumperThread");
            // The thread is started before getLooper, which waits until the looper exists; the
            // Handler then posts to this thread.
            this.start();
            handler = new Handler(this.getLooper());
        }

        private void writeRecord(int threadID, String appID, String level, String tag, String message) {

            Date date = new Date();
            String formattedTS = TIME_FORMAT.format(date);

            try {
                // Produces "time pid-tid/appID: level/tag message", e.g. "… 1234-5678/app: D/Net
                // load(Line:42) done".
                String log = String.format("%s %d-%d/%s: %s/%s %s", formattedTS, android.os.Process.myPid(),
                        threadID, appID, level, tag, message);
                if (writer != null) {
                    writer.write(log);
                    writer.write("\r\n");
                    // Each record is flushed so the file stays current if the process dies.
                    writer.flush();
                }
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(LogDumper.class.getSimpleName(), "msg:" + e.getMessage());
            }
        }

        void shutdown() {
            // Clears the queue first, so quitSafely finds nothing pending to deliver.
            handler.removeCallbacksAndMessages(null);
            this.quitSafely();
        }

        void enqueue(final String appID, final int threadID, final String tag, final String message,
                     final String level, final Throwable throwable) {
            // All writes run on this single thread in the order they were enqueued. A throwable's
            // stack trace follows its message.
            handler.post(() -> {
                // The size check runs before every record, so a file exceeds 3 MB by at most one
                // record.
                rotateLogIfFull();
                writeRecord(threadID, appID, level, tag,
                        throwable == null ? message : message + "\r\n" + Log.getStackTraceString(throwable));
            });
        }
    }

}
