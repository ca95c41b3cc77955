package com.dravaren.vtbrsdk.audio.base;

/**
 * The audio of a page (type 2) or a finger-reading frame (type 3): background music, voice and
 * effects, played together. Its priority is checked against the voice playing now.
 */
public class PageAudio {
    public int type;
    public int priority;
    public AudioItem[] bgmItems;
    public AudioItem[] voiceItems;
    public AudioItem[] effectItems;
}
