/*
 * Request body asking for one user's resource repositories for one book.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

public class GetBookReposRequestBody {
    public int bookId;
    public String openId;
}
