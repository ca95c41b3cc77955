/*
 * Runs one round of a question game: it fetches a question, plays its audio, captures a camera
 * photo, uploads it and submits it as the answer. The type extra chooses the endpoint pair: "mle"
 * selects one, and any other value selects the OCR fetch and submit. When the question audio ends,
 * the timer screen is started. The round continues when a GameTimeEvent arrives, which starts the
 * camera preview. The saved photo is uploaded, its public URL is submitted with the event's times
 * and questionId, and the result animation and audio end with a move to the prepare screen.
 */
package com.ralmerix.dev.activity;

import android.media.MediaPlayer;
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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MOGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initViews. Callers put the product id, game type and card id under
     * these names.
     */
    public static String productIdExtra = "product_id";
    public static String typeExtra = "type";
    public static String cardIdExtra = "card_id";
    public SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private ImageView backView;
    private ImageView centerGifView;
    /**
     * Start and end times of the answer period, set only by the EventBus handler. The submit
     * methods read this field, so that event must arrive before a submit.
     */
    private GameTimeEvent gameTimeEvent;
    private String gameType;
    private String productId;
    private String cardId;
    /**
     * Id of the current question, set when the fetch succeeds and sent back with the answer.
     */
    private String questionId;
    private LoadingDialog loadingDialog;

    private void submitMleAnswer(String photoUrl) {
        // The duration argument is endTime minus startTime in the event's own units. For example,
        // a start of 1000 and an end of 4500 sends 3500 alongside the two formatted times.
        ApiService.submitMleAnswer(context, DateUtil.formatDateTime(gameTimeEvent.startTime),
                DateUtil.formatDateTime(gameTimeEvent.endTime), (gameTimeEvent.endTime - gameTimeEvent.startTime),
                photoUrl, questionId, (String result) -> {
                    QuestionBean questionBean = ApiService.getGson().fromJson(result, QuestionBean.class);
                    if (questionBean.success()) {
                        String tipAudioName;
                        // A value of 0 selects the first gif and tip audio; any other value
                        // selects the second pair.
                        if (questionBean.getData().getIsCorrect() == 0) {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.kaixin_gif);
                            tipAudioName = "hw_tip_5.mp3";
                        } else {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.beishang_gif);
                            tipAudioName = "hw_tip_8.mp3";
                        }
                        // Navigation waits for the tip audio to finish. The completion listener
                        // opens the prepare screen with true and closes this one.
                        AudioPlayer.playAsset(context, tipAudioName, (MediaPlayer mp) -> {
                            ActivityNavigator.startPrepareGameActivity(context, true);
                            finish();
                        });
                    } else {
                        ToastUtils.showToastWindow(context, questionBean.getMessage());
                    }
                });
    }

    /**
     * Same flow as submitMleAnswer, but it posts to submitOcrAnswer. Keep the two in step.
     */
    private void submitAnswer(String photoUrl) {
        ApiService.submitOcrAnswer(context, DateUtil.formatDateTime(gameTimeEvent.startTime),
                DateUtil.formatDateTime(gameTimeEvent.endTime), (gameTimeEvent.endTime - gameTimeEvent.startTime),
                photoUrl, questionId, (String result) -> {
                    QuestionBean questionBean = ApiService.getGson().fromJson(result, QuestionBean.class);
                    if (questionBean.success()) {
                        String tipAudioName;
                        if (questionBean.getData().getIsCorrect() == 0) {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.kaixin_gif);
                            tipAudioName = "hw_tip_5.mp3";
                        } else {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.beishang_gif);
                            tipAudioName = "hw_tip_8.mp3";
                        }
                        AudioPlayer.playAsset(context, tipAudioName, (MediaPlayer mp) -> {
                            ActivityNavigator.startPrepareGameActivity(context, true);
                            finish();
                        });
                    } else {
                        ToastUtils.showToastWindow(context, questionBean.getMessage());
                    }
                });
    }

    private void startPreview() {
        // The dialog stays up until the photo is saved.
        loadingDialog.show();
        surfaceView.setVisibility(View.VISIBLE);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The capture object receives the surface lifecycle through the holder callback registered
        // below, and it reports the saved file's path through the listener.
        CameraCapture callback = new CameraCapture(this);
        callback.capturing = true;
        callback.setOnPictureSavedListener((String result) -> {
            // Dismissed here because uploadPhoto shows the same dialog again straight away.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The upload token is read from AppUtils at the moment the photo is saved.
            uploadPhoto(result, AppUtils.uploadToken);
        });
        surfaceHolder.addCallback(callback);
    }

    private void loadQuestion() {
        // The type extra must be set, because equals is called on it. Any value other than "mle"
        // goes to the OCR fetch.
        if (gameType.equals("mle")) {
            fetchMleQuestion();
        } else {
            fetchQuestion();
        }
    }

    private void fetchMleQuestion() {
        ApiService.getMleQuestion(cardId, productId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean resp) {
                // A null data payload is treated like a failure, and only the message is toasted.
                if (resp.success() && resp.getData() != null) {
                    QuestionDetailBean detailBean = resp.getData();
                    questionId = detailBean.getpId();
                    ImageLoader.loadResource(context, centerGifView, R.drawable.zhengchang_gif);
                    // The question is played from its media URL. Only when playback completes is
                    // the timer screen opened and the idle gif restored.
                    AudioPlayer.play(detailBean.getpContentMediaUrl(), (MediaPlayer mp) -> {
                        ActivityNavigator.startTimerGameActivity(context);
                        ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);
                    });
                } else {
                    ToastUtils.showToastWindow(context, resp.getMessage());
                }
            }
        });
    }

    private void fetchQuestion() {
            // Same steps as fetchMleQuestion, but it calls the OCR endpoint.
            ApiService.getOcrQuestion(cardId, productId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
                @Override
                public void onResponse(QuestionBean resp) {
                    if (resp.success() && resp.getData() != null) {
                        QuestionDetailBean detailBean = resp.getData();
                        questionId = detailBean.getpId();
                        ImageLoader.loadResource(context, centerGifView, R.drawable.zhengchang_gif);
                        AudioPlayer.play(detailBean.getpContentMediaUrl(), (MediaPlayer mp) -> {
                            ActivityNavigator.startTimerGameActivity(context);
                            ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);
                        });
                    } else {
                        ToastUtils.showToastWindow(context, resp.getMessage());
                    }
                }
            });
        }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_m_o_game);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_finish:
                finish();
                break;
        }
    }

    @Override
    protected boolean usesEventBus() {
        // Opts this screen into EventBus delivery, which the GameTimeEvent handler below needs.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any question or tip audio that is still playing when the screen goes away.
        AudioPlayer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GameTimeEvent gameTimeEvent) {
        this.gameTimeEvent = gameTimeEvent;
        startPreview();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        loadingDialog = new LoadingDialog(context, R.style.add_dialog);
        // All three extras are read once here, and loadQuestion below relies on gameType already
        // being set.
        gameType = getIntent().getStringExtra(typeExtra);
        productId = getIntent().getStringExtra(productIdExtra);
        cardId = getIntent().getStringExtra(cardIdExtra);
        backView = (ImageView) findViewById(R.id.back_finish);
        centerGifView = (ImageView) findViewById(R.id.center_gif);
        surfaceView = (SurfaceView) findViewById(R.id.surface_view);
        backView.setOnClickListener(this);
        ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);
        loadQuestion();
    }

    /**
     * The catch covers only exceptions thrown while starting the upload. Results arrive in the
     * completion callback, which goes on to submit once the upload succeeded.
     */
    private void uploadPhoto(String path, String token) {
        try {
            loadingDialog.show();
            com.qiniu.android.storage.UploadManager uploadManager = App.getInstance().getUploadManager();
            // stored under a name derived from a hash of the local path
            String key = com.qiniu.android.utils.Etag.file(path) + ".jpg";
            // The object is stored under "wxvideo/" + key, for example "wxvideo/abc.jpg", and the
            // answer is then submitted as mediaHost + "/wxvideo/abc.jpg". The null last argument
            // passes no extra upload options.
            uploadManager.put(path, "wxvideo/" + key, token, (uploadKey, info, response) -> {
                // The dialog shown at the top of this method is closed whatever the outcome.
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // A failed upload only shows a retry toast. Nothing is submitted, and no new
                // capture is started here.
                if (!info.isOK()) {
                    ToastUtils.showToastWindow(context, "上传失败，请重试");
                    return;
                }
                if (gameType.equals("mle")) {
                    submitMleAnswer(UrlConfig.mediaHost + "/wxvideo/" + key);
                } else {
                    submitAnswer(UrlConfig.mediaHost + "/wxvideo/" + key);
                }
            }, null);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastWindow(context, "上传失败，请重试");
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
    }

}
