/*
 * Drives book recognition: camera preview frames go to the base SDK, whose recognize,
 * finger-detect and book-info callbacks come back into this object. A recognized page is compared
 * with the stored current book and page. A new book or page, once third-party audio has declined
 * it, leads either to online audio and finger data or to a book-info request that may start a
 * resource download. Download events arrive through an inner listener that sets or clears the
 * downloading flag and forwards them to the app's listener. Most handlers return early while
 * canRecognize is false, so startRecognize must run first; stopRecognize and exit clear the flag
 * again.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import androidx.annotation.Nullable;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.download.listener.IVTDownloadListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.BookExtraData;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.DelayUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;
import com.wxb.utils.YuvUtil;

import java.io.File;
import java.util.List;

/**
 * 通用识读的管理类
 */
public class VTRecognizeMgr implements AbstractVTCameraCtrl.ICameraPreviewCallback,
        BrsRecognizeCallback,
        FingerDetectCallback,
        BookInfoCallback {

    private static final String TAG = VTRecognizeMgr.class.getSimpleName();

    public static final int PAGE_TYPE_FENGMIAN = 1;
    public static final int PAGE_TYPE_ZHENGWEN = 5;
    public static final int PAGE_TYPE_FENGDI   = 8;
    /**
     * Guards only the new-book/new-page decision and the update of the current ids in
     * onBrsRecognizeSuccess.
     */
    private final Object lock = new Object();
    private Context mContext;
    private VTBaseSDKManager mVTBaseSDKMgr;
    /**
     * Gate for almost every callback; set by startRecognize, cleared by stopRecognize and exit.
     */
    private boolean canRecognize;
    private IRecognizeListener mRecognizeListener;
    private IFingerDetectListener mFingerDetectListener;
    private IDownloadListener mDownloadListener;
    private VTDownloadMgr mVTDownloadMgr;
    private BookReadingAudioWrapper mReadingAudioHelper;
    private FingerDataHelper mFingerDataHelper;
    private BookFingerAudioWrapper mFingerAudioHelper;
    private ThirdPartyAudioHelper mThirdPartyAudioHelper;
    /**
     * Set true once a file size is reported; cleared by unzip complete, unzip error, download
     * error, startRecognize and stopRecognize. While true, finger hits play no audio.
     */
    private boolean mIsDownloading;
    /**
     * -1 means no current book; the constructor starts here, and setupBookId or a recognition
     * result replaces it.
     */
    private int mCurBookId;
    /**
     * -1 means no current page, which makes the next recognized page count as new even when it is
     * the same page as before.
     */
    private int mCurPageId;
    private int mCurPageType;
    private DelayUtils delayUtils = new DelayUtils();
    /**
     * Scratch buffer for resized preview frames, allocated afresh for each frame that needs
     * resizing.
     */
    private byte[] dst;
    private VTAudioCtrl mVTAudioCtrl;
    @Nullable
    private BookExtraData mCurBookExtraData;
    /**
     * Every callback ignores events while recognition is off, and isForeground tells the app
     * listener whether the event's book is the current one.
     */
    private IVTDownloadListener mDownloadCallback = new IVTDownloadListener() {
        @Override
        public void onUnzipComplete(int bookId,
                                    DownloaderInfo downloaderInfo,
                                    int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipComplete(bookId, isForeground(bookId));
            }

            // Loads finger data for the current book and page ids, not for the bookId passed to
            // this callback.
            mFingerDataHelper.loadLocalFingerData(mContext, mCurBookId, mCurPageId);
        }

        @Override
        public void onUnzipError(int bookId,
                                 String unzipFilePath,
                                 DownloaderInfo downloaderInfo,
                                 int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipError(bookId, unzipFilePath, isForeground(bookId));
            }
        }

        @Override
        public void onProgress(int bookId,
                               int progress,
                               int downAreaType) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloading(bookId, progress, isForeground(bookId));
            }
        }

        @Override
        public void onUnzipStart(int bookId,
                                 DownloaderInfo downloaderInfo, int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onUnzipStart(bookId, isForeground(bookId));
            }
        }

        @Override
        public void onComplete(int bookId, DownloaderInfo downloaderInfo, int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadEnd(bookId, isForeground(bookId));
            }
        }

        @Override
        public void onError(int bookId, int bindTag, DownloaderInfo downloaderInfo, int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            mIsDownloading = false;

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadFail(bookId, isForeground(bookId));
            }

            // Resetting the page through reRecognize makes the next recognition of the same page
            // run the new-page handling again.
            reRecognize();
        }

        @Override
        public void onStart(int bookId, int downSocID) {
            if (!isCanRecognize()) {
                return;
            }

            if (mDownloadListener != null) {
                mDownloadListener.onDownloadPrepare(bookId, isForeground(bookId));
            }
        }

        @Override
        public void onFileSize(int bookId, long fileSize, int downSocID) {
            if (!isCanRecognize()) {
                return;
            }
            // The downloading flag is set here, when the size is known, rather than in onStart.
            mIsDownloading = true;
            if (mDownloadListener != null) {
                mDownloadListener.onDownloadStart(bookId, isForeground(bookId));
            }
        }
    };

    /**
     * The download manager is wired to mDownloadCallback here, yet every download event is ignored
     * until startRecognize turns recognition on.
     */
    public VTRecognizeMgr(Context context) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        RealVTDownload realVTDownload = new RealVTDownload(mContext, mDownloadCallback);
        mVTDownloadMgr = new VTDownloadMgr(realVTDownload);
        mReadingAudioHelper = new BookReadingAudioWrapper();
        mFingerDataHelper = new FingerDataHelper();
        mFingerAudioHelper = new BookFingerAudioWrapper();
        mThirdPartyAudioHelper = new ThirdPartyAudioHelper();
        canRecognize = false;
        mIsDownloading = false;
        mCurBookId = -1;
        mCurPageId = -1;

        mVTAudioCtrl = VTAudioCtrl.getInstance();
    }

    private boolean isCanRecognize() {
        return canRecognize;
    }

    private boolean isForeground(int bookId) {
        return (bookId == mCurBookId);
    }

    private boolean isNewBook(int bookId) {
        return (mCurBookId != bookId);
    }

    private boolean isNewPage(int pageId) {
        return (mCurPageId != pageId);
    }

    /**
     * 检查本地是否有此绘本资源
     */
    public boolean checkBookResExists(int bookId) {
        // play mode 2: online
        if (PlayMode.getPlayMode() == 2) {
            return true;
        }
        // In local modes, the resource counts as present only when the book's audio JSON loads to
        // a non-null value.
        if (LocalBookDataHelper.loadBookAudioJson(mContext, bookId) == null) {
            return false;
        }
        return true;
    }

    public void downloadBookRes(String securityId) {
        // Only requests book info with this object as callback; any download is started later, in
        // onGetBookSuccess, if the resource needs updating.
        mVTBaseSDKMgr.getBookInfo(securityId, this);
    }

    /**
     * Releases finger audio and clears the page but keeps mCurBookId, so seeing the same book
     * again afterwards goes through handleNewPage, not handleNewBook.
     */
    public void exit() {
        mFingerAudioHelper.release();
        canRecognize = false;
        mCurPageId = -1;
    }

    public void init() {
        // Prepares the finger audio helper that exit releases.
        mFingerAudioHelper.init();
    }

    @Override
    public void onBrsRecognizeFail(int code, String msg) {
        // Code 10007 is left out of the log but is still forwarded to the listener below.
        if (code != 10007) {
            LogUtils.d(TAG, "code=" + code + ", msg=" + msg);
        }

        if (!isCanRecognize()) {
            return;
        }

        if (mRecognizeListener != null) {
            mRecognizeListener.onRecognizeFail(code, msg);
        }
    }

    @Override
    public void onBrsRecognizeSuccess(RecognizeEntity.BrsBean brsBean,
                                      long recognizeTime,
                                      long baseRecognizeTime) {
        if (!isCanRecognize()) {
            return;
        }

        VTBRBookDataModel bookDataModel = new VTBRBookDataModel();
        bookDataModel.recognizeElapsedTime = recognizeTime;
        bookDataModel.elapsedTime = baseRecognizeTime;
        // When data exists but has no page, the listener gets a model holding only the two
        // timings; its return value is ignored and the current ids stay as they were. When data
        // itself is null, nothing is reported.
        if (brsBean.getData() != null && brsBean.getData().getPage() == null) {
            if (mRecognizeListener != null) {
                mRecognizeListener.onRecognizeSuccess(bookDataModel);
            }
            return;
        }

        if (brsBean.getData() == null) {
            return;
        }

        bookDataModel.bookId = brsBean.getData().getPage().getBookId();
        bookDataModel.pageId = brsBean.getData().getPage().getPageId();
        bookDataModel.pageType = brsBean.getData().getPage().getType();
        bookDataModel.pagination = brsBean.getData().getPage().getPagination();
        bookDataModel.physicalIndex = brsBean.getData().getPage().getPhysicalIndex();
        bookDataModel.extraData = brsBean.getData().getPage().getExtraData();
        bookDataModel.similarBooks = brsBean.getData().getSimilarBooks();
        bookDataModel.bookInfo = brsBean.getData().getBook();

        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onRecognizeSuccess(bookDataModel);
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        // A listener that returns true takes over: the current ids are still updated so later
        // callbacks see the new page, but no tracking, audio or book-info request happens here.
        if (isIntercepted) {
            mCurBookId = bookDataModel.bookId;
            mCurPageId = bookDataModel.pageId;
            mCurPageType = bookDataModel.pageType;
            return;
        }

        synchronized (lock) {
            // Example: with book 7 page 3 current, a result for 7/4 goes to handleNewPage, a
            // result for book 9 goes to handleNewBook whatever its page is, and 7/3 again does
            // nothing. In every branch the ids are stored after the handler runs.
            if (isNewBook(bookDataModel.bookId)) {
                delayUtils.refreshTimeStamp();
                handleNewBook(brsBean.getData().getBook(), brsBean.getData().getPage());
            } else if (isNewPage(bookDataModel.pageId)) {
                delayUtils.refreshTimeStamp();
                handleNewPage(brsBean.getData().getBook(), brsBean.getData().getPage());
            } else {
                LogUtils.i(TAG, "same page");
            }
            mCurBookId = bookDataModel.bookId;
            mCurPageId = bookDataModel.pageId;
            mCurPageType = bookDataModel.pageType;
        }
    }

    /**
     * Records the page action and lets the third-party helper claim the page first. Online mode
     * then loads finger data for the book and plays the page audio. Local modes request book info
     * by security id, or by the numeric book id as a string when book is null, and the reply goes
     * to onGetBookSuccess or onGetBookFail.
     */
    private void handleNewBook(RecognizeEntity.BrsBean.DataBean.BookBean book,
                               RecognizeEntity.BrsBean.DataBean.PageBean page) {
        if (!isCanRecognize()) {
            return;
        }
        BehaviorTracker.getInstance().track(page.getBookId(),
                page.getPageId(),
                page.getType(),
                BehaviorTracker.ACTION_PAGE);

        boolean isHandled = mThirdPartyAudioHelper.resolveThirdPartyAudio(book, page);
        if (isHandled) {
            return;
        }

        int playMode = PlayMode.getPlayMode();
        if (playMode == 2) {
            mFingerDataHelper.loadOnlineFingerData(book, page.getPageId());
            mReadingAudioHelper.playPageReadingAudioOnline(page);
        } else {
            if (book != null) {
                mVTBaseSDKMgr.getBookInfo(book.getSecurityId(), this);
            } else {
                mVTBaseSDKMgr.getBookInfo(String.valueOf(page.getBookId()), this);
            }
        }
    }

    private void handleNewPage(RecognizeEntity.BrsBean.DataBean.BookBean book,
                               RecognizeEntity.BrsBean.DataBean.PageBean page) {
        if (!isCanRecognize()) {
            return;
        }

        BehaviorTracker.getInstance().track(page.getBookId(),
                page.getPageId(),
                page.getType(),
                BehaviorTracker.ACTION_PAGE);

        boolean isHandled = mThirdPartyAudioHelper.resolveThirdPartyAudio(book, page);
        if (isHandled) {
            return;
        }

        int playMode = PlayMode.getPlayMode();
        if (playMode == 2) {
            // Online: page audio plays for every type; only a PAGE_TYPE_FENGMIAN page reloads
            // online finger data for the book.
            if (page.getType() == PAGE_TYPE_FENGMIAN) {
                mReadingAudioHelper.playPageReadingAudioOnline(page);
                mFingerDataHelper.loadOnlineFingerData(book, page.getPageId());
            } else {
                mReadingAudioHelper.playPageReadingAudioOnline(page);
                mFingerDataHelper.getHitFrames(page.getPageId());
            }
        } else {
            // Local: a PAGE_TYPE_FENGMIAN page with book data re-requests book info, which can
            // start an update download; other pages play local audio at once.
            if (page.getType() == PAGE_TYPE_FENGMIAN
                    && book != null) {
                mVTBaseSDKMgr.getBookInfo(book.getSecurityId(), this);
            } else {
                mFingerDataHelper.getHitFrames(page.getPageId());
                mReadingAudioHelper.playPageReadingAudioLocal(mContext,
                        page.getBookId(),
                        page.getPageId(),
                        page.getType());
            }
        }
    }

    @Override
    public void onFingerDetectFail(int code, String msg) {
        // Unlike the recognize callbacks, finger results are forwarded even while recognition is
        // off.
        LogUtils.d(TAG, "code: " + code + "\tmsg:" + msg);

        if (mFingerDetectListener != null) {
            mFingerDetectListener.onFingerDetectFail(code, msg);
        }
    }

    @Override
    public void onFingerDetectSuccess(Point2f[] absolutePoints,
                                      Point2f[] relativePoints) {
        // Only the first relative point is used for the hit test against the current page.
        if (relativePoints == null
                || relativePoints.length == 0) {
            return;
        }

        LogUtils.i(TAG, "absolutePoints[0]=" + absolutePoints[0]);
        LogUtils.i(TAG, "relativePoints[0]=" + relativePoints[0]);
        // Null and empty results differ below: null hands the listener null arrays and plays
        // nothing, while an empty array plays the no-hot-zone effect.
        BookFingerData.PagesBean.FramesBean[] frameArray = mFingerDataHelper.getHitFrames(relativePoints[0].x,
                relativePoints[0].y, mCurPageId);
        boolean isIntercepted = false;
        if (mFingerDetectListener != null) {
            if (frameArray == null) {
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePoints, relativePoints, null, null);
            } else {
                // Parallel arrays: entry i of both comes from frameArray[i].
                int[] pointIndexArray = new int[frameArray.length];
                String[] pointExtraDataArray = new String[frameArray.length];
                for (int index = 0; index < frameArray.length; ++index) {
                    pointIndexArray[index] = frameArray[index].getIndex();
                    pointExtraDataArray[index] = frameArray[index].getExtraData();
                }
                isIntercepted = mFingerDetectListener.onFingerDetectSuccess(absolutePoints, relativePoints, pointIndexArray, pointExtraDataArray);
            }
        }
        // Gates are checked in order: listener interception, then an active download, then the
        // global finger-read switch.
        if (isIntercepted) {
            return;
        }

        // 如果正在下载，直接跳过此次播放
        if (mIsDownloading) {
            return;
        }

        if (!VTBRConfigure.isFingerDdEnable()) {
            return;
        }

        if (frameArray != null
                && frameArray.length > 0) {
            // Only the first hit frame is played, using the current book id.
            mFingerAudioHelper.playBookFingerAudio(mContext, mCurBookId, frameArray[0]);
        } else if (frameArray != null) {
            // no frame hit
            mFingerAudioHelper.playFingerEffect(BookFingerAudioWrapper.TYPE_EFFECT_NONE_HOT_ZONE);
        }
    }

    @Override
    public void onGetBookFail(int code, String msg) {
        // Failures are only forwarded; no retry is made here.
        if (!isCanRecognize()) {
            return;
        }
        if (mRecognizeListener != null) {
            mRecognizeListener.onGetBookInfoFail(code, msg);
        }
    }

    @Override
    public void onGetBookSuccess(BookInfoEntity bookInfo) {
        if (!isCanRecognize()
                || bookInfo == null) {
            return;
        }

        LogUtils.i(TAG, "bookInfo=" + bookInfo.getBookId() + ", " + bookInfo.getName());

        // 读取指读文件数据
        mFingerDataHelper.loadLocalFingerData(mContext, mCurBookId, mCurPageId);

        // Decided from the server timestamp; the result is passed to the listener, which may take
        // over the rest of the flow.
        boolean isDownloadNecessary = LocalBookDataHelper.checkBookAudioResUpdatable(mContext,
                bookInfo.getBookId(),
                bookInfo.getTimestamp());

        boolean isIntercepted = false;
        if (mRecognizeListener != null) {
            isIntercepted = mRecognizeListener.onGetBookInfoSuccess(bookInfo, isDownloadNecessary);
        }

        LogUtils.d(TAG, "isIntercepted=" + isIntercepted);
        if (isIntercepted) {
            return;
        }

        if (!isDownloadNecessary) {
            LogUtils.d(TAG, "book[" + bookInfo.getBookId() + "] don't need download");
            // Plays for the stored current book, page and type rather than for the book id in
            // bookInfo.
            mReadingAudioHelper.playPageReadingAudioLocal(mContext,
                    mCurBookId,
                    mCurPageId,
                    mCurPageType);
            return;
        }

        // A second request for a book whose download task is already running is dropped.
        if (mVTDownloadMgr.hasCurrentTask(bookInfo.getBookId())) {
            LogUtils.w(TAG, "download task[" + bookInfo.getBookId() + "] has exist.");
            return;
        }

        String cacheFilePath = PathUtils.getAppFilesDirPath(mContext);
        boolean isOverflow = StorageUtils.isOverCacheSize(cacheFilePath);
        // When the cache is over size, files are sorted oldest first and the older half is
        // deleted, e.g. 7 entries give 7 / 2 = 3 deletions and a single entry gives none.
        if (isOverflow) {
            LogUtils.w(TAG, "No enough storage");
            List<File> absoluteFiles = FileUtils.sortByTimeAscend(cacheFilePath);
            if (absoluteFiles != null && !absoluteFiles.isEmpty()) {
                for (int index = 0; index < absoluteFiles.size() / 2; ++index) {
                    File file = absoluteFiles.get(index);
                    LogUtils.w(TAG, "deleteDir: " + file.getAbsolutePath());
                    FileUtils.deleteDir(file);
                }
            }
        }

        LogUtils.d(TAG, "url=" + bookInfo.getResourceDownloadURL());
        String savePath = PathUtils.getDownloadDirPath(mContext);
        // Progress and completion for this task come back through mDownloadCallback.
        mVTDownloadMgr.startDownload(bookInfo.getResourceDownloadURL(),
                DownloadMgr.TAG_FW,
                savePath,
                bookInfo.getBookId());
    }

    @Override
    public void onPreview(byte[] src) {
        LogUtils.d(TAG, "src length = " + src.length);
        if (isCanRecognize()) {
            // A YUV 4:2:0 frame holds width × height × 1.5 bytes, e.g. 640 × 480 gives 460800. A
            // frame of any other length is scaled from the custom preview size to the preview size
            // before recognition; a frame of the expected length is passed through unchanged.
            if (src.length != DeviceConfig.get().getPreviewWidth() * DeviceConfig.get().getPreviewHeight() * 1.5) {
                dst = new byte[DeviceConfig.get().getPreviewWidth() * DeviceConfig.get().getPreviewHeight() * 3 / 2];
                int sourceWidth = DeviceConfig.get().getCustomPreviewWidth();
                int sourceHeight = DeviceConfig.get().getCustomPreviewHeight();
                int dstWidth = DeviceConfig.get().getPreviewWidth();
                int dstHeight = DeviceConfig.get().getPreviewHeight();

                YuvUtil.compressYUV(src, sourceWidth, sourceHeight,
                        dst, dstWidth, dstHeight, 0, 0, false);
                LogUtils.d(TAG, "dst length = " + dst.length);
                mVTBaseSDKMgr.recognizeFrame(dst);
            } else {
                mVTBaseSDKMgr.recognizeFrame(src);
            }
        }
    }

    /**
     * Returns false only while recognition is off; true means playback was requested, not that
     * audio exists for the page.
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        if (!isCanRecognize()) {
            return false;
        }
        mReadingAudioHelper.playPageReadingAudioLocal(mContext,
                bookId,
                pageId,
                pageType);
        return true;
    }

    public void reRecognize() {
        // Clearing the page makes the next result for the same page count as a new page, so its
        // audio and finger data are handled again.
        if (mCurPageId != -1) {
            mCurPageId = -1;
        }
        mVTBaseSDKMgr.reRecognize();
    }

    public void setDownloadListener(IDownloadListener listener) {
        mDownloadListener = listener;
    }

    public void setFingerBreakAudioDelayMS(long delay) {
        // The null checks here and in the two finger setters create the helper if missing, so
        // these setters may be called at any time.
        if (delayUtils == null) {
            delayUtils = new DelayUtils();
        }
        delayUtils.setCustomBreakAudioTime(delay);
    }

    public void setFingerDetectListener(IFingerDetectListener listener) {
        mFingerDetectListener = listener;
    }

    public void setFingerDetectMode(int detectMode) {
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        mFingerDataHelper.setDetectMode(detectMode);
    }

    public void setFingerDetectThre(float thre) {
        if (mFingerDataHelper == null) {
            mFingerDataHelper = new FingerDataHelper();
        }
        mFingerDataHelper.setThre(thre);
    }

    public void setRecognizeListener(IRecognizeListener listener) {
        mRecognizeListener = listener;
    }

    /**
     * Sets the current book both here and in the base SDK, so a following result for this book is
     * handled as a page change, not a new book.
     */
    public void setupBookId(int bookId) {
        mCurBookId = bookId;
        mVTBaseSDKMgr.setupBookId(bookId);
    }

    /**
     * Registers both callbacks, turns recognition on and cancels every running download before
     * resetting the page, so the first result after starting is always handled.
     */
    public void startRecognize() {
        mVTBaseSDKMgr.setBrsRecognizeCallback(this);
        mVTBaseSDKMgr.setFingerDetectCallback(this);

        canRecognize = true;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
        reRecognize();
    }

    /**
     * Unregisters the callbacks and cancels downloads; the current book and page ids are kept.
     */
    public void stopRecognize() {
        mVTBaseSDKMgr.setBrsRecognizeCallback(null);
        mVTBaseSDKMgr.setFingerDetectCallback(null);

        canRecognize = false;
        mIsDownloading = false;
        mVTDownloadMgr.stopDownloadAll(true);
    }
}
