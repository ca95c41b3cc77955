/*
 * Stand-in for ZlwAudioRecorder's RecordConfig (JitPack only; no registry here serves it): sample rate and PCM
 * encoding of a (mono) recording, and the format names.
 */
package com.zlw.main.recorderlib.recorder;

import android.media.AudioFormat;

public class RecordConfig {
    private int sampleRate = 16000;
    private int encodingConfig = AudioFormat.ENCODING_PCM_16BIT;

    public int getSampleRate() {
        return sampleRate;
    }

    public RecordConfig setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public int getEncodingConfig() {
        return encodingConfig;
    }

    public RecordConfig setEncodingConfig(int encodingConfig) {
        this.encodingConfig = encodingConfig;
        return this;
    }

    /**
     * No MP3 encoder is at hand here: the recorder writes every format as a PCM WAV file, which MediaPlayer plays.
     */
    public enum RecordFormat {
        MP3
    }
}
