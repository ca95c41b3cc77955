/*
 * Request body naming a user, a book and a repository, each by id.
 */
package com.dravaren.basesdk.service.basecloud.impl.body;

public class UpdateBookReposRequestBody {
    public String openId;
    public int bookId;
    public int repoId;
}
