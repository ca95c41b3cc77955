/*
 * Drives a picture-book reading screen. It gets a license key, either stored or from a scanned
 * code, sets up the reading SDK, then opens the camera and responds to recognized pages with audio
 * prompts. Control runs initViews → initSdk, or the capture screen → onEventMainThread →
 * verifyLicense → initSdk, and initSdk ends in startRecognition, which registers the recognition,
 * download and audio-state listeners. Reminder prompts are queued on the shared App handler, and
 * several paths clear that handler with removeCallbacksAndMessages(null), so a recognized page,
 * some audio starts or a new sequence cancels pending reminders. The book fields hold the current
 * page for replay after a download, and reading time is logged whenever the book changes or the
 * screen closes.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.SaoMaEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.dravaren.vtbrsdk.VTBRSDKManager;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.model.VTBRBookDataModel;

import app.config.PrefKeys;
import app.net.api.ApiService;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.SpUtil;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ReadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Prompt files that playAudioSequence plays one after another; each entry's index sets its
     * delay, so the order of the array is the order heard.
     */
    public static String[] SHOW_COVER_AUDIOS = new String[]{"sys_br_showcover1.mp3", "sys_br_showcover2.mp3", "sys_br_showcover3.mp3"};
    public static String[] NEXT_PAGE_AUDIOS = new String[]{"sys_br_nextpage1.mp3", "sys_br_nextpage2.mp3", "sys_br_nextpage3.mp3"};
    public static String[] DOWNLOAD_TIP_AUDIOS = new String[]{"sys_download_tips1.mp3", "sys_download_tips2.mp3", "sys_download_tips3.mp3"};

    private ImageView backButton;
    private ImageView centerGifView;
    /**
     * Empty means no book has been read yet, so updateBookInfo skips the reading-time log.
     */
    protected String bookName = "";
    /**
     * Stays -1 until the first recognized page; onUnzipComplete passes this and the next two
     * fields to playPageAudio.
     */
    protected int bookId = -1;
    protected int pageId = -1;
    protected int pageType = -1;
    /**
     * Start of the current book session in epoch seconds, as updateBookInfo computes it; -1 only
     * before its first call.
     */
    protected long bookStartTime = -1;
    private VTBRSDKManager sdkManager;
    /**
     * Gate for the -1001 failure prompt: cleared when that prompt plays and set again 10 seconds
     * later, so the prompt is heard at most once per 10 seconds.
     */
    private boolean recognizeEnabled = true;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_read);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        backButton = findViewById(R.id.back_finish);
        centerGifView = findViewById(R.id.center_gif);

        backButton.setOnClickListener(this);

        ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);

        //设置识别设备Id生成类型：MAC
        VTBRConfigure.setUdidType(UdidType.MAC_ADDRESS);

        //创建SDK管理器
        sdkManager = new VTBRSDKManager(context);
        //首先调用它进行初始化
        sdkManager.init();

        // Written by verifyLicense; empty means no scan has succeeded yet, or the last
        // authorization failed and cleared it.
        String licenseKey = SpUtil.getString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, "");
        if (ViewUtil.isEmpty(licenseKey)) {
            playAudio("sys_startup_qrcode_scan.mp3", 500);
            // The help prompt sits on the shared handler, so a scan result arriving within the
            // minute cancels it, because onEventMainThread clears that handler.
            App.getHandler().postDelayed(() -> playAudio("sys_startup_qrcode_help.mp3", 500), 60 * 1000);
            // The capture screen's result comes back as a SaoMaEvent and is handled in
            // onEventMainThread.
            ActivityNavigator.startCustomCaptureActivity(this, 0);
        } else {
            initSdk(licenseKey);
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back_finish) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Passing null gets past updateBookInfo's same-book check, so the last book's reading time
        // is logged before the screen goes.
        updateBookInfo(null);
        // Drops queued prompts so none tries to play through sdkManager after it has exited.
        App.getHandler().removeCallbacksAndMessages(null);
        sdkManager.exit();
        sdkManager.closeCamera();
        sdkManager.stopRecognize();
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaoMaEvent event) {
        App.getHandler().removeCallbacksAndMessages(null);
        // An empty scan result only shows a toast; the scanner is not reopened, so the user must
        // leave and come back.
        if (ViewUtil.isEmpty(event.result)) {
            ToastUtils.showToastWindow(context, "二维码错误，请退出重新扫码");
            return;
        }

        verifyLicense(event.result);
    }

    private void startRecognition() {
        playAudio("sys_br_start.mp3", 500);
        // With a gap of 30 the cover prompts fire at 30, 60 and 90 seconds unless the handler is
        // cleared first, for example by a recognized page.
        playAudioSequence(SHOW_COVER_AUDIOS, 30);
        //打开摄像头
        sdkManager.openCamera();
        //开始识别
        sdkManager.startRecognize();

        //设置识别回调
        sdkManager.setRecognizeListener(new IRecognizeListener() {

            @Override
            public boolean onRecognizeSuccess(VTBRBookDataModel vtbrBookDataModel) {
                // Order matters: updateBookInfo compares the model's bookId with this.bookId
                // before updateCurrentPage overwrites it; swapped, every page would look like the
                // same book and no session would ever be logged.
                updateBookInfo(vtbrBookDataModel);
                updateCurrentPage(vtbrBookDataModel);
                // A recognized page cancels any cover or next-page reminders still waiting.
                App.getHandler().removeCallbacksAndMessages(null);
                return false;
            }

            @Override
            public void onRecognizeFail(int i, String s) {
                //提示后10秒内不再重复提示
                if (recognizeEnabled && i == -1001) {
                    // Only failure code -1001 reaches here. The handler is cleared, so any queued
                    // reminder prompts are dropped; the re-enable task waits on the view, where
                    // clearing the prompts' handler cannot drop it.
                    recognizeEnabled = false;
                    playAudio("sys_bs_book.mp3", 500);
                    App.getHandler().removeCallbacksAndMessages(null);
                    centerGifView.postDelayed(() -> recognizeEnabled = true, 10 * 1000);
                }
            }

            @Override
            public void onGetBookInfoFail(int i, String s) {
                // Shows the raw error code and message joined by "<===>".
                ToastUtils.showToastWindow(context, i + "<===>" + s);
            }

            @Override
            public boolean onGetBookInfoSuccess(BookInfoEntity record, boolean exists) {
                return false;
            }
        });

        sdkManager.setDownloadListener(new IDownloadListener() {
            @Override
            public void onDownloadPrepare(int bookId, boolean audio) {
                // playAudio stops what is playing first; the download tips then follow at 15, 30
                // and 45 seconds.
                playAudio("sys_download_start.mp3", 600);
                playAudioSequence(DOWNLOAD_TIP_AUDIOS, 15);
                System.out.println("onDownloadPrepare");
            }

            @Override
            public void onDownloadStart(int bookId, boolean audio) {
                System.out.println("onDownloadStart");
            }

            @Override
            public void onDownloading(int bookId, int progress, boolean audio) {
                System.out.println("onDownloading");
            }

            @Override
            public void onDownloadEnd(int bookId, boolean audio) {
                System.out.println("onDownloadEnd");
            }

            @Override
            public void onDownloadFail(int bookId, boolean audio) {
                System.out.println("onDownloadFail");
            }

            @Override
            public boolean onUnzipComplete(int bookId, boolean audio) {
                System.out.println("onUnzipComplete");
                playAudio("sys_download_ef_decompress.mp3", 500);
                // Uses the activity's fields rather than the callback's bookId, so it replays the
                // page last stored by updateCurrentPage.
                sdkManager.playPageAudio(ReadActivity.this.bookId, pageId, pageType);
                return false;
            }

            @Override
            public void onUnzipError(int bookId, String message, boolean audio) {
                System.out.println("onUnzipError");
            }

            @Override
            public void onUnzipStart(int bookId, boolean audio) {
                System.out.println("onUnzipStart");
            }
        });

        sdkManager.setAudioStateListener(new IAudioStateListener() {
            @Override
            public void onAudioStart(int count, int seq) {
                // For any count other than 1, starting playback drops queued reminders; with a
                // count of 1 they stay queued.
                if (count != 1) {
                    App.getHandler().removeCallbacksAndMessages(null);
                }
                ImageLoader.loadResource(context, centerGifView, R.drawable.zhengchang_gif);
            }

            @Override
            public void onAudioComplete(int count, int seq) {
                // After playback with a count of 2 finishes, next-page reminders are queued at 30,
                // 60 and 90 seconds.
                if (count == 2) {
                    playAudioSequence(NEXT_PAGE_AUDIOS, 30);
                }
                ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);
            }
        });
    }

    private void updateBookInfo(VTBRBookDataModel vtbrBookDataModel) {
        // Another page of the same book returns here, so the session keeps running without a log
        // entry.
        if (vtbrBookDataModel != null && this.bookId == vtbrBookDataModel.bookId) {
            return;
        }

        // Logs the previous session's length in seconds; for example, a start of 1000 and a
        // current time of 1300 submit 300.
        if (!ViewUtil.isEmpty(bookName)) {
            long end = System.currentTimeMillis() / 1000;
            ApiService.submitLog(null, bookName,
                    DateUtil.formatDateTime(bookStartTime),
                    DateUtil.formatDateTime(end),
                    end - bookStartTime, null);
        }
        // A new session starts even for a null model or one without bookInfo; in that case
        // bookName keeps the previous book's name.
        bookStartTime = System.currentTimeMillis() / 1000;

        if (vtbrBookDataModel != null && vtbrBookDataModel.bookInfo != null) {
            this.bookName = vtbrBookDataModel.bookInfo.getBookName();
        }
    }

    private void updateCurrentPage(VTBRBookDataModel vtbrBookDataModel) {
        // A null model leaves the stored page unchanged.
        if (vtbrBookDataModel != null) {
            this.bookId = vtbrBookDataModel.bookId;
            this.pageId = vtbrBookDataModel.pageId;
            this.pageType = vtbrBookDataModel.pageType;
        }
    }

    private void playAudioSequence(String[] names, int gap) {
        // Clears the whole shared handler, so starting one sequence cancels any other pending
        // sequence or delayed prompt, including the help prompt from initViews.
        App.getHandler().removeCallbacksAndMessages(null);
        for (int i = 0; i < names.length; i++) {
            final int index = i;
            // The delay is gap * 1000 * (i + 1) ms; for a gap of 30, indexes 0, 1 and 2 give
            // 30000, 60000 and 90000.
            App.getHandler().postDelayed(() -> {
                playAudio(names[index], 200);
            }, gap * 1000 * (i + 1));
        }
    }

    private void playAudio(String name, int priority) {
        // Every prompt first stops all SDK audio, so prompts cut each other off instead of
        // overlapping.
        sdkManager.stopAllAudio();
        VTAudioCtrl.getInstance().playSysAudio(new AudioItem.Builder().setUrl(name).setPriority(priority)
                .setType(2).setLoop(false).build());
    }

    private void initSdk(String licenseKey) {
        sdkManager.initialize(licenseKey, new IInitializeListener() {
            @Override
            public void onInitSuccess() {
                // The open-id callback ignores its result; recognition starts without waiting for
                // it.
                ApiService.setPictureBookOpenId(context, sdkManager.getOpenID(), dd -> {
                });
                startRecognition();
            }

            @Override
            public void onInitFail(int i, String s) {
                // On failure recognition never starts; the user sees only this toast.
                ToastUtils.showToastWindow(context, i + "<===>" + s);
            }
        });
    }

    private void verifyLicense(String code) {
        VTBaseSDKManagerExt.getInstance().getLicense(code, new QRCodeAuthCallback() {
            @Override
            public void onQRCodeAuthSuccess(String token) {
                playAudio("sys_startup_qrcode_succeed.mp3", 500);
                // Storing the token lets later launches skip the scan and go straight to initSdk.
                SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, token);
                initSdk(token);
            }

            @Override
            public void onQRCodeAuthFail(int i, String s) {
                // Clearing the key means the next launch asks for a scan again.
                SpUtil.putString(PrefKeys.userInfoPrefName, PrefKeys.licenseKey, "");
                // 70001 and 70002 each get their own prompt; every other code plays the general
                // failure prompt.
                if (i == 70001) {
                    playAudio("sys_startup_qrcode_invalid.mp3", 500);
                } else if (i == 70002) {
                    playAudio("sys_startup_qrcode_limit.mp3", 500);
                } else {
                    playAudio("sys_startup_qrcode_false.mp3", 500);
                }
                // The scanner reopens after any failure, and its result comes back through
                // onEventMainThread.
                ActivityNavigator.startCustomCaptureActivity(ReadActivity.this, 0);
            }
        });
    }
}
