/*
 * Captures uncaught exceptions process-wide and writes each one to a timestamped trace file on
 * external storage, then passes it on to the handler that was installed before. init must run
 * first: it installs this handler, records the previous one, and caches package info for the
 * device header. When a crash arrives, saveCrashLog writes the time, the header from
 * writeDeviceInfo and the stack trace to the file. After that, control goes to the previous
 * handler, or the process is killed if there was none.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import com.dravaren.basesdk.common.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * UncaughtException handler
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = CrashHandler.class.getSimpleName();
    /**
     * Crash traces go to their own directory, beside the rolling log directory under the same base
     * path.
     */
    private static final String CRASH_DIR = Environment.getExternalStorageDirectory().getPath() + "/dravaren/crash-log/";

    /**
     * Receives every crash after the trace file is written, so the platform's usual crash handling
     * still happens.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    /**
     * Null until init succeeds; writeDeviceInfo then writes no header.
     */
    private PackageInfo packageInfo;

    private static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

    private CrashHandler() {
    }

    /**
     * Lazy holder: the instance is created on first call, and JVM class initialization makes that
     * creation thread-safe.
     */
    static CrashHandler getInstance() {
        return CrashHandlerHolder.instance;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        // The file is written first because both branches below can end the process.
        saveCrashLog(e);
        e.printStackTrace();

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(t, e);
        } else {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    void init(Context context) {
        // Read before setting, otherwise the saved handler would be this object and delegation
        // would call back into itself.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void saveCrashLog(Throwable e) {

        // Without mounted external storage the crash is not saved, but delegation below still
        // runs.
        if (!android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            LogUtils.i(TAG, "sdcard unmounted");
            return;
        }

        File dir = new File(CRASH_DIR);
        if (!dir.exists()) {
            // The mkdirs result is ignored; if the directory is missing, the FileWriter below
            // throws and the IOException is caught.
            dir.mkdirs();
        }

        long current = System.currentTimeMillis();
        String time = FILE_TIME_FORMAT.format(new Date(current));
        // The name has one-second resolution, in the form crash_yyyy-MM-dd_HH-mm-ss.trace.
        String fileName = "crash_" + time + ".trace";
        File file = new File(CRASH_DIR, fileName);

        try {
            // FileWriter is opened without append, so an existing file with the same name is
            // replaced. The layout is time line, header, blank line, stack trace.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));
            pw.println(time);
            writeDeviceInfo(pw);
            pw.println();
            e.printStackTrace(pw);
            pw.close();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    private void writeDeviceInfo(PrintWriter pw) {
        // With no package info the whole header is skipped, including the build fields.
        if (packageInfo == null)
            return;

        pw.print("App Version: ");
        pw.print(packageInfo.versionName);
        pw.print('_');
        // Version name and code are joined by an underscore, e.g. name "1.2" and code 12 give
        // "1.2_12".
        pw.println(packageInfo.versionCode);

        // Android version
        pw.print("OS Version: ");
        pw.print(Build.VERSION.RELEASE);
        pw.print("_");
        pw.println(Build.VERSION.SDK_INT);

        // Vendor
        pw.print("Vendor: ");
        pw.println(Build.MANUFACTURER);

        // Model
        pw.print("Model: ");
        pw.println(Build.MODEL);

        // CPU ABI
        pw.print("CPU ABI: ");
        pw.println(Build.CPU_ABI);
    }

    private static class CrashHandlerHolder {
        private static final CrashHandler instance = new CrashHandler();
    }
}
