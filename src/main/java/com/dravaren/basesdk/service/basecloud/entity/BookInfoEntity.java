package com.dravaren.basesdk.service.basecloud.entity;

/**
 * A book as the server knows it: the timestamp of its resources and where to download them.
 */
public class BookInfoEntity {
    private int bookId;
    private String name;
    private long timestamp;
    private String resourceDownloadURL;

    public int getBookId() {
        return bookId;
    }

    public String getName() {
        return name;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getResourceDownloadURL() {
        return resourceDownloadURL;
    }
}
