/*
 * Request body naming a user by openId, a book by ISBN and a reason, each set by its own setter.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

public class BookSaveReasonBody {
    private String openId;
    private String isbn;
    private String reason;

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setIsbn(String isbn) {
        this.isbn = isbn;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
