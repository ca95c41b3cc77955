/*
 * Mirrors the server's recognition answer as nested read-only beans: brs holds data, and data
 * holds the recognized page, the book it belongs to and a list of similar books. None of the
 * fields has a setter, so their values are filled in from outside this file. A caller walks
 * getBrs().getData() and then takes the page, the book or the similar books; any getter returns
 * null for a part that was never filled in, so each level needs a null check.
 */
package com.dravaren.basesdk.service.basecloud.entity;

import com.dravaren.basesdk.service.base.book.VTAudioBean;

import java.util.List;

/**
 * The answer to a recognized image. Its brs part is the book recognition: the page and book found,
 * or no page when the image shows none.
 */
public class RecognizeEntity {
    private BrsBean brs;

    public BrsBean getBrs() {
        return brs;
    }

    public static class BrsBean {
        /**
         * The payload inside brs; the page, the book and the similar books are all read from here.
         */
        private DataBean data;

        public DataBean getData() {
            return data;
        }

        public static class DataBean {
            private PageBean page;
            private BookBean book;
            /**
             * Other books in the answer, each with the same shape as book.
             */
            private List<BookBean> similarBooks;

            public PageBean getPage() {
                return page;
            }

            public BookBean getBook() {
                return book;
            }

            public List<BookBean> getSimilarBooks() {
                return similarBooks;
            }

            public static class PageBean {
                /**
                 * Id of the book this page belongs to; pageId below is the page's own id.
                 */
                private int bookId;
                private int pageId;
                /**
                 * 1 cover, 5 body, 8 back cover.
                 */
                private int type;
                /**
                 * The page number printed on the page.
                 */
                private String pagination;
                /**
                 * The page's position in the book, counted from the cover.
                 */
                private int physicalIndex;
                /**
                 * Kept as the raw string received; nothing here parses it.
                 */
                private String extraData;
                /**
                 * The page's online audio, for play mode 2, where audio plays from the URLs in the
                 * recognition result rather than from a downloaded book.
                 */
                private AudiosBean audios;

                public int getBookId() {
                    return bookId;
                }

                public int getPageId() {
                    return pageId;
                }

                public int getType() {
                    return type;
                }

                public String getPagination() {
                    return pagination;
                }

                public int getPhysicalIndex() {
                    return physicalIndex;
                }

                public String getExtraData() {
                    return extraData;
                }

                public AudiosBean getAudios() {
                    return audios;
                }

                /**
                 * Online audio: each file name is a URL.
                 */
                public static class AudiosBean {
                    /**
                     * The same three groups as a page in BookAudioBean, but each file name here is
                     * a URL rather than a path under the book's directory.
                     */
                    private List<VTAudioBean> bgMusic;
                    private List<VTAudioBean> effectSound;
                    private List<VTAudioBean> voice;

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

            public static class BookBean {
                private int bookId;
                /**
                 * Kept as a string; nothing here reads or checks it.
                 */
                private String securityId;
                private String bookName;
                /**
                 * JSON naming the book at third-party audio providers.
                 */
                private String extraData;

                public int getBookId() {
                    return bookId;
                }

                public String getSecurityId() {
                    return securityId;
                }

                public String getBookName() {
                    return bookName;
                }

                public String getExtraData() {
                    return extraData;
                }
            }
        }
    }
}
