/*
 * Extracts a zip archive into a directory, either by streaming it on the calling thread or by
 * handing entries to a small thread pool. Both paths check each entry name against the target
 * directory before writing, and both report progress as a percentage of the summed uncompressed
 * entry sizes. The pooled path keeps its state in instance fields. The public method resets the
 * counters, creates directories and collects entries. The private overload then submits one task
 * per entry and waits on a latch, while tasks report written bytes through UnzipCallBack, which
 * adds them to sumsize under a static lock.
 */
package com.dravaren.vtbrsdk.download;

import com.dravaren.vtbrsdk.download.listener.ZipProgressCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

public class ZipUtils {

    private static final String TAG = ZipUtils.class.getSimpleName();

    public static int threadCount = 0;

    /**
     * Static, so progress updates from every ZipUtils instance are serialized on this one lock,
     * not only those of a single extraction.
     */
    static Lock lock = new ReentrantLock();

    /**
     * Created fresh for each pooled extraction, with one count per collected entry, directory
     * entries included.
     */
    private CountDownLatch latch;
    //获取要解压缩的文件
    private List<ZipEntry> entries = new ArrayList<ZipEntry>();
    //总解压大小
    private long totalsize = 0;
    //已解压大小
    private long sumsize = 0;
    public int fileCounts = 0;

    private boolean listen = true;

    private int num = 0;

    /**
     * Sums the uncompressed sizes recorded for each entry. If the archive cannot be read, the
     * error is thrown to the caller.
     */
    public static long getZipTrueSize(String srcFile) throws IOException {
        long size = 0;
        try (ZipFile zf = new ZipFile(srcFile)) {
            for (Enumeration entries = zf.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());
                size += entry.getSize();
            }
        }
        return size;
    }

    /**
     * 单线程解压
     *
     * @param srcFile 文件
     * @param dirPath 目录
     */
    public static void unzipSingleThread(String srcFile, String dirPath, ZipProgressCallback zipProgressCallback) throws IOException {
        // The total for the percentage comes from a separate pass over the archive's central
        // directory before streaming starts.
        long sumZipLength = getZipTrueSize(srcFile);

        FileInputStream fileIn = null;
        ZipInputStream zipIn = null;
        FileOutputStream fout = null;

        try {

            fileIn = new FileInputStream(srcFile);
            zipIn = new ZipInputStream(fileIn);
            ZipEntry entry = null;
            byte[] buffer = new byte[1024];
            long currentProgress = 0;
            while ((entry = zipIn.getNextEntry()) != null) {
                String entryName = entry.getName();
                // Throws before any file or directory for this entry is created, leaving earlier
                // entries already written.
                checkEntryName(dirPath, entryName);
                if (entry.isDirectory()) {
                    // 是目录(文件夹)
                    entryName = entryName.substring(0, entryName.length() - 1);
                    File folder = new File(dirPath + File.separator + entryName);
                    folder.mkdirs();
                } else {
                    // 是文件
                    File f = new File(dirPath + File.separator + entryName);
                    // createNewFile does not create parents, so a file entry needs its parent
                    // directory to exist already, for example from an earlier directory entry.
                    f.createNewFile();
                    fout = new FileOutputStream(f);
                    int len = 0;
                    while ((len = zipIn.read(buffer)) != -1) {
                        currentProgress += len;
                        // Cumulative across all files. For example, 512 bytes written out of a
                        // 2048-byte total gives (512 * 100) / 2048 = 25.
                        int progress = (int) ((currentProgress * 100) / sumZipLength);
                        if (zipProgressCallback != null) {
                            zipProgressCallback.progressUpdate(progress);
                        }
                        fout.write(buffer, 0, len);
                        fout.flush();
                    }
                    fout.close();
                }
            }
        } catch (ZipException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } finally {
            // Close errors are swallowed so they cannot replace an exception already thrown from
            // the try block.
            try {
                if (fileIn != null) {
                    fileIn.close();
                }
                if (zipIn != null) {
                    zipIn.close();
                }
                if (fout != null) {
                    fout.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * The first pass validates every entry and creates every directory before any extraction task
     * starts, so the workers only write files. One bad entry name closes the archive and aborts
     * before anything is extracted. The call blocks until all entry tasks have counted down, and
     * throws if any entry was not written in full.
     */
    public void unzipMultiThread(String srcFile, String dirPath, final ZipProgressCallback zipProgressCallback) throws IOException {
        entries.clear();
        num = 0;
        totalsize = 0;
        sumsize = 0;
        File pathFile = new File(dirPath);
        if (!pathFile.exists()) {
            pathFile.mkdirs();
        }
        // Kept open across the pool run, since the tasks read their entries from it. It is closed
        // at 300 on a bad name, or after the latch in the private overload.
        ZipFile zipFile = new ZipFile(srcFile);
        for (Enumeration entries = zipFile.entries(); entries.hasMoreElements(); ) {
            ZipEntry entry = ((ZipEntry) entries.nextElement());
            try {
                checkEntryName(dirPath, entry.getName());
            } catch (IOException e) {
                zipFile.close();
                throw e;
            }
            totalsize += entry.getSize();
            if (entry.isDirectory()) {
                //没有父子文件夹的情况
                String listpath = entry.getName().substring(0, entry.getName().length() - 1);
                String dir = dirPath + File.separator + listpath;
                File directory = new File(dir);
                directory.mkdir();
            }
            //有父子文件夹的情况
            if (entry.getName().length() > 0) {
                String path = entry.getName();
                String[] dirs = path.split("/");
                String temppath = "";
                for (int i = 0; i < dirs.length; i++) {
                    if (i != dirs.length - 1) {
                        temppath = temppath + dirs[i] + "/";
                        File directory = new File(dirPath + File.separator + temppath);
                        if (!directory.exists()) {
                            directory.mkdir();
                        }
                    } else {
                        break;
                    }
                }
            }
            this.entries.add(entry);
        }
        latch = new CountDownLatch(entries.size());
        unzipMultiThread(zipFile, dirPath, zipProgressCallback);
        // A task that failed has written fewer bytes than its entry holds.
        if (sumsize != totalsize) {
            throw new ZipException("Unzipped " + sumsize + " of " + totalsize + " bytes");
        }
    }

    private void unzipMultiThread(ZipFile zipFile, String dirPath, final ZipProgressCallback zipProgressCallback) {
        ThreadPoolExecutor threadPoolExecutor;
        // 创建基本的队列信息对象
        BlockingQueue<Runnable> workQueue = new ArrayBlockingQueue<Runnable>(3);
        // Two workers and a queue of three. Once both workers are busy and the queue is full,
        // CallerRunsPolicy runs the task on the submitting thread, which slows submission and
        // extracts some entries on the caller.
        threadPoolExecutor = new ThreadPoolExecutor(2, 2, 1,
                TimeUnit.HOURS, workQueue, new ThreadPoolExecutor.CallerRunsPolicy());
        for (int i = 0; i < entries.size(); i++) {
            ZipEntry zipEntry = entries.get(i);
            try {
                UnzipTask unzipTaskRunnable = new UnzipTask(latch, zipFile, zipEntry, dirPath, new UnzipCallBack() {
                    @Override
                    public void onUnzipped(long size) {
                        // sumsize and the percentage are updated together under the lock, so
                        // reported progress follows the byte count. For example, 300 of 1200 bytes
                        // reports 25.
                        lock.lock();
                        sumsize += size;
                        if (zipProgressCallback != null) {
                            int progress = (int) (sumsize * 100 / totalsize);
                            zipProgressCallback.progressUpdate(progress);
                        }
                        lock.unlock();
                    }
                });
                threadPoolExecutor.execute(unzipTaskRunnable);
            } catch (Exception e) {
                e.printStackTrace();
                listen = false;
            }
        }
        // Stops new submissions only; tasks already queued still run to completion.
        threadPoolExecutor.shutdown();
        try {
            latch.await();
            LogUtils.e(TAG, "解压完成");
            Thread.sleep(200);
            zipFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void checkEntryName(String dirPath, String entryName) throws IOException {
        // Canonical paths resolve ".." and symbolic links, so the comparison is made on real
        // locations.
        String base = new File(dirPath + File.separator).getCanonicalPath();
        String target = new File(dirPath + File.separator + entryName).getCanonicalPath();
        // The trailing separator stops a sibling from matching. With dirPath "/data/out", the
        // target "/data/outside/x" does not start with "/data/out/" and is rejected, and the entry
        // "../x" resolves to "/data/x" and is rejected too.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!target.equals(base) && !target.startsWith(prefix)) {
            throw new ZipException("Entry outside target dir: " + entryName);
        }
    }

    public interface UnzipCallBack {
        /**
         * Receives the number of bytes one task wrote for its entry.
         */
        void onUnzipped(long size);
    }
}
