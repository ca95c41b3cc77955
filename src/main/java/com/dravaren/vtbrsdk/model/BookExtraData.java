package com.dravaren.vtbrsdk.model;

import java.util.List;

/**
 * A book's extra data: the third-party audio providers that have it and the one to use.
 */
public class BookExtraData {
    private String useProvider;
    private List<ProvidersBean> providers;
    /**
     * The book's id at the provider in use, filled in after parsing.
     */
    public String providerBookId;

    public String getUseProvider() {
        return useProvider;
    }

    public List<ProvidersBean> getProviders() {
        return providers;
    }

    public static class ProvidersBean {
        private String name;
        private String bookId;

        public String getName() {
            return name;
        }

        public String getBookId() {
            return bookId;
        }
    }
}
