package com.dravaren.basesdk.service.base;

/**
 * The envelope of every server reply: code 0 is success, 1001 an expired token.
 */
public class BaseEntity {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
