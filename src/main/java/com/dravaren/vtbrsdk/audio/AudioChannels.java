/*
 * Holds four independent channels, one each for voice, background music, effects and view click
 * sounds, each with its own player, and forwards each per-type play call to the matching channel.
 * Only the voice channel gets the inner listener, so only voice starts, completions and errors
 * reach the controller.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

class AudioChannels implements IAudioBase {
    private AudioChannel voiceChannel;
    private AudioChannel bgmChannel;
    private AudioChannel effectChannel;
    private AudioChannel viewClickChannel;

    AudioChannels() {
        voiceChannel = new AudioChannel("voice");
        bgmChannel = new AudioChannel("bgm");
        effectChannel = new AudioChannel("effect");
        viewClickChannel = new AudioChannel("viewClick");
    }

    void setInnerListener(IInnerAudioListener innerListener) {
        voiceChannel.setListener(innerListener);
    }

    void playEffects(AudioItem[] audios) {
        effectChannel.play(audios);
    }

    void playViewClick(AudioItem[] audios) {
        viewClickChannel.play(audios);
    }

    void playVoice(AudioItem[] audios) {
        voiceChannel.play(audios);
    }

    /**
     * The bulk resume, stop and pause calls reach only bgm, voice and effect; the view click
     * channel is left as it is.
     */
    void resumeAll() {
        bgmChannel.resume();
        voiceChannel.resume();
        effectChannel.resume();
    }

    void stopAll() {
        bgmChannel.stop();
        voiceChannel.stop();
        effectChannel.stop();
    }

    @Override
    public void init(Context context) {
        voiceChannel.init(context);
        bgmChannel.init(context);
        effectChannel.init(context);
        viewClickChannel.init(context);
    }

    @Override
    public void release() {
        stopAll();
        setInnerListener(null);
        voiceChannel.release();
        bgmChannel.release();
        effectChannel.release();
        viewClickChannel.release();
    }

    void playBgm(AudioItem[] audios) {
        bgmChannel.play(audios);
    }

    /**
     * Background music is not considered: returns true when neither voice nor effect is playing or
     * waiting on a delay.
     */
    boolean isSilentExceptBgm() {
        // TODO: check isBgmActive ?
        return !(voiceChannel.isActive() || effectChannel.isActive());
    }

    boolean isVoicePlaying() {
        if (voiceChannel != null) {
            return voiceChannel.isActive();
        }
        return false;
    }

    void pauseAll() {
        bgmChannel.pause();
        voiceChannel.pause();
        effectChannel.pause();
    }

    int getVoicePriority() {
        return voiceChannel.getPriority();
    }
}
