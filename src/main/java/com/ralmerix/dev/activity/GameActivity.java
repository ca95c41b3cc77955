/*
 * Runs one round of a card game on a single screen. An activation code, either scanned or passed
 * in as a "type_card" launch extra, picks the game type and card; a question card number then
 * fetches a question whose audio plays; a four-second countdown starts a stopwatch; and the answer
 * is either a scanned answer-card number or an uploaded photo. The int stage field gates every
 * step, so a button press or scan result is read differently at stage 0, 1, 2 and 3. Scan results
 * and camera exits arrive as EventBus events on the main thread, network replies arrive through
 * callbacks that advance stage, and one shared MediaPlayer plays every sound. Each exit path
 * finishes the activity and posts a RestartGameEvent, and onDestroy cancels the timers and
 * releases the player.
 */
package com.ralmerix.dev.activity;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.QuestionBean;
import com.ralmerix.dev.bean.QuestionDetailBean;
import com.ralmerix.dev.event.CameraBackEvent;
import com.ralmerix.dev.event.RestartGameEvent;
import com.ralmerix.dev.event.SaoMaEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;

import app.camera.CameraCapture;
import app.config.UrlConfig;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.DateUtil;
import app.util.SizeTagHandler;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import java.text.DecimalFormat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent extra key whose value has the form "type_card", e.g. "ocr_12", which initViews splits
     * on underscores.
     */
    public static String EXTRA_QUESTION_TYPE = "question_type";

    private LoadingDialog loadingDialog;
    /**
     * Raw launch extra; when it is non-empty the activity skips the activation scan and starts at
     * stage 1.
     */
    private String launchParam;
    /**
     * Hidden until startScanner shows it for a photo answer; its holder's callback is a
     * CameraCapture.
     */
    public SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView startButton;
    private TextView guideText;
    private TextView timerText;
    private TextView finishText;
    private ImageView goodImage;
    private ImageView backButton;
    /**
     * One player is shared by the question audio and the four effect sounds, and each play method
     * resets it, so starting one sound cuts off whatever was playing; onDestroy releases it and
     * sets it to null.
     */
    private MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * 当前阶段：0-准备，1-扫码，2-答题，3-结束
     */
    private int stage;
    /**
     * 当前游戏类型，取值：scan,log,ocr,mle
     */
    private String gameType = "";
    /**
     * Question card number from the stage-1 scan, set only after Integer.parseInt has accepted it.
     */
    private String questionNo;
    /**
     * Second underscore-separated part of the activation code or launch extra.
     */
    private String cardId;
    /**
     * 答题计时器开始时间，单位：秒
     */
    private long startTime;
    /**
     * 提交答案时的时间，单位：秒
     */
    private long endTime;
    /**
     * Guards against leaving twice: the back key and the result timer both check it first and then
     * set it, so whichever comes first wins.
     */
    private boolean finishing;
    /**
     * This timer, the countdown and the stopwatch handler are kept in fields only so onDestroy can
     * cancel them.
     */
    private CountDownTimer finishTimer;
    private CountDownTimer countdownTimer;
    private Handler elapsedHandler;
    /**
     * Whole seconds since the stopwatch started, rewritten on each tick.
     */
    private int elapsedSeconds;
    /**
     * Set when the start button is pressed at stage 2 or later; it blocks repeated presses and
     * freezes the stopwatch, and upload or answer failures clear it so the player can try again.
     */
    public boolean submitting;
    /**
     * Public URL of the uploaded answer photo, built in the upload callback and read by the ocr,
     * mle and log submit methods.
     */
    private String uploadedImageUrl;
    /**
     * Question id from the fetch reply, sent back with every answer.
     */
    private String paperId;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_game);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    /**
     * Closing the camera screen ends the whole game, not just the current scan.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(CameraBackEvent event) {
        finish();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(context, R.style.add_dialog);
        launchParam = getIntent().getStringExtra(EXTRA_QUESTION_TYPE);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        startButton = (ImageView) findViewById(R.id.start_game);
        guideText = (TextView) findViewById(R.id.yin_dao_txt);
        timerText = (TextView) findViewById(R.id.ticket_tv);
        finishText = (TextView) findViewById(R.id.game_finish);
        goodImage = (ImageView) findViewById(R.id.game_good);
        backButton = (ImageView) findViewById(R.id.back_finish);
        startButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        // Example: the launch extra "mle_77" plays the restart sound, sets stage 1, gameType "mle"
        // and cardId "77", and shows the matching game label; any later underscore parts are
        // ignored.
        if (!ViewUtil.isEmpty(launchParam)) {
            // 带参数进入游戏，状态变成第一阶段
            playRestartSound();
            stage = 1;
            String[] str = launchParam.split("_");
            gameType = str[0];
            cardId = str[1];
            String showType;
            switch (gameType) {
                case "scan":
                    showType = "抢答题";
                    break;
                case "ocr":
                    showType = "拼单词";
                    break;
                case "mle":
                    showType = "七巧板";
                    break;
                case "log":
                    showType = "自由练习";
                    break;
                default:
                    showType = "";
                    break;
            }
            guideText.setText("准备开始\n" + showType);
        }
    }

    /**
     * Handles the main button by stage: stage 0 opens the activation scanner, stage 1 either
     * fetches the scan-type question directly or opens the scanner for a question card, and later
     * stages take the photo answer. Nothing happens while the button is hidden, which is the case
     * from a successful question fetch until the countdown ends, and again once a result is shown.
     */
    private void onStartGame() {
        if (startButton.getVisibility() != View.VISIBLE) {
            return;
        }
        if (stage == 0) {
            // 游戏开始前，需要扫描激活码
            ActivityNavigator.startCustomCaptureActivity(this, 1);
        } else if (stage == 1) {
            switch (gameType) {
                case "scan":
                    // 直接获取题目信息并播放
                    fetchScanQuestion();
                    break;
                case "ocr":
                case "mle":
                case "log":
                    // 扫描题卡
                    ActivityNavigator.startCustomCaptureActivity(this, 1);
                    break;
                default:
            }
        } else {
            if (submitting) {
                // 防止多次点击
                return;
            }
            // Raised before the photo is taken; it stays up through the upload and the submit
            // unless one of them fails.
            submitting = true;
            // 拍照上传答案
            switch (gameType) {
                case "ocr":
                case "mle":
                case "log":
                    // The log game keeps this press time as its end time because submitLogAnswer
                    // does not read the clock again; ocr and mle overwrite it when they submit.
                    endTime = System.currentTimeMillis() / 1000;
                    startScanner(gameType);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows the camera surface and adds a CameraCapture as its holder's callback, so capture is
     * driven by the surface lifecycle events. The loading dialog shown here is dismissed when the
     * picture is saved, and the saved path goes to uploadImageAndSubmit along with the token and
     * the game type captured at press time.
     */
    private void startScanner(final String questionType) {
        loadingDialog.show();
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        CameraCapture cameraCapture = new CameraCapture(this);
        cameraCapture.capturing = true;
        cameraCapture.setOnPictureSavedListener(picturePath -> {
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            uploadImageAndSubmit(picturePath, uploadToken, questionType);
        });
        surfaceHolder.addCallback(cameraCapture);
    }

    /**
     * Upload token read from the system property app.uploadToken, with a fixed fallback when the
     * property is unset.
     */
    private String uploadToken = System.getProperty("app.uploadToken", "UPLOAD_TOKEN_PLACEHOLDER");

    /**
     * A result of 0 is the good outcome and any other value gets the encouragement text. Three
     * seconds later the timer exits the game, unless a back press has already set finishing.
     */
    private void showResult(int result) {
        if (result == 0) {
            finishText.setText("\n" + "太棒了" + "\n" + "继续加油");
        } else {
            finishText.setText("\n" + "再接再厉哦");
        }
        finishText.setVisibility(View.VISIBLE);
        goodImage.setVisibility(View.VISIBLE);
        timerText.setVisibility(View.INVISIBLE);
        startButton.setVisibility(View.GONE);
        // 设置一个定时器，3秒后返回上级页面
        finishTimer = new CountDownTimer(3000, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (finishing) {
                    return;
                }
                finishing = true;
                exitGame();
            }
        }.start();
    }

    /**
     * Plays a question's audio from a URL and starts the countdown when it ends. prepare() runs
     * synchronously on the calling thread, and any exception, such as a bad URL or no network,
     * starts the countdown at once so the round still goes on without audio.
     */
    private void playQuestionMedia(String playUrl) {
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(playUrl);
            mediaPlayer.prepare();
            mediaPlayer.start();
            // This is the only method that installs a completion listener; the effect-sound
            // methods clear it.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // 音频播放完成，开始倒数计时
                    startCountdown();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            startCountdown();
        }
    }

    private void playRestartSound() {
        try {
            // The listener is cleared first so the end of this clip does not start the question
            // countdown left over from playQuestionMedia.
            mediaPlayer.setOnCompletionListener(null);
            AssetFileDescriptor afd = getAssets().openFd("question_restart.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playRestartSound with the success clip.
     */
    private void playSuccessSound() {
        try {
            mediaPlayer.setOnCompletionListener(null);
            AssetFileDescriptor afd = getAssets().openFd("question_success.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playRestartSound with the fail clip.
     */
    private void playFailSound() {
        try {
            mediaPlayer.setOnCompletionListener(null);
            AssetFileDescriptor afd = getAssets().openFd("question_fail.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as playRestartSound with the clip for the end of the log game.
     */
    private void playLogSound() {
        try {
            mediaPlayer.setOnCompletionListener(null);
            AssetFileDescriptor afd = getAssets().openFd("question_log.mp3");
            mediaPlayer.reset();
            mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts the stopwatch shown during answering and records startTime in epoch seconds for the
     * submit calls. The button reappears with the stop image, so a press now means submitting. The
     * handler reposts itself every second and measures from an elapsedRealtime baseline kept in a
     * one-element array that the anonymous handler can read.
     */
    private void startElapsedTimer() {
        startButton.setVisibility(View.VISIBLE);
        startButton.setImageResource(R.drawable.stop_game);
        startTime = System.currentTimeMillis() / 1000;
        timerText.setText("00:00:00");
        timerText.setTextSize(60f);
        final long[] time = {SystemClock.elapsedRealtime()};
        // A no-argument Handler binds to the calling thread's Looper; this runs from the
        // countdown's onFinish on the main thread, so handleMessage may touch views.
        elapsedHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Once submitting is true the loop returns without posting another message, so the
                // shown clock stays at the submit moment and nothing restarts it; onDestroy removes
                // a pending tick.
                if (submitting) {
                    return;
                }
                if (0 == time[0]) {
                    time[0] = SystemClock.elapsedRealtime();
                }
                // Example: 3725 s elapsed gives hh 01 (3725/3600), mm 02 (125/60) and ss 05
                // (125%60), shown as 01:02:05.
                elapsedSeconds = (int) ((SystemClock.elapsedRealtime() - time[0]) / 1000);
                String hh = new DecimalFormat("00").format(elapsedSeconds / 3600);
                String mm = new DecimalFormat("00").format(elapsedSeconds % 3600 / 60);
                String ss = new DecimalFormat("00").format(elapsedSeconds % 3600 % 60);
                String data = hh + ":" + mm + ":" + ss;
                timerText.setText(data);
                Message nextMessage = Message.obtain();
                nextMessage.what = 0;
                sendMessageDelayed(nextMessage, 1000);
            }
        };
        // The first message has what 1 and later ones have what 0; handleMessage ignores what, so
        // each simply triggers a tick.
        Message message = Message.obtain(elapsedHandler, 1);
        elapsedHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Counts down four seconds with one-second ticks and renders the number through a size tag
     * that SizeTagHandler handles.
     */
    private void startCountdown() {
        guideText.setVisibility(View.GONE);
        countdownTimer = new CountDownTimer(4000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division truncates, so 2400 ms left shows as 2s.
                long seconds = millisUntilFinished / 1000;
                String expression = "倒数(<font size='60px'><size>" + seconds + "s</size></font>)开始";
                timerText.setText(Html.fromHtml(expression, null, new SizeTagHandler(60)));
            }

            @Override
            public void onFinish() {
                // The stopwatch and, for scan games, the capture screen start when the countdown
                // ends.
                startElapsedTimer();
                // 如果是扫码答题，则开启摄像头扫码
                if (gameType.equals("scan")) {
                    ActivityNavigator.startCustomCaptureActivity(GameActivity.this, 1);
                }
            }
        }.start();
    }

    /**
     * Fetches an ocr question for the scanned card. On success it moves to stage 2, keeps the
     * paper id and plays the question audio, which leads to the countdown. With no data or a
     * failed reply, stage stays 1 and the button stays visible, so the player can scan a card
     * again.
     */
    private void fetchOcrQuestion() {
        ApiService.getOcrQuestion(questionNo, cardId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                if (bean.success()) {
                    QuestionDetailBean detailBean = bean.getData();
                    if (detailBean != null) {
                        stage = 2;
                        paperId = detailBean.getpId();
                        playQuestionMedia(detailBean.getpContentMediaUrl());
                        startButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    /**
     * Scan games need no question card: the fetch uses only cardId, and the answer later comes
     * from a scanned answer card rather than a photo.
     */
    private void fetchScanQuestion() {
        ApiService.getScanQuestion(cardId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                if (bean.success()) {
                    QuestionDetailBean detailBean = bean.getData();
                    if (detailBean != null) {
                        startButton.setVisibility(View.GONE);
                        paperId = detailBean.getpId();
                        playQuestionMedia(detailBean.getpContentMediaUrl());
                        stage = 2;
                    }
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as fetchOcrQuestion against the mle endpoint.
     */
    private void fetchMleQuestion() {
        ApiService.getMleQuestion(questionNo, cardId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                if (bean.success()) {
                    QuestionDetailBean detailBean = bean.getData();
                    if (detailBean != null) {
                        stage = 2;
                        paperId = detailBean.getpId();
                        playQuestionMedia(detailBean.getpContentMediaUrl());
                        startButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    /**
     * Same flow as fetchOcrQuestion for the log game.
     */
    private void fetchLogQuestion() {
        ApiService.getLogQuestion(questionNo, cardId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                if (bean.success()) {
                    QuestionDetailBean detailBean = bean.getData();
                    if (detailBean != null) {
                        stage = 2;
                        paperId = detailBean.getpId();
                        playQuestionMedia(detailBean.getpContentMediaUrl());
                        startButton.setVisibility(View.GONE);
                    }
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_game:
                onStartGame();
                break;
            case R.id.back_finish:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /**
     * At stage 0 nothing has started, so the default back behaviour applies; from stage 1 on, the
     * activity finishes and posts a RestartGameEvent with no code.
     */
    @Override
    public void onBackPressed() {
        if (finishing) {
            return;
        }
        finishing = true;
        if (stage == 0) {
            super.onBackPressed();
        } else {
            finish();
            EventBus.getDefault().post(new RestartGameEvent(null));
        }
    }

    /**
     * The posted code has the same "type_card" form that initViews splits, e.g. "ocr_12"; if
     * either part is empty, a null code is posted instead.
     */
    private void exitGame() {
        finish();
        if (!ViewUtil.isEmpty(gameType) && !ViewUtil.isEmpty(cardId)) {
            EventBus.getDefault().post(new RestartGameEvent(gameType + "_" + cardId));
        } else {
            EventBus.getDefault().post(new RestartGameEvent(null));
        }
    }

    /**
     * super runs first, then the finish timer, the countdown, the handler's pending ticks and the
     * player are each stopped; nulling the fields makes a second call skip them.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishTimer != null) {
            finishTimer.cancel();
            finishTimer = null;
        }
        // The question countdown and the stopwatch stop with the screen, so neither starts the
        // scanner nor touches the views after it is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        if (elapsedHandler != null) {
            elapsedHandler.removeCallbacksAndMessages(null);
            elapsedHandler = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Reads a scan result according to stage: at 0 it must be an activation code, at 1 a numeric
     * question card, and at 2 a numeric answer card; at stage 3 the result is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaoMaEvent event) {
        if (ViewUtil.isEmpty(event.result)) {
            ToastUtils.showToastWindow(context, "二维码错误，请重新扫描");
            return;
        }
        if (stage == 0) {
            // 校验激活码，准备开始
            if (!event.result.contains("_")) {
                ToastUtils.showToastWindow(context, "激活码错误，请重新扫描");
                return;
            }
            if (!event.result.startsWith("log") && !event.result.startsWith("scan") && !event.result.startsWith("ocr") && !event.result.startsWith("mle")) {
                ToastUtils.showToastWindow(context, "激活码错误，请重新扫描");
                return;
            }
            // Example: "scan_301" passes both checks and sets gameType "scan" and cardId "301".
            stage = 1;
            String[] str = event.result.split("_");
            gameType = str[0];
            cardId = str[1];
            String gameName = "";
            switch (gameType) {
                case "scan":
                    gameName = "抢答题";
                    break;
                case "ocr":
                    gameName = "拼单词";
                    break;
                case "mle":
                    gameName = "七巧板";
                    break;
                case "log":
                    gameName = "自由练习";
                    break;
                default:
            }
            guideText.setText("准备开始\n" + gameName);
        } else if (stage == 1) {
            try {
                // Only a number that Integer.parseInt accepts is a valid card: "12" passes, while
                // "12a" or a value past Integer.MAX_VALUE throws, shows a toast and reopens the
                // scanner after 500 ms.
                Integer.parseInt(event.result);
            } catch (Exception e) {
                ToastUtils.showToastWindow(context, "题卡错误，请重新扫描");
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.startCustomCaptureActivity(GameActivity.this, 1);
                    }
                }, 500);
                return;
            }
            questionNo = event.result;
            // 根据游戏类型和题号，获取对应题目
            switch (gameType) {
                case "ocr":
                    // 拼单词
                    fetchOcrQuestion();
                    break;
                case "mle":
                    // 七巧板
                    fetchMleQuestion();
                    break;
                case "log":
                    // 自由练习
                    fetchLogQuestion();
                    break;
                default:
                    break;
            }
        } else if (stage == 2) {
            try {
                // Answer cards follow the same numeric rule as question cards.
                Integer.parseInt(event.result);
            } catch (Exception e) {
                ToastUtils.showToastWindow(context, "答案卡错误，请重新扫描");
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.startCustomCaptureActivity(GameActivity.this, 1);
                    }
                }, 500);
                return;
            }
            // Only scan games answer by card; the other types answer with a photo through the
            // button.
            switch (gameType) {
                case "scan":
                    submitScanAnswer(event.result);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends the scanned answer with the start and end times and their difference in seconds, e.g.
     * startTime 1000 and endTime 1075 send 75. A successful reply moves to stage 3 and shows the
     * result, and isCorrect 0 plays the success sound.
     */
    private void submitScanAnswer(String result) {
        endTime = System.currentTimeMillis() / 1000;
        ApiService.submitScanAnswer(context, DateUtil.formatDateTime(startTime), DateUtil.formatDateTime(endTime), endTime - startTime, result, paperId, json -> {
            QuestionBean answerBean = ApiService.getGson().fromJson(json, QuestionBean.class);
            if (answerBean.success()) {
                guideText.setVisibility(View.GONE);
                stage = 3;
                if (answerBean.getData().getIsCorrect() == 0) {
                    // 答案正确
                    playSuccessSound();
                } else {
                    // 答案有误
                    playFailSound();
                }
                showResult(answerBean.getData().getIsCorrect());
            } else {
                // 失败后0.5秒，重新打开扫描界面
                App.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ActivityNavigator.startCustomCaptureActivity(GameActivity.this, 1);
                    }
                }, 500);
                ToastUtils.showToastWindow(context, answerBean.getMessage());
            }
        });
    }

    /**
     * Uploads the photo and then submits the answer for the game type. The object key is the
     * file's Etag hash plus ".jpg", so an identical photo maps to the same key; the public URL is
     * mediaHost plus that key under the same folder.
     */
    private void uploadImageAndSubmit(String filePath, String token, final String gameTypeStr) {
        try {
            loadingDialog.show();
            final UploadManager uploadManager = App.getInstance().getUploadManager();
            String hash = Etag.file(filePath);
            final String key = hash + ".jpg";
            uploadManager.put(filePath, "wxvideo/" + key, token, (responseKey, info, response) -> {
                try {
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A failed upload clears submitting so the button can retry the whole capture.
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context, "上传失败，请重试");
                    submitting = false;
                    return;
                }
                uploadedImageUrl = UrlConfig.mediaHost + "/wxvideo/" + key;
                switch (gameTypeStr) {
                    case "ocr":
                        submitOcrAnswer();
                        break;
                    case "mle":
                        submitMleAnswer();
                        break;
                    case "log":
                        submitLogAnswer();
                        break;
                    default:
                        break;
                }
            }, null);
        } catch (Exception e) {
            // An error thrown before the upload starts, such as when hashing an unreadable file,
            // takes the same recovery path as a failed upload.
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "上传失败，请重试");
            submitting = false;
            try {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            } catch (Exception er) {
                er.printStackTrace();
            }
        }
    }

    /**
     * Reads the clock again, so the end time sent includes the upload time. A failure clears
     * submitting; success leaves it set, so the stopwatch stays frozen until showResult's timer
     * exits.
     */
    private void submitMleAnswer() {
        endTime = System.currentTimeMillis() / 1000;
        ApiService.submitMleAnswer(context, DateUtil.formatDateTime(startTime), DateUtil.formatDateTime(endTime), endTime - startTime, uploadedImageUrl, paperId, json -> {
            QuestionBean answerBean = ApiService.getGson().fromJson(json, QuestionBean.class);
            if (answerBean.success()) {
                if (answerBean.getData().getIsCorrect() == 0) {
                    // 答案正确
                    playSuccessSound();
                } else {
                    // 答案有误
                    playFailSound();
                }
                showResult(answerBean.getData().getIsCorrect());
            } else {
                ToastUtils.showToastWindow(context, answerBean.getMessage());
                submitting = false;
            }
        });
    }

    /**
     * Unlike the other submits, the end time stays the button-press time set in onStartGame, and
     * every successful reply counts as a good result: the log sound plays and showResult gets 0.
     */
    private void submitLogAnswer() {
        ApiService.submitLogAnswer(context, DateUtil.formatDateTime(startTime), DateUtil.formatDateTime(endTime), endTime - startTime, uploadedImageUrl, paperId, json -> {
            QuestionBean answerBean = ApiService.getGson().fromJson(json, QuestionBean.class);
            if (answerBean.success()) {
                // 游戏结束，播放结束提示，显示结果
                playLogSound();
                showResult(0);
            } else {
                ToastUtils.showToastWindow(context, answerBean.getMessage());
                submitting = false;
            }
        });
    }

    /**
     * Same flow as submitMleAnswer against the ocr endpoint.
     */
    private void submitOcrAnswer() {
        endTime = System.currentTimeMillis() / 1000;
        ApiService.submitOcrAnswer(context, DateUtil.formatDateTime(startTime), DateUtil.formatDateTime(endTime), endTime - startTime, uploadedImageUrl, paperId, json -> {
            QuestionBean answerBean = ApiService.getGson().fromJson(json, QuestionBean.class);
            if (answerBean.success()) {
                if (answerBean.getData().getIsCorrect() == 0) {
                    // 答案正确
                    playSuccessSound();
                } else {
                    // 答案有误
                    playFailSound();
                }
                showResult(answerBean.getData().getIsCorrect());
            } else {
                ToastUtils.showToastWindow(context, answerBean.getMessage());
                submitting = false;
            }
        });
    }
}
