/*
 * Result of logging in: a failure code and message, or the token and openId.
 */
package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;

public interface LoginCallback {
    void onLoginFail(int code, String msg);

    void onLoginSuccess(LoginEntity entity);
}
