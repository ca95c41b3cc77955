/*
 * Holds a downloaded book's audio JSON: a timestamp and one entry for each page, found by its page
 * id, with that page's background music, effect and voice lists.
 */
package com.dravaren.vtbrsdk.model.audio;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

/**
 * The page audio of a downloaded book: its audio JSON. File names are relative to the book's
 * directory.
 */
public class BookAudioBean {
    private long timestamp;
    private List<PagesBean> pages;

    public long getTimestamp() {
        return timestamp;
    }

    public List<PagesBean> getPages() {
        return pages;
    }

    public static class PagesBean {
        private int pageId;
        /**
         * The same three groups as RecognizeEntity's AudiosBean, whose names are URLs instead of
         * file names.
         */
        private List<VTAudioBean> bgMusic;
        private List<VTAudioBean> effectSound;
        private List<VTAudioBean> voice;

        public int getPageId() {
            return pageId;
        }

        public List<VTAudioBean> getBgMusic() {
            return bgMusic;
        }

        public List<VTAudioBean> getEffectSound() {
            return effectSound;
        }

        public List<VTAudioBean> getVoice() {
            return voice;
        }
    }
}
