package com.dravaren.vtbrsdk.utils;

import android.content.Context;

import androidx.annotation.Nullable;

import java.io.File;

/**
 * Where books live. A book's zip holds its directory, named by the book id, which holds the page
 * audio JSON (audio.json), the finger-reading JSON (finger.json) and the audio files they name.
 * Zips are downloaded to the download directory and unzipped into the app files directory.
 */
public class PathUtils {
    private static final String BOOK_AUDIO_CONFIG = "audio.json";
    private static final String FINGER_AUDIO_CONFIG = "finger.json";

    @Nullable
    private static String sAppFilesPath;

    public static void customizeAppFilesPath(String path) {
        sAppFilesPath = path;
    }

    public static String getAppFilesDirPath(Context context) {
        return sAppFilesPath != null ? sAppFilesPath : new File(context.getFilesDir(), "vtbr_books").getPath();
    }

    public static String getDownloadDirPath(Context context) {
        return new File(context.getCacheDir(), "vtbr_download").getPath();
    }

    /**
     * Null when the book has no directory yet.
     */
    @Nullable
    public static String getBookFilesPath(Context context, int bookId) {
        File dir = new File(getAppFilesDirPath(context), String.valueOf(bookId));
        return dir.isDirectory() ? dir.getPath() : null;
    }

    @Nullable
    public static String getBookAudioConfigPath(Context context, int bookId) {
        String bookPath = getBookFilesPath(context, bookId);
        return bookPath != null ? new File(bookPath, BOOK_AUDIO_CONFIG).getPath() : null;
    }

    @Nullable
    public static String getFingerAudioConfigPath(Context context, int bookId) {
        String bookPath = getBookFilesPath(context, bookId);
        return bookPath != null ? new File(bookPath, FINGER_AUDIO_CONFIG).getPath() : null;
    }
}
