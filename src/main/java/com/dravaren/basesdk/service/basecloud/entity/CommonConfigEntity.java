package com.dravaren.basesdk.service.basecloud.entity;

/**
 * Handed to its callback as the server sent it; nothing here reads its fields.
 */
public class CommonConfigEntity {
}
