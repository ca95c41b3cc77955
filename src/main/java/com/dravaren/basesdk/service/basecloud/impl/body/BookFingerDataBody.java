/*
 * Request body pairing a book id with its finger data string; both are fixed at construction.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

public class BookFingerDataBody {
    private int bookId;
    private String bookFingerData;

    public BookFingerDataBody(int bookId, String bookFingerData) {
        this.bookId = bookId;
        this.bookFingerData = bookFingerData;
    }
}
