package com.dravaren.basesdk.service.basecloud.entity;

public class LoginEntity {
    private String token;
    /**
     * This device's user at the cloud.
     */
    private String openId;

    public String getToken() {
        return token;
    }

    public String getOpenId() {
        return openId;
    }
}
