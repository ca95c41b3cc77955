package com.dravaren.vtbrsdk.listener;

/**
 * Start and end of the voice channel's audio, on the main thread. voiceType is 1 for system
 * prompts, 2 for page reading and 3 for finger reading; audioId is the item's id (the page or
 * frame id).
 */
public interface IAudioStateListener {
    void onAudioStart(int voiceType, int audioId);

    void onAudioComplete(int voiceType, int audioId);
}
