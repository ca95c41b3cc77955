package com.dravaren.vtbrsdk.model;

import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import java.util.List;

/**
 * One recognition result. Only the two times are set when the image showed no page.
 */
public class VTBRBookDataModel {
    public long recognizeElapsedTime;
    public long elapsedTime;
    public int bookId;
    public int pageId;
    public int pageType;
    public String pagination;
    public int physicalIndex;
    public String extraData;
    public List<RecognizeEntity.BrsBean.DataBean.BookBean> similarBooks;
    public RecognizeEntity.BrsBean.DataBean.BookBean bookInfo;
}
