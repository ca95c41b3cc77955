/*
 * Result of sending feedback: a failure code and message, or plain success.
 */
package com.dravaren.basesdk.service.basecloud.callback;

public interface FeedbackCallback {
    void onFeedbackFail(int code, String msg);

    void onFeedbackSuccess();
}
