/*
 * Copies one entry's bytes into a file named by the entry's path under dirPath, reporting each
 * chunk's length to the callback so a caller can add up unzip progress. Errors are logged, not
 * thrown, so run always returns normally; one task handles one entry and counts the shared latch
 * down once.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Writes one zip entry below dirPath, reporting each chunk's size. The latch counts down however
 * the task ends, directories included, so the unzip waiting on it always returns.
 */
public class UnzipTask implements Runnable {
    private static final String TAG = UnzipTask.class.getSimpleName();

    private final CountDownLatch latch;
    private final ZipFile zipFile;
    private final ZipEntry zipEntry;
    private final String dirPath;
    private final ZipUtils.UnzipCallBack callBack;

    public UnzipTask(CountDownLatch latch, ZipFile zipFile, ZipEntry zipEntry, String dirPath,
                     ZipUtils.UnzipCallBack callBack) {
        this.latch = latch;
        this.zipFile = zipFile;
        this.zipEntry = zipEntry;
        this.dirPath = dirPath;
        this.callBack = callBack;
    }

    @Override
    public void run() {
        try {
            if (!zipEntry.isDirectory()) {
                // The entry name is joined to dirPath as it is, and nothing here creates parent
                // directories, so they must exist before this runs.
                File file = new File(dirPath + File.separator + zipEntry.getName());
                // try-with-resources closes both streams even when a read or write throws.
                try (InputStream in = zipFile.getInputStream(zipEntry);
                     OutputStream out = new FileOutputStream(file)) {
                    // An 8192-byte buffer, so each progress call reports at most 8192 bytes.
                    byte[] buffer = new byte[8192];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                        // Reports this chunk's byte count after its write, not a running total.
                        callBack.onUnzipped(len);
                    }
                }
            }
        } catch (IOException e) {
            // The callback hears of no failure; the entry simply adds fewer bytes to the progress.
            LogUtils.e(TAG, "unzip " + zipEntry.getName() + " failed: " + e);
        } finally {
            latch.countDown();
        }
    }
}
