/*
 * Reports whether initialisation succeeded, or why it failed, with a code and a message.
 */
package com.dravaren.basesdk.api;

public interface InitializeCallback {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
