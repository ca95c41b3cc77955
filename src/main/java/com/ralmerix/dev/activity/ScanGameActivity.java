/*
 * Runs one scan-answer round for the product id passed in the intent. loadQuestion sets
 * questionId, plays the question media, and only when that finishes starts the answer clock and
 * opens the capture screen. onEventMainThread checks each scanned code and either reopens the
 * scanner after a tip or hands the answer to submitAnswer. submitAnswer sends the elapsed seconds
 * together with the question id, shows a face and plays a sound that depend on the result, and
 * after that sound moves on to the prepare screen.
 */
package com.ralmerix.dev.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.QuestionBean;
import com.ralmerix.dev.bean.QuestionDetailBean;
import com.ralmerix.dev.event.SaoMaEvent;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AudioPlayer;
import app.util.DateUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the product's question, then opens the scanner on the front camera. A scanned card answers
 * the question, and the result leads to the prepare screen.
 */
public class ScanGameActivity extends BaseActivity implements View.OnClickListener {
    public static String EXTRA_PRODUCT_ID = "product_id";
    public static String EXTRA_CARD_ID = "card_id";

    private ImageView backButton;
    private ImageView centerGifView;
    private String productId;
    private String questionId;
    /**
     * Epoch seconds at the moment the question media finished; the answer time is measured from
     * here.
     */
    private long questionStartTime;
    private long answerTime;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_scan_game);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        Intent intent = getIntent();
        productId = intent.getStringExtra(EXTRA_PRODUCT_ID);

        backButton = findViewById(R.id.back_finish);
        centerGifView = findViewById(R.id.center_gif);

        backButton.setOnClickListener(this);

        ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);

        loadQuestion();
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
        super.onDestroy();
        // Stops any prompt still playing when the screen closes.
        AudioPlayer.stop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaoMaEvent event) {
        // Accepts a code only if it starts with "scan", contains "_" and splits into exactly three
        // parts, the third being the answer; "scan_x_B" sends "B", while "scan_a_b_c" splits into
        // four parts and triggers the retry tip.
        if (event.result.contains("_") && event.result.startsWith("scan")) {
            String[] list = event.result.split("_");
            if (list.length != 3) {
                // After the tip finishes, the scanner reopens in the same mode so the user can try
                // again.
                AudioPlayer.playAsset(context, "hw_tip_7.mp3",
                        mp -> ActivityNavigator.startCustomCaptureActivity(ScanGameActivity.this, 1));
            } else {
                // Elapsed time is answerTime minus questionStartTime; for example, 100 and 112
                // give 12 seconds.
                answerTime = System.currentTimeMillis() / 1000;
                submitAnswer(list[2]);
            }
        } else {
            AudioPlayer.playAsset(context, "hw_tip_7.mp3",
                    mp -> ActivityNavigator.startCustomCaptureActivity(ScanGameActivity.this, 1));
        }
    }

    private void submitAnswer(String choice) {
        ApiService.submitScanAnswer(context, DateUtil.formatDateTime(questionStartTime),
                DateUtil.formatDateTime(answerTime), answerTime - questionStartTime, choice, questionId, json -> {
                    QuestionBean result = ApiService.getGson().fromJson(json, QuestionBean.class);
                    if (result.success()) {
                        String fileName;
                        // An isCorrect of 0 shows the kaixin face and plays hw_tip_5; any other
                        // value shows the beishang face and plays hw_tip_8.
                        if (result.getData().getIsCorrect() == 0) {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.kaixin_gif);
                            fileName = "hw_tip_5.mp3";
                        } else {
                            ImageLoader.loadResource(context, centerGifView, R.drawable.beishang_gif);
                            fileName = "hw_tip_8.mp3";
                        }
                        // The move to the prepare screen waits until the feedback sound finishes.
                        AudioPlayer.playAsset(context, fileName, mp -> {
                            ActivityNavigator.startPrepareGameActivity(context, true);
                            finish();
                        });
                    } else {
                        // On failure the screen stays on the message, and the scanner is not
                        // reopened.
                        ToastUtils.showToastWindow(context, result.getMessage());
                    }
                });
    }

    private void loadQuestion() {
        ApiService.getScanQuestion(productId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean response) {
                if (response.success() && response.getData() != null) {
                    QuestionDetailBean question = response.getData();
                    questionId = question.getpId();
                    ImageLoader.loadResource(context, centerGifView, R.drawable.zhengchang_gif);

                    // The clock starts only when the question media finishes, so listening time is
                    // not counted as answer time.
                    AudioPlayer.play(question.getpContentMediaUrl(), mp -> {
                        questionStartTime = System.currentTimeMillis() / 1000;
                        ActivityNavigator.startCustomCaptureActivity(ScanGameActivity.this, 1);
                        ImageLoader.loadResource(context, centerGifView, R.drawable.no_say_gif);
                        // The hint plays after the scanner is launched, and its completion does
                        // nothing.
                        AudioPlayer.playAsset(context, "hw_tip_3.mp3", mediaPlayer -> {
                        });
                    });
                } else {
                    // If no question is returned, only this toast appears and the scanner never
                    // opens.
                    ToastUtils.showToastWindow(context, response.getMessage());
                }
            }
        });
    }
}
