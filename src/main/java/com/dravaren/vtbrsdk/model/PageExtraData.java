/*
 * Holds a page's extra data after parsing: a list of providers, each with its name and the media
 * it has for the page, where each media is known only by its tag.
 */
package com.dravaren.vtbrsdk.model;

import java.util.List;

/**
 * A page's extra data: the media each third-party provider has for it.
 */
public class PageExtraData {
    private List<ProvidersBean> providers;

    public List<ProvidersBean> getProviders() {
        return providers;
    }

    public static class ProvidersBean {
        private String name;
        private List<MediasBean> medias;

        public String getName() {
            return name;
        }

        public List<MediasBean> getMedias() {
            return medias;
        }

        public static class MediasBean {
            /**
             * The only field kept for each media.
             */
            private String tag;

            public String getTag() {
                return tag;
            }
        }
    }
}
