package com.dravaren.vtbrsdk.utils;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * The reading record: each page seen and each start and end of its audio, uploaded as one JSON
 * array when the SDK exits.
 */
public class BehaviorTracker {
    public static final int ACTION_PAGE = 0;
    public static final int ACTION_AUDIO_START = 1;
    public static final int ACTION_AUDIO_STOP = 2;

    private static final BehaviorTracker INSTANCE = new BehaviorTracker();

    private JsonArray mRecords = new JsonArray();
    private int mBookId = -1;
    private int mPageType = -1;

    public static BehaviorTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void track(int bookId, int pageId, int pageType, int action) {
        mBookId = bookId;
        mPageType = pageType;
        JsonObject record = new JsonObject();
        record.addProperty("bookId", bookId);
        record.addProperty("pageId", pageId);
        record.addProperty("pageType", pageType);
        record.addProperty("action", action);
        record.addProperty("time", System.currentTimeMillis());
        mRecords.add(record);
    }

    /**
     * Page audio carries its page id.
     */
    public void startPageAudio(int pageId) {
        track(mBookId, pageId, mPageType, ACTION_AUDIO_START);
    }

    public void stopPageAudio(int pageId) {
        track(mBookId, pageId, mPageType, ACTION_AUDIO_STOP);
    }

    /**
     * Uploads what was recorded and starts a new record.
     */
    public synchronized void destory() {
        if (mRecords.size() == 0) {
            return;
        }
        String records = mRecords.toString();
        mRecords = new JsonArray();
        VTServiceManager.getService(IBaseCloudService.class).uploadReadRecord(records, null);
    }
}
