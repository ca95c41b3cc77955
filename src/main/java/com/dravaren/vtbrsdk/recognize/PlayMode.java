package com.dravaren.vtbrsdk.recognize;

/**
 * How book audio is played: 1 from the files of a downloaded book, 2 online from the URLs in the
 * recognition result. This SDK plays downloaded books; nothing switches the mode.
 */
public class PlayMode {
    public static int getPlayMode() {
        return 1;
    }
}
