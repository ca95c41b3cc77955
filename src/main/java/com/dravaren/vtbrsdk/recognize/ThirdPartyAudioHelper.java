/*
 * Plays third-party page-reading audio for a recognised book page. When the book changes or its
 * cover page is seen, the book's extra JSON is parsed, the provider entry named by useProvider is
 * found, and that entry's book id is cached as providerBookId. Each page then requests the track
 * whose id is the page's physical index as text. The shared callback wraps the returned URL in a
 * one-item PageAudio and plays it. mBookId and mCurBookExtraData carry state from one call to the
 * next.
 */
package com.dravaren.vtbrsdk.recognize;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioEntity;
import com.dravaren.vtbrsdk.model.BookExtraData;
import com.dravaren.vtbrsdk.model.PageExtraData;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.List;

public class ThirdPartyAudioHelper {
    private static final String TAG = ThirdPartyAudioHelper.class.getSimpleName();

    /**
     * Id of the last book seen, so the extra data is parsed again only when the book changes.
     */
    private int mBookId;
    @Nullable
    private BookExtraData mCurBookExtraData;

    /**
     * One callback serves every track request; a failure is only logged and plays nothing.
     */
    private HimalayaAudioCallback himalayaAudioCb = new HimalayaAudioCallback() {
        @Override
        public void onGetAudioFail(int errorCode, String msg) {
            LogUtils.w(TAG, "code=" + errorCode + ", msg=" + msg);
        }

        @Override
        public void onGetAudioSuccess(HimalayaAudioEntity himalayaAudioEntity) {
            playHimalayaPageAudioTruly(himalayaAudioEntity);
        }
    };

    @Nullable
    private String getBookIdFromBookExtraData(@Nullable BookExtraData bookExtraData) {
        if (bookExtraData == null)
            return null;
        String provider = bookExtraData.getUseProvider();
        if (provider == null)
            return null;
        for (BookExtraData.ProvidersBean bean : bookExtraData.getProviders()) {
            if (bean.getName() != null && bean.getName().equals(provider))
                return bean.getBookId();
        }
        return null;
    }

    @Deprecated
    @Nullable
    private String[] getMediaTagsFromPageExtraData(@Nullable BookExtraData bookExtraData, @Nullable PageExtraData pageExtraData) {
        if (pageExtraData == null || bookExtraData == null
                || bookExtraData.providerBookId == null)
            return null;
        List<PageExtraData.ProvidersBean.MediasBean> mediaList = null;
        // There is no break, so when several providers share the chosen name, the last one's media
        // list is used.
        for (PageExtraData.ProvidersBean bean : pageExtraData.getProviders()) {
            if (bean.getName() != null && bean.getName().equals(bookExtraData.getUseProvider()))
                mediaList = bean.getMedias();
        }

        if (mediaList == null || mediaList.isEmpty())
            return null;
        String[] mediaTags = new String[mediaList.size()];
        for (int i = 0; i < mediaList.size(); i++)
            mediaTags[i] = mediaList.get(i).getTag();
        return mediaTags;
    }

    /**
     * Clears the cached data first, so a blank or unparsable string leaves no provider from the
     * previous book, and later page lookups return false.
     */
    private boolean handleBookExtraData(@Nullable String bookExtraDataStr) {
        mCurBookExtraData = null;
        if (TextUtils.isEmpty(bookExtraDataStr)) {
            return false;
        }
        BookExtraData bookExtraData;
        try {
            bookExtraData = new Gson().fromJson(bookExtraDataStr, BookExtraData.class);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, e.getMessage());
            return false;
        }
        mCurBookExtraData = bookExtraData;
        mCurBookExtraData.providerBookId = getBookIdFromBookExtraData(bookExtraData);
        return true;
    }

    @Deprecated
    private boolean handlePageExtraData(@Nullable String pageExtraDataStr) {
        if (TextUtils.isEmpty(pageExtraDataStr)) {
            return false;
        }
        PageExtraData pageExtraData;
        try {
            pageExtraData = new Gson().fromJson(pageExtraDataStr, PageExtraData.class);
        } catch (JsonSyntaxException e) {
            LogUtils.e(TAG, e.getMessage());
            return false;
        }

        String[] mediaTags = getMediaTagsFromPageExtraData(mCurBookExtraData, pageExtraData);
        if (mediaTags == null)
            return false;
        for (String mediaTag : mediaTags)
            playHimalayaPageAudio(mCurBookExtraData.providerBookId, mediaTag);
        return true;
    }

    /**
     * Uses the physical index as the track id, so index 12 requests track "12". It returns true
     * once the request is sent, not when audio plays.
     */
    private boolean handlePagePhysicalIndex(int physicalIndex) {
        if (mCurBookExtraData == null || mCurBookExtraData.providerBookId == null)
            return false;
        LogUtils.d(TAG, "albumId=" + mCurBookExtraData.providerBookId + ", index=" + physicalIndex);
        playHimalayaPageAudio(mCurBookExtraData.providerBookId, String.valueOf(physicalIndex));
        return true;
    }

    /**
     * Builds a single-item reading clip from the fetched URL; the page audio and its item both
     * carry priority 600.
     */
    private void playHimalayaPageAudioTruly(HimalayaAudioEntity entity) {
        if (entity == null) {
            return;
        }
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_READING_AUDIO;
        pageAudio.priority = 600;
        pageAudio.voiceItems = new AudioItem[1];
        pageAudio.voiceItems[0] = new AudioItem.Builder()
                .setUrl(entity.getAudioUrl())
                .setSrcType(AudioItem.SRC_TYPE_URL)
                .setPriority(600)
                .build();

        VTAudioCtrl.getInstance().playPageAudio(pageAudio);
    }

    void playHimalayaPageAudio(String albumId, String trackId) {
        if (albumId == null || trackId == null) {
            return;
        }
        VTAudioCtrl.getInstance().getHimalayaAudio(albumId, trackId, himalayaAudioCb);
    }

    /**
     * Parses the book extra data again when the book id differs from the last one seen or the page
     * is the cover; otherwise the cached provider data is reused. It returns false for null input
     * or when there is no provider book id.
     */
    boolean resolveThirdPartyAudio(@Nullable RecognizeEntity.BrsBean.DataBean.BookBean bookBean, @Nullable RecognizeEntity.BrsBean.DataBean.PageBean pageBean) {
        if (bookBean == null || pageBean == null)
            return false;
        if (mBookId != bookBean.getBookId() || pageBean.getType() == VTRecognizeMgr.PAGE_TYPE_FENGMIAN) {
            handleBookExtraData(bookBean.getExtraData());
        }
        mBookId = bookBean.getBookId();

        return handlePagePhysicalIndex(pageBean.getPhysicalIndex());
    }
}
