package com.dravaren.vtbrsdk.utils;

import java.io.File;

public class StorageUtils {
    /**
     * The most the downloaded books may take, in megabytes.
     */
    public static float cacheSize = 500f;

    /**
     * True when the directory holds more than cacheSize megabytes.
     */
    public static boolean isOverCacheSize(String dirPath) {
        return sizeOf(new File(dirPath)) > cacheSize * 1024 * 1024;
    }

    private static long sizeOf(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += sizeOf(child);
        }
        return size;
    }
}
