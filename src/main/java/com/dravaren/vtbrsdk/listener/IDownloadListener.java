package com.dravaren.vtbrsdk.listener;

/**
 * The download of a book's resources, in the order the calls come: prepare, start, downloading
 * (repeated), end, unzip start, unzip complete; a failure ends the run with onDownloadFail or
 * onUnzipError. isForeground tells whether the book is the one being read. Calls come on the
 * download's own threads.
 */
public interface IDownloadListener {
    void onDownloadPrepare(int bookId, boolean isForeground);

    void onDownloadStart(int bookId, boolean isForeground);

    void onDownloading(int bookId, int progress, boolean isForeground);

    void onDownloadEnd(int bookId, boolean isForeground);

    void onDownloadFail(int bookId, boolean isForeground);

    void onUnzipStart(int bookId, boolean isForeground);

    boolean onUnzipComplete(int bookId, boolean isForeground);

    void onUnzipError(int bookId, String message, boolean isForeground);
}
