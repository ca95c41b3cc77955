/*
 * Drives one question of a game. It loads a question for the card and product IDs from the intent,
 * plays its audio, and the playback callback opens the timer game screen. A GameTimeEvent on the
 * main thread stores the timing and starts a camera capture on the surface view. The saved picture
 * is uploaded, and its media URL is submitted with the start time, end time and duration. A
 * successful submission opens the prepare game screen and closes this one.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.QuestionBean;
import com.ralmerix.dev.bean.QuestionDetailBean;
import com.ralmerix.dev.event.GameTimeEvent;
import com.ralmerix.dev.manager.ActivityNavigator;
import com.ralmerix.dev.manager.App;

import app.camera.CameraCapture;
import app.config.UrlConfig;
import app.dialog.LoadingDialog;
import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AppUtils;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.utils.Etag;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogGameActivity extends BaseActivity implements View.OnClickListener {

    public static String EXTRA_PRODUCT_ID = "product_id";
    public static String EXTRA_CARD_ID = "card_id";
    private String productId;
    private String cardId;
    private ImageView backButton;
    private ImageView centerGif;
    /**
     * Set from the loaded question and sent with the answer.
     */
    private String questionId;
    /**
     * Timing from the last GameTimeEvent; submitAnswer reads its start and end, so it must be set
     * before an upload succeeds.
     */
    private GameTimeEvent gameTimeEvent;
    private LoadingDialog loadingDialog;

    public SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_log_game);
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(context, R.style.add_dialog);

        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        cardId = getIntent().getStringExtra(EXTRA_CARD_ID);

        backButton = findViewById(R.id.back_finish);
        centerGif = findViewById(R.id.center_gif);
        surfaceView = findViewById(R.id.surface_view);

        backButton.setOnClickListener(this);

        ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);

        loadQuestion();
    }

    private void loadQuestion() {
        ApiService.getLogQuestion(cardId, productId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                // A failed or empty answer only shows a toast, and the screen stays open.
                if (bean.success() && bean.getData() != null) {
                    QuestionDetailBean data = bean.getData();
                    questionId = data.getpId();
                    ImageLoader.loadResource(context, centerGif, R.drawable.zhengchang_gif);
                    // The animation is switched while the audio plays; the callback passed to play
                    // opens the timer game screen and restores the first animation.
                    AudioPlayer.play(data.getpContentMediaUrl(), player -> {
                        ActivityNavigator.startTimerGameActivity(context);
                        ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);
                    });
                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_finish) {
            onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any audio still playing when the screen goes away.
        AudioPlayer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameTimeEvent event) {
        // Stored for submitAnswer before the capture starts.
        gameTimeEvent = event;
        startCapture();
    }

    private void startCapture() {
        loadingDialog.show();
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        // The holder type is set before the capture object is added as the holder's callback.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        CameraCapture capture = new CameraCapture(this);
        capture.capturing = true;
        // Once the picture is saved, the loading dialog closes and the file is uploaded with the
        // token held in AppUtils.
        capture.setOnPictureSavedListener(path -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            upload(path, AppUtils.uploadToken);
        });
        surfaceHolder.addCallback(capture);
    }

    private void upload(String tempPath, String token) {
        // 上传
        try {
            loadingDialog.show();
            UploadManager uploadManager = App.getInstance().getUploadManager();
            // 文件名
            String fileName = Etag.file(tempPath) + ".jpg";
            // The object key is "wxvideo/" plus the name, and the URL built on success uses the
            // same path on the media host.
            uploadManager.put(tempPath, "wxvideo/" + fileName, token, (key, info, response) -> {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context, "上传失败，请重试");
                    return;
                }
                submitAnswer(UrlConfig.mediaHost + "/wxvideo/" + fileName);
            }, null);
        } catch (Exception e) {
            // Failures before the upload starts, such as reading the file for its hash, show a
            // toast and close the dialog.
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "上传失败，请重试");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

    private void submitAnswer(String mediaUrl) {
        // Duration is end minus start in the event's units; for example, a start of 1000 and an
        // end of 6500 give 5500.
        ApiService.submitLogAnswer(context, DateUtil.formatDateTime(gameTimeEvent.startTime), DateUtil.formatDateTime(gameTimeEvent.endTime), gameTimeEvent.endTime - gameTimeEvent.startTime, mediaUrl, questionId, result -> {
            QuestionBean bean = ApiService.getGson().fromJson(result, QuestionBean.class);
            // On success the prepare game screen opens with true and this one finishes; otherwise
            // the message is shown and the screen stays.
            if (bean.success()) {
                ActivityNavigator.startPrepareGameActivity(context, true);
                finish();
            } else {
                ToastUtils.showToastWindow(context, bean.getMessage());
            }
        });
    }
}
