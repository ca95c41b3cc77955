/*
 * Plays a book page's reading audio, either from a locally stored book or from a recognition
 * result. The local path caches the current book's pages by page id and reloads only when the book
 * id changes. Both paths feed their clip lists to prepare, which builds a page-reading PageAudio.
 * On the cover page it may add a system cover effect after the page's own effects, and the result
 * goes to the audio controller.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.model.audio.BookAudioBean;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.util.Collections;
import java.util.List;

public class BookReadingAudioWrapper extends BookAudioItemBuilder {
    private static final String TAG = BookReadingAudioWrapper.class.getSimpleName();

    @Nullable
    private SparseArray<BookAudioBean.PagesBean> mBookAudios;

    /**
     * 加载绘本音频列表
     */
    private boolean loadLocalBookAudiosData(Context context, int bookId) {
        // A match counts as loaded even when the map has never been filled, which is why
        // playPageReadingAudioLocal still checks for null.
        if (bookId == mBookId) {
            return true;
        }
        BookAudioBean data = LocalBookDataHelper.loadBookAudioJson(context, bookId);
        // On failure mBookId, mBookResDir and the map keep describing the previous book.
        if (data == null) {
            return false;
        }

        // set mBookId & get mBookResDir
        mBookId = bookId;
        mBookResDir = PathUtils.getBookFilesPath(context, bookId);

        // load Pages
        if (null != mBookAudios) {
            mBookAudios.clear();
        } else {
            mBookAudios = new SparseArray<>();
        }
        for (BookAudioBean.PagesBean pagesBean : data.getPages()) {
            // SparseArray.put replaces an existing key, so with a repeated page id the later page
            // wins.
            mBookAudios.put(pagesBean.getPageId(), pagesBean);
        }

        return true;
    }

    void playPageReadingAudioLocal(Context context, int bookId, int pageId, int pageType) {
        if (!loadLocalBookAudiosData(context, bookId)) {
            return;
        }

        // not find bookAudios, return
        if (null == mBookAudios) {
            return;
        }

        BookAudioBean.PagesBean pagesBean = mBookAudios.get(pageId);
        // not find pageId, return
        if (null == pagesBean) {
            return;
        }

        // Play mode 1 makes every item a file under the local book directory, while the online
        // path passes 2 and gets URL items.
        PageAudio pageAudio = prepare(pageId, pageType,  1,
                pagesBean.getBgMusic(), pagesBean.getEffectSound(), pagesBean.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    /**
     * 播放页面音频(来自识别接口)
     */
    public void playPageReadingAudioOnline(RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        if (null == pageBean) {
            return;
        }

        int pageId = pageBean.getPageId();
        // The page type is passed through so prepare can recognize the cover page.
        int pageType = pageBean.getType();

        RecognizeEntity.BrsBean.DataBean.PageBean.AudiosBean audioObj = pageBean.getAudios();
        if (null == audioObj) {
            return;
        }
        PageAudio pageAudio = prepare(pageId, pageType, 2,
                audioObj.getBgMusic(), audioObj.getEffectSound(), audioObj.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);

    }


    /**
     * Builds a type-2 PageAudio. Lists are sorted in place and null lists leave their slot unset.
     * Items come from files in mode 1 and from URLs otherwise.
     */
    private PageAudio prepare(int pageId,int pageType, int playMode,
                              List<VTAudioBean> bgMusic, List<VTAudioBean> effectSound, List<VTAudioBean> voice) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;
        // The mode comes from the caller rather than from global state, unlike the finger wrapper.
        int srcType = playMode == 1 ? AudioItem.SRC_TYPE_FILE : AudioItem.SRC_TYPE_URL;

        // 背景乐
        if (null != bgMusic) {
            Collections.sort(bgMusic);
            AudioItem[] bgmItems = new AudioItem[bgMusic.size()];
            for (int i = 0;i < bgMusic.size();i++) {
                VTAudioBean audioBean =  bgMusic.get(i);
                bgmItems[i] = makeBgmAudioItem(audioBean, getAudioUrlByMode(playMode, audioBean), srcType);
            }
            pageAudio.bgmItems = bgmItems;
        }
        // 音效
        if (null != effectSound) {
            Collections.sort(effectSound);
            AudioItem[] effectItems;
            // 首页
            if (pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN
                    && AssetsUtils.isFileExist(LocalBookDataHelper.SYS_BR_EF_COVER.getUrl())) {
                effectItems = new AudioItem[effectSound.size() + 1];
            } else {
                effectItems = new AudioItem[effectSound.size()];
            }

            for (int i = 0; i < effectSound.size(); i++) {
                effectItems[i] = makeEffectAudioItem(effectSound.get(i), getAudioUrlByMode(playMode, effectSound.get(i)), srcType);
            }
            // 首页
            if (pageType == VTRecognizeMgr.PAGE_TYPE_FENGMIAN
                    && AssetsUtils.isFileExist(LocalBookDataHelper.SYS_BR_EF_COVER.getUrl())) {
                effectItems[effectItems.length - 1] = LocalBookDataHelper.SYS_BR_EF_COVER;
            }
            pageAudio.effectItems = effectItems;
        }
        //配音
        if (null != voice) {
            Collections.sort(voice);
            AudioItem[] voiceItems = new AudioItem[voice.size()];
            for (int i = 0; i < voice.size(); i++) {
                // Voice items are tagged with the page id, where the finger wrapper uses a frame
                // id.
                voiceItems[i] = makeVoiceAudioItem(voice.get(i), getAudioUrlByMode(playMode, voice.get(i)),
                        srcType,pageId);
            }
            pageAudio.voiceItems = voiceItems;
        }

        return pageAudio;
    }


}
