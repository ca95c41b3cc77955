package com.dravaren.vtbrsdk.audio.himalaya;

/**
 * A track at the third-party audio provider.
 */
public class HimalayaAudioEntity {
    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }
}
