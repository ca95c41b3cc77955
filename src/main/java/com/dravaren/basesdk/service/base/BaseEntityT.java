/*
 * Adds the typed payload of a reply to its code and message.
 */
package com.dravaren.basesdk.service.base;

public class BaseEntityT<T> extends BaseEntity {
    private T data;

    public T getData() {
        return data;
    }
}
