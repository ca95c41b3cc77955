/*
 * Result of looking up a track at the third-party audio provider: the entity, or a failure code
 * and message.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

public interface HimalayaAudioCallback {
    void onGetAudioSuccess(HimalayaAudioEntity entity);

    void onGetAudioFail(int code, String msg);
}
