package com.dravaren.vtbrsdk.audio.base;

public interface IPlayerListener {
    void onPrepared(String url);

    /**
     * @param timeMs how long the item played
     */
    void onComplete(String url, int timeMs);

    void onError(String url, int code, String msg);
}
