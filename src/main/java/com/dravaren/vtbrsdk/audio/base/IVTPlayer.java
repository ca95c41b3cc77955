package com.dravaren.vtbrsdk.audio.base;

import android.content.Context;

/**
 * One audio player: plays one item at a time.
 */
public interface IVTPlayer {
    void init(Context context);

    void playAudio(AudioItem item);

    void pauseAudio();

    void resumeAudio();

    void stopAudio();

    boolean isPlaying();

    void setListener(IPlayerListener listener);

    void release();
}
