/*
 * Stand-in for ZlwAudioRecorder's RecordResultListener (JitPack only; no registry here serves it): receives the
 * written file when a recording stops.
 */
package com.zlw.main.recorderlib.recorder.listener;

import java.io.File;

public interface RecordResultListener {
    void onResult(File result);
}
