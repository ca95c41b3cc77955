package com.dravaren.vtbrsdk.audio;

/**
 * Events of a channel's audio, with the id of the item played.
 */
interface IInnerAudioListener {
    void onPrepared(String url, int audioId);

    void onComplete(String url, int audioId);

    void onError(String url, int audioId, int errorCode, String errorMsg);
}
