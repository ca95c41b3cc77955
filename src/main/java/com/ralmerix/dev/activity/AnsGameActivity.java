/*
 * Runs one question of a scan-to-answer game. initViews fetches a question for the card and
 * product ids from the intent and plays its audio; when the audio ends, the start time is recorded
 * and the scanner activity opens. The scan result returns as a SaoMaEvent on the main thread, and
 * scans before the start time are ignored. A well-formed result is timed and submitted with the
 * question id, and the server's verdict picks an animation and tip sound before the prepare screen
 * opens and this one finishes. Any other result plays an error tip and reopens the scanner.
 */
package com.ralmerix.dev.activity;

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

public class AnsGameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra keys read in initViews; callers must put both ids under these names.
     */
    public static String productIdExtra = "product_id";
    public static String cardIdExtra = "card_id";

    private ImageView backButton;
    private ImageView centerGif;

    private String productId;
    private String cardId;
    /**
     * Taken from the fetched question and sent back with the answer; null until loadQuestion
     * succeeds.
     */
    private String questionId;

    /**
     * Epoch seconds. startTime is set when the question audio ends (scans before that are ignored)
     * and endTime when a well-formed scan arrives. Their difference is submitted as the duration.
     */
    private long startTime, endTime;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_ans_game);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        productId = getIntent().getStringExtra(productIdExtra);
        cardId = getIntent().getStringExtra(cardIdExtra);

        backButton = findViewById(R.id.back_finish);
        centerGif = findViewById(R.id.center_gif);

        backButton.setOnClickListener(this);

        ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);

        loadQuestion();

    }

    //根据卡id 产品id 获取问题
    private void loadQuestion() {
        // On failure, or when data is null, only the server message is shown and the scanner is
        // not opened; startTime stays 0, so nothing can be submitted.
        ApiService.getAnsQuestion(cardId, productId,
                new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
                    @Override
                    public void onResponse(QuestionBean response) {
                        if (response.success() && response.getData() != null) {
                            QuestionDetailBean data = response.getData();
                            questionId = data.getpId();

                            ImageLoader.loadResource(context, centerGif, R.drawable.zhengchang_gif);

                            AudioPlayer.play(data.getpContentMediaUrl(), mediaPlayer -> {
                                // Set before the scanner opens, which lets onEventMainThread
                                // accept results from here on; it is never reset, so later scans
                                // are accepted too.
                                startTime = System.currentTimeMillis() / 1000;

                                ActivityNavigator.startCustomCaptureActivity(AnsGameActivity.this, 1);
                                ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);
                                AudioPlayer.playAsset(context, "hw_tip_3.mp3", player -> {

                                });
                            });
                        } else {
                            ToastUtils.showToastWindow(context, response.getMessage());
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finish:
                // Back goes through onBackPressed, which reaches finish and its fade transition.
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AudioPlayer.stop();

    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    //扫码结果：以 ans 开头、按 _ 分为三段，第三段为答案
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SaoMaEvent event) {
        // A scan before the question has been played has nothing to answer; the scanner opens
        // again when it ends.
        if (startTime == 0) {
            return;
        }
        // Example: "ans_12_B" splits into three parts and submits "B". "ans_B" and "ans_1_2_3"
        // fail the length check, and so does "ans_1_", because split drops the trailing empty
        // part. Any text starting with "ans" passes this prefix test, including "answer_1_2".
        if (event.result.contains("_") && event.result.startsWith("ans")) {
            String[] dataString = event.result.split("_");
            if (dataString.length == 3) {
                endTime = System.currentTimeMillis() / 1000;

                String answer = dataString[2];
                submitAnswer(answer);
            } else {
                // A malformed scan plays the error tip, then opens the scanner again.
                AudioPlayer.playAsset(context, "hw_tip_7.mp3", player -> {
                    ActivityNavigator.startCustomCaptureActivity(AnsGameActivity.this, 1);
                });
            }
        } else {
            AudioPlayer.playAsset(context, "hw_tip_7.mp3", player -> {
                ActivityNavigator.startCustomCaptureActivity(AnsGameActivity.this, 1);
            });
        }
    }

    //submitAnsAnswer 提交结果
    private void submitAnswer(String answerString) {
        // Sends start and end as formatted times plus their difference in seconds; with startTime
        // 1000 and endTime 1012 the duration is 12.
        ApiService.submitAnsAnswer(context,
                DateUtil.formatDateTime(startTime),
                DateUtil.formatDateTime(endTime),
                (endTime - startTime),
                answerString,
                questionId,
                response -> {
                    // The callback receives raw JSON text, parsed here into a QuestionBean whose
                    // data carries isCorrect.
                    QuestionBean bean = ApiService.getGson().fromJson(response, QuestionBean.class);
                    if (bean.success()) {
                        // Both branches end alike once their tip finishes: the prepare screen
                        // opens with true and this one finishes.
                        if (bean.getData().getIsCorrect() == 0) {
                            //0-正确   1-错误
                            ImageLoader.loadResource(context, centerGif, R.drawable.kaixin_gif);
                            AudioPlayer.playAsset(context, "hw_tip_5.mp3", mediaPlayer -> {
                                ActivityNavigator.startPrepareGameActivity(context, true);
                                finish();
                            });
                        } else {
                            ImageLoader.loadResource(context, centerGif, R.drawable.beishang_gif);
                            AudioPlayer.playAsset(context, "hw_tip_8.mp3", mediaPlayer -> {
                                ActivityNavigator.startPrepareGameActivity(context, true);
                                finish();
                            });
                        }
                    } else {
                        ToastUtils.showToastWindow(context, bean.getMessage());
                    }
                });
    }


}
