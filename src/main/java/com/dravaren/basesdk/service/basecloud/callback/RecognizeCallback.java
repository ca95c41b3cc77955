package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

public interface RecognizeCallback {
    void onRecognizeFail(int code, String msg);

    /**
     * @param startAtMillis when the request was sent, in epoch milliseconds
     * @param procTime      milliseconds the request took
     */
    void onRecognizeSuccess(RecognizeEntity entity, long startAtMillis, long procTime);
}
