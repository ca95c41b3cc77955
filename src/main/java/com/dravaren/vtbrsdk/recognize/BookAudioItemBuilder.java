/*
 * Builds AudioItem objects from VTAudioBean records and works out where each audio file lives. A
 * subclass sets mBookId and mBookResDir, calls getAudioUrlByMode to get the location, then calls
 * one of the three make methods. All three pass through one private converter and differ only in
 * the audio type, priority and id they supply.
 */
package com.dravaren.vtbrsdk.recognize;

import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.vtbrsdk.audio.base.AudioItem;

import java.io.File;

abstract class BookAudioItemBuilder {
    protected int mBookId;
    /**
     * Only read here, never assigned, so a subclass must set it before getAudioUrlByMode is used
     * in any mode other than 2.
     */
    protected String mBookResDir;

    /**
     * Loop is true only when getLoop returns exactly 1; start time, url, type, source type,
     * priority and id are copied into the builder unchanged.
     */
    private AudioItem convertVTAudioBean2Item(VTAudioBean vtAudioBean,
                                              String url,
                                              int audioSrcType,
                                              int audioType,
                                              int priority,
                                              int id) {
        return new AudioItem.Builder()
                .setLoop(vtAudioBean.getLoop()==1)
                .setStartTime(vtAudioBean.getStartAt())
                .setUrl(url)
                .setType(audioType)
                .setSrcType(audioSrcType)
                .setPriority(priority)
                .setId(id)
                .build();
    }

    private String getLocalAudioPath(String bookResDir, String fileName) {
        return bookResDir + File.separator + fileName;

    }

    protected String getAudioUrlByMode(int playMode, VTAudioBean vtAudioBean) {
        String url = null;
        // play mode 2: online, the file name is the url
        if (playMode == 2) {
            url = vtAudioBean.getFileName();
        } else {
            // For any other mode, the path is the book directory and file name joined with the
            // platform separator, e.g. "/res/12" and "a.mp3" give "/res/12/a.mp3".
            url = getLocalAudioPath(mBookResDir, vtAudioBean.getFileName());
        }
        return url;
    }

    protected AudioItem makeBgmAudioItem(VTAudioBean vtAudioBean,
                                         String url,
                                         int audioSrcType) {
        // Background music and effect items share priority 0 and id 0; only voice items get the
        // caller's id and the higher priority 600.
        return convertVTAudioBean2Item(vtAudioBean,
                url,
                audioSrcType,
                AudioItem.TYPE_BGM,
                0,
                0);
    }

    protected AudioItem makeEffectAudioItem(VTAudioBean vtAudioBean,
                                            String url,
                                            int audioSrcType) {
        return convertVTAudioBean2Item(vtAudioBean,
                url,
                audioSrcType,
                AudioItem.TYPE_EFFECT,
                0,
                0);
    }

    protected AudioItem makeVoiceAudioItem(VTAudioBean vtAudioBean,
                                           String url,
                                           int audioSrcType,
                                           int id) {
        return convertVTAudioBean2Item(vtAudioBean,
                url,
                audioSrcType,
                AudioItem.TYPE_VOICE,
                600,
                id);
    }
}
