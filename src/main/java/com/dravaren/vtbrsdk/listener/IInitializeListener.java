/*
 * Result of SDK initialization: success, or a failure code and message.
 */
package com.dravaren.vtbrsdk.listener;

public interface IInitializeListener {
    void onInitSuccess();

    void onInitFail(int code, String msg);
}
