/*
 * Plays the audio bound to a tapped frame in finger-reading mode, optionally after a short
 * hot-zone sound effect. playBookFingerAudio remembers the frame and tries the effect. If the
 * effect starts, the frame's own audio waits until the audio controller reports that effect
 * complete through onAudioComplete; otherwise it plays at once. init must register the listener
 * first for the deferred path to work, and release removes it. A one-second debounce on effects
 * means rapid taps skip the effect and go straight to the frame audio.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.util.Collections;
import java.util.List;

public class BookFingerAudioWrapper extends BookAudioItemBuilder implements IAudioStateListener {
    private static final String TAG = BookFingerAudioWrapper.class.getSimpleName();

    /**
     * Updated on every effect attempt that passes the debounce, even when the asset turns out to
     * be missing.
     */
    private long mLastFingerEffectTick = 0;

    /**
     * The last frame accepted for playback. onAudioComplete reads it, so it must be set before the
     * hot-zone effect starts.
     */
    private BookFingerData.PagesBean.FramesBean mFrameData;

    /**
     * Id -100 is what onAudioComplete matches on to start the deferred frame audio.
     */
    public static final AudioItem SYS_FINGER_HOTZONE_EF =
            new AudioItem.Builder().setUrl("sys_finger_hotzone_ef.mp3")
                    .setPriority(600)
                    .setId(-100)
                    .build();
    /**
     * No id is set here, so finishing this effect never triggers the frame audio.
     */
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF =
            new AudioItem.Builder().setUrl("sys_finger_nonehotzone_ef.mp3")
                    .setType(AudioItem.TYPE_EFFECT)
                    .setPriority(600)
                    .build();

    static final int TYPE_EFFECT_HOT_ZONE = 1;
    static final int TYPE_EFFECT_NONE_HOT_ZONE = 2;

    /**
     * 播放点读框音频
     *
     * @param frameId  点读框id
     * @param audioObj  点读框音频
     */
    private void playFingerAudioTruly(int frameId, BookFingerData.PagesBean.FramesBean.AudiosBean audioObj ) {
        if (null == audioObj) {
            return;
        }

        PageAudio pageAudio = prepare(frameId, audioObj.getBgMusic(), audioObj.getEffectSound(),
                audioObj.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }
    /**
     * Builds a type-3 PageAudio. Each non-null list is sorted in place, which reorders the
     * caller's list, and then converted. A null list leaves that slot unset. Items come from files
     * in play mode 1 and from URLs otherwise.
     */
    private PageAudio prepare(int frameId,List<VTAudioBean> bgMusic, List<VTAudioBean> effectSound,
                              List<VTAudioBean> voice) {
        PageAudio pageAudio = new PageAudio();
        // All three channels are tagged with the finger type, which playBookFingerAudio later
        // checks to detect a finger voice already playing.
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO;
        pageAudio.priority = 600;
        // The mode is read once, so every item of one frame comes from the same source.
        int playMode = PlayMode.getPlayMode();
        int srcType = playMode == 1 ? AudioItem.SRC_TYPE_FILE : AudioItem.SRC_TYPE_URL;
        // 背景乐
        if (null != bgMusic) {
           Collections.sort(bgMusic);
            AudioItem[] bgmItems = new AudioItem[ bgMusic.size()];
            for (int i = 0;i < bgMusic.size();i++) {
                VTAudioBean audioBean =  bgMusic.get(i);
                bgmItems[i] = makeBgmAudioItem(audioBean, getAudioUrlByMode(playMode, audioBean), srcType);
            }
            pageAudio.bgmItems = bgmItems;
        }
        // 音效
        if (null != effectSound) {
            Collections.sort(effectSound);
            AudioItem[] effectItems = new AudioItem[effectSound.size()];
            for (int i = 0; i < effectSound.size(); i++) {
                effectItems[i] = makeEffectAudioItem(effectSound.get(i),getAudioUrlByMode(playMode, effectSound.get(i)), srcType);
            }
            pageAudio.effectItems = effectItems;
        }
        //配音
        if (null != voice) {
            Collections.sort(voice);
            AudioItem[] voiceItems = new AudioItem[voice.size()];
            for (int i = 0; i < voice.size(); i++) {
                // Only voice items receive the frame id; background and effect items are built
                // without it.
                voiceItems[i] = makeVoiceAudioItem(voice.get(i), getAudioUrlByMode(playMode, voice.get(i)),
                        srcType,frameId);
            }
            pageAudio.voiceItems=voiceItems;
        }

        return pageAudio;
    }

    /**
     * 初始化
     */
    public void init() {
        // Without this registration onAudioComplete is never called, and a frame whose hot-zone
        // effect played would get no audio afterwards.
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    @Override
    public void onAudioStart(int audioType, int audioId) {

    }

    @Override
    public void onAudioComplete(int audioType, int audioId) {
        // 先播放热区音效，再播放配音
        if (audioType == VTAudioCtrl.TYPE_SYS_AUDIO
                && audioId == SYS_FINGER_HOTZONE_EF.getId()) {
            // Uses mFrameData as it is when the effect finishes, so a newer tap that passed the
            // checks in playBookFingerAudio replaces the frame whose audio plays.
            playFingerAudioTruly(mFrameData.getFrameId(), mFrameData.getAudios());
        }
    }

    void playBookFingerAudio(Context context, int bookId, BookFingerData.PagesBean.FramesBean frameData) {
        if (null == frameData) {
            return;
        }

        // 本地点读中&点读id变化要切换音频资源目录
        if (PlayMode.getPlayMode() == 1 && bookId != mBookId) {
            mBookId = bookId;
            mBookResDir = PathUtils.getBookFilesPath(context, bookId);
        }

        LogUtils.d(TAG,"frameId="+frameData.getFrameId());
        if (frameData.getFrameId()!=-1) {
            // 当前点读框配音资源相同，且正在播放，返回
            if (VTAudioCtrl.getInstance().isVoicePlaying()
                    && VTAudioCtrl.getInstance().getCurrentVoiceType() == VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO) {
                if (null != mFrameData && mFrameData.getFrameId() == frameData.getFrameId()) {
                    return;
                }
            }

            mFrameData = frameData;

            // A true result means the effect is playing and the frame audio waits for
            // onAudioComplete; false covers both the debounce and a missing asset.
            if (playFingerEffect(TYPE_EFFECT_HOT_ZONE)) {
                // 播放热区音效，稍后再播放语音
            } else {
                // 不播放热区音效，直接播放语音
                playFingerAudioTruly(frameData.getFrameId(), frameData.getAudios());
            }
        }

    }


    /**
     * 播放系统音效
     *
     * @param type 音效类型
     */
    boolean playFingerEffect(int type) {
        // 防抖动
        if (System.currentTimeMillis() - mLastFingerEffectTick < 1000) {
            return false;
        }
        mLastFingerEffectTick = System.currentTimeMillis();
        if (type == TYPE_EFFECT_HOT_ZONE) {
            if (!AssetsUtils.isFileExist(SYS_FINGER_HOTZONE_EF.getUrl())) {
                return false;
            }
            VTAudioCtrl.getInstance().
                    playSysAudio(SYS_FINGER_HOTZONE_EF);
        } else if (type == TYPE_EFFECT_NONE_HOT_ZONE) {
            if (!AssetsUtils.isFileExist(SYS_FINGER_NONEHOTZONE_EF.getUrl())) {
                return false;
            }
            VTAudioCtrl.getInstance().
                    playSysAudio(SYS_FINGER_NONEHOTZONE_EF);
        }
        // Also reached for a type that matches neither constant; it then returns true having
        // played nothing.
        return true;
    }

    public void release() {
        // After this, a pending hot-zone effect no longer leads to the frame audio.
        VTAudioCtrl.getInstance().unRegisterAudioStateListener(this);
    }
}
