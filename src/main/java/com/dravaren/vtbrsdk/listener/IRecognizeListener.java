package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

/**
 * Returning true from a success call intercepts it: the SDK then plays and downloads nothing for
 * that result.
 */
public interface IRecognizeListener {
    boolean onRecognizeSuccess(VTBRBookDataModel bookDataModel);

    void onRecognizeFail(int code, String msg);

    void onGetBookInfoFail(int code, String msg);

    boolean onGetBookInfoSuccess(BookInfoEntity bookInfo, boolean isDownloadNecessary);
}
