package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

/**
 * Book recognition results of camera frames.
 */
public interface BrsRecognizeCallback {
    /**
     * @param recognizeTime     milliseconds the recognition request took
     * @param baseRecognizeTime milliseconds from the frame's arrival to this call
     */
    void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brsBean, long recognizeTime, long baseRecognizeTime);

    void onBrsRecognizeFail(int code, String msg);
}
