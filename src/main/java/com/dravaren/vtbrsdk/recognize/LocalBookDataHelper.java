/*
 * Static helpers that read a book's downloaded audio and finger configs from JSON files with Gson,
 * and use their timestamps to decide whether the book's resources need fetching again. It also
 * defines a fixed sound-effect item referring to a bundled cover-effect file.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class LocalBookDataHelper {
    public static final AudioItem SYS_BR_EF_COVER = new AudioItem.Builder()
            .setUrl("sys_br_ef_cover.mp3")
            .setType(AudioItem.TYPE_EFFECT)
            .build();

    /**
     * Decides whether to update by comparing timestamps. Online 200 against local 150 gives true;
     * equal values give false. The audio config is checked first, and the finger config only when
     * the audio config cannot be loaded. It returns true when there is no book path or neither
     * config loads, and false in play mode 2.
     */
    public static boolean checkBookAudioResUpdatable(Context context, int bookId, long onlineTimestamp) {
        int playMode = PlayMode.getPlayMode();
        if(playMode == 2)
            return false;
        String bookPath = PathUtils.getBookFilesPath(context, bookId);
        if(bookPath != null) {
            File file = new File(bookPath, "unzip.txt");
            // The unzip.txt marker shows the package was fully unpacked; without it the resources
            // must be fetched again.
            if (!file.exists()) // 压缩包没有解压成功，更新
                return true;
            BookAudioBean bookAudioBean = loadBookAudioJson(context, bookId);
            if (bookAudioBean != null)
                return onlineTimestamp > bookAudioBean.getTimestamp();

            BookFingerData bookFingerData = loadBookFingerJson(context, bookId);
            if (bookFingerData != null)
                return onlineTimestamp > bookFingerData.getTimestamp();
        }

        return true;
    }

    @Nullable
    public static BookAudioBean loadBookAudioJson(Context context, int bookId) {
        String filePath = PathUtils.getBookAudioConfigPath(context, bookId);
        if (filePath == null)
            return null;
        File file = new File(filePath);
        BookAudioBean bookAudioBean = null;
        try (JsonReader reader =
                     new JsonReader(
                             new FileReader(file))) {
            Gson gson = new Gson();
            bookAudioBean = gson.fromJson(reader, BookAudioBean.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bookAudioBean;
    }

    @Nullable
    public static BookFingerData loadBookFingerJson(Context context, int bookId) {
        String filePath = PathUtils.getFingerAudioConfigPath(context, bookId);
        if (filePath == null)
            return null;
        File file = new File(filePath);
        BookFingerData bookFingerData = null;
        try (JsonReader reader =
                     new JsonReader(
                             new FileReader(file))) {
            Gson gson = new Gson();
            bookFingerData = gson.fromJson(reader, BookFingerData.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bookFingerData;
    }
}
