package com.dravaren.basesdk.common.utils;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FileUtils {
    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static void deleteDir(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child);
            }
        }
        file.delete();
    }

    /**
     * The entries of a directory, oldest first; null when it is not a directory.
     */
    @Nullable
    public static List<File> sortByTimeAscend(String dirPath) {
        File[] files = new File(dirPath).listFiles();
        if (files == null) {
            return null;
        }
        List<File> list = new ArrayList<>(Arrays.asList(files));
        Collections.sort(list, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        return list;
    }

    /**
     * The entries of a directory, newest first; null when it is not a directory.
     */
    @Nullable
    public static List<File> sortByTimeDescend(String dirPath) {
        List<File> list = sortByTimeAscend(dirPath);
        if (list != null) {
            Collections.reverse(list);
        }
        return list;
    }

    /**
     * Creates the file and its missing parent directories; an existing file is kept.
     */
    public static void createFile(String filePath) {
        File file = new File(filePath);
        createDir(file.getParent());
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void createDir(String dirPath) {
        new File(dirPath).mkdirs();
    }
}
