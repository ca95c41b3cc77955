/*
 * Routes audio requests to the channels by item type and gates voice playback by priority. Page
 * audio stops the channels and then starts its bgm, voice and effect batches together, while
 * system audio sends single items to their channel, replacing that channel's current batch. Voice
 * channel callbacks arrive in InnerAudioListener. It tags them with the current voice type,
 * reports the start and end of page reading to the behavior tracker, and posts them to the
 * registered state listeners on the main thread. The last reading page is kept so it can be
 * replayed.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaService;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.ArrayList;

/**
 * Process-wide front for the four audio channels. Every play, pause and query is a no-op until
 * init() and again after release(), because mAudioChannels is null then.
 */
public class VTAudioCtrl implements IAudioBase {
    private static final String TAG = "VTAudioCtrl";
    /**
     * Voice types passed as the type argument of state listener callbacks, set from playSysAudio
     * or from a page audio's type.
     */
    public static final int TYPE_SYS_AUDIO = 1;
    public static final int TYPE_PAGE_READING_AUDIO = 2;
    public static final int TYPE_PAGE_FINGER_AUDIO = 3;
    @Nullable
    private PageAudio mCurrentPageAudio;
    private Handler mMainUiHandler;
    private InnerAudioListener mAudioInnerListener;
    private HimalayaService mHimalayaService;
    @Nullable
    private AudioChannels mAudioChannels;
    /**
     * Read by index inside the posted tasks, where null entries are skipped.
     */
    private ArrayList<IAudioStateListener> mAudioListeners = new ArrayList<>(20);

    private class InnerAudioListener implements IInnerAudioListener {
        /**
         * Type of the voice currently playing. It starts as system audio and is set before each
         * voice batch is started.
         */
        private int voiceType = TYPE_SYS_AUDIO;

        public int getVoiceType() {
            return voiceType;
        }

        public void setVoiceType(int voiceType) {
            this.voiceType = voiceType;
        }

        /**
         * Reached once per voice batch, after its last item. Only reading page audio is reported
         * to the behavior tracker before the state listeners are notified.
         */
        @Override
        public void onComplete(String url, final int audioId) {
            if (voiceType == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG, "url=" + url + ", id=" + audioId);
                BehaviorTracker.getInstance().stopPageAudio(audioId);
            }
            // The type is taken when the completion arrives, so a play call made before the
            // posted task runs does not change the reported type.
            final int type = voiceType;
            mMainUiHandler.post(() -> {
                try {
                    for (int i = 0; i < mAudioListeners.size(); i++) {
                        if (mAudioListeners.get(i) != null) {
                            mAudioListeners.get(i).onAudioComplete(type, audioId);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            });
        }

        @Override
        public void onError(String url, int audioId, int errorCode, String errorMsg) {
            LogUtils.d(TAG, "url:" + url + " id:" + audioId
                    + " code:" + errorCode + " msg:" + errorMsg);
        }

        @Override
        public void onPrepared(String url, final int audioId) {
            if (voiceType == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG, "url=" + url + ", id=" + audioId);
                BehaviorTracker.getInstance().startPageAudio(audioId);
            }
            final int type = voiceType;
            mMainUiHandler.post(() -> {
                try {
                    for (int i = 0; i < mAudioListeners.size(); i++) {
                        if (mAudioListeners.get(i) != null) {
                            mAudioListeners.get(i).onAudioStart(type, audioId);
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            });
        }
    }

    // ************************* Singleton pattern ***************************
    private static class SingletonHolder {
        private static final VTAudioCtrl INSTANCE = new VTAudioCtrl();
    }

    public static VTAudioCtrl getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private VTAudioCtrl() {
    }
    // ************************* Singleton pattern end ***************************

    public int getCurrentVoiceType() {
        // Returns 0 before init, which matches none of the type constants.
        return mAudioInnerListener != null ? mAudioInnerListener.getVoiceType() : 0;
    }

    public void getHimalayaAudio(String audioId,
                                 String trackId, @Nullable HimalayaAudioCallback callback) {
        // Passes this device's id from the base SDK, and depends on init having created the
        // service.
        mHimalayaService.getHimalayaAudio(audioId, trackId,
                VTBaseSDKManager.getInstance().getDeviceID(), callback);
    }

    @Override
    public void init(Context context) {
        // Callbacks are posted through a handler on the main looper, so state listeners run on the
        // main thread.
        mMainUiHandler = new Handler(Looper.getMainLooper());
        mAudioInnerListener = new InnerAudioListener();
        mAudioChannels = new AudioChannels();
        mAudioChannels.init(context);
        mAudioChannels.setInnerListener(mAudioInnerListener);
        mHimalayaService = new HimalayaService();
        mCurrentPageAudio = null;
    }

    public synchronized boolean isAllStopButBgm() {
        if (mAudioChannels != null) {
            return mAudioChannels.isSilentExceptBgm();
        }
        return false;
    }

    public boolean isVoicePlaying(){
        if (mAudioChannels != null){
            return mAudioChannels.isVoicePlaying();
        }
        return false;
    }

    public void pauseAllAudios() {
        if (mAudioChannels != null) {
            mAudioChannels.pauseAll();
        }
    }

    /**
     * A request passes when its priority is at least the voice channel's current one. Example:
     * while a voice of priority 5 plays, priority 3 is refused and 5 is allowed. Once the voice
     * batch ends, stops or fails, the channel is back at 0 and any non-negative priority passes.
     */
    private boolean checkPriorityAvailable(int priority) {
        LogUtils.i(TAG, "priority=" + priority
                + ", curPriority=" + mAudioChannels.getVoicePriority());
        return priority >= mAudioChannels.getVoicePriority();
    }

    public synchronized void playPageAudio(@NonNull PageAudio pageAudio) {
        if (mAudioChannels == null) {
            return;
        }
        // Only the voice channel's priority is compared, even though a page also restarts bgm and
        // effect.
        if (!checkPriorityAvailable(pageAudio.priority)) {
            LogUtils.w(TAG, "priority bellow current priority, can't play");
            return;
        }
        if (pageAudio.type == TYPE_PAGE_READING_AUDIO) {
            mCurrentPageAudio = pageAudio;
        }
        // Bgm, voice and effect are stopped first. Then the voice type is set, so callbacks of the
        // new voice batch carry the page's type.
        stopAllAudios();
        mAudioInnerListener.setVoiceType(pageAudio.type);
        // The page's own lists decide the channel, and the type stored in each item is not
        // consulted here. A null or empty list leaves that channel stopped.
        playAudiosTruly(pageAudio.bgmItems, AudioItem.TYPE_BGM);
        playAudiosTruly(pageAudio.voiceItems, AudioItem.TYPE_VOICE);
        playAudiosTruly(pageAudio.effectItems, AudioItem.TYPE_EFFECT);
    }

    public synchronized void playSysAudio(AudioItem audio) {
        if (mAudioChannels == null) {
            return;
        }
        if (audio == null) {
            return;
        }
        LogUtils.i(TAG, "audio: " + audio);
        // Only voice items are priority checked; a bgm, effect or view click item plays
        // regardless.
        if (audio.getType() == AudioItem.TYPE_VOICE) {
            if (!checkPriorityAvailable(audio.getPriority())) {
                LogUtils.v(TAG, "priority is bellow current priority, can't play");
                return;
            }
        }
        // Only a voice item changes the voice type; bgm, effect and view click sounds leave the
        // type of the voice still playing untouched.
        if (audio.getType() == AudioItem.TYPE_VOICE) {
            mAudioInnerListener.setVoiceType(TYPE_SYS_AUDIO);
        }
        playAudiosTruly(audio);
    }

    public synchronized void playSysAudios(AudioItem[] audios) {
        if (mAudioChannels == null) {
            return;
        }
        if (audios == null || audios.length == 0) {
            return;
        }
        // All voice items are checked before any item plays, so one voice item below the current
        // priority cancels the whole array, non-voice items included.
        for (AudioItem audio : audios) {
            if (audio.getType() == AudioItem.TYPE_VOICE) {
                if (!checkPriorityAvailable(audio.getPriority())) {
                    return;
                }
            }
        }
        // Each item is sent to its channel as a one-item batch, so a later item of the same type
        // restarts that channel rather than queueing behind the earlier one. As in playSysAudio,
        // only a voice item changes the voice type.
        for (AudioItem audio : audios) {
            if (audio.getType() == AudioItem.TYPE_VOICE) {
                mAudioInnerListener.setVoiceType(TYPE_SYS_AUDIO);
            }
            playAudiosTruly(audio);
        }
    }

    public void registerAudioStateListener(@NonNull IAudioStateListener listener) {
        // Duplicates are allowed; a listener added twice is called twice per event.
        mAudioListeners.add(listener);
    }

    @Override
    public void release() {
        if (mAudioChannels != null) {
            mAudioChannels.release();
        }
        mAudioChannels = null;
        mAudioListeners.clear();
        if (mMainUiHandler != null) {
            mMainUiHandler.removeCallbacksAndMessages(null);
            mMainUiHandler = null;
        }
        if (mHimalayaService != null) {
            mHimalayaService.cancelAll();
        }
        mCurrentPageAudio = null;
    }

    public void releasePageAudio() {
        mCurrentPageAudio = null;
    }

    public void replayPageAudio() {
        // Goes through playPageAudio, so the replay is refused while a voice of higher priority
        // plays, and it restarts bgm and effect as well.
        if (mCurrentPageAudio != null) {
            playPageAudio(mCurrentPageAudio);
        }
    }

    public void resumeAllAudios() {
        if (mAudioChannels != null) {
            mAudioChannels.resumeAll();
        }
    }

    public synchronized void stopAllAudios() {
        if (mAudioChannels != null) {
            mAudioChannels.stopAll();
        }
    }

    public void unRegisterAudioStateListener(IAudioStateListener listener) {
        // ArrayList.remove drops only the first occurrence of the listener.
        mAudioListeners.remove(listener);
    }

    /**
     * Wraps one item in a one-element batch and routes it by the item's own type; a null item is
     * ignored.
     */
    private void playAudiosTruly(@Nullable AudioItem audio) {
        if (audio == null) {
            return;
        }
        if (mAudioChannels == null) {
            return;
        }
        playAudiosTruly(new AudioItem[]{audio}, audio.getType());
    }

    private void playAudiosTruly(@Nullable AudioItem[] audios, int type) {
        if (audios == null || audios.length == 0) {
            return;
        }

        if (mAudioChannels != null) {
            // A type outside the four channel types matches no case, and the items are dropped.
            switch (type) {
                case AudioItem.TYPE_VOICE:
                    mAudioChannels.playVoice(audios);
                    break;
                case AudioItem.TYPE_BGM:
                    mAudioChannels.playBgm(audios);
                    break;
                case AudioItem.TYPE_EFFECT:
                    mAudioChannels.playEffects(audios);
                    break;
                case AudioItem.TYPE_VIEW_CLICK:
                    mAudioChannels.playViewClick(audios);
                    break;
            }
        }
    }
}
