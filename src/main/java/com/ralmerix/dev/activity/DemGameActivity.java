/*
 * Plays a demo question. It shows one GIF while the question for the card and product ids from the
 * intent is fetched, then switches to another GIF and passes the question's media URL to
 * AudioPlayer. The callback given to AudioPlayer.play opens the prepare-game screen with true and
 * closes this one. A failed response shows the server's message as a toast and leaves the screen
 * open. onDestroy stops AudioPlayer.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.bean.QuestionBean;
import com.ralmerix.dev.bean.QuestionDetailBean;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.net.api.ApiService;
import app.net.callback.LoadingCallback;
import app.util.AudioPlayer;
import app.util.ImageLoader;
import app.util.ViewUtil;
import app.util.toast.ToastUtils;

public class DemGameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Intent keys for the two ids sent to getDemQuestion.
     */
    public static String EXTRA_CARD_ID = "card_id";
    public static String EXTRA_PRODUCT_ID = "product_id";


    private String cardId;
    private String productId;

    private ImageView centerGif;
    private ImageView backButton;

    private void loadQuestion() {
        ApiService.getDemQuestion(cardId, productId, new LoadingCallback<QuestionBean>(QuestionBean.class, context) {
            @Override
            public void onResponse(QuestionBean bean) {
                if (bean.success() && bean.getData() != null) {
                    QuestionDetailBean detailBean = bean.getData();
                    // The GIF changes only when a question arrives. On failure the first GIF
                    // stays.
                    ImageLoader.loadResource(context, centerGif, R.drawable.zhengchang_gif);
                    AudioPlayer.play(detailBean.getpContentMediaUrl(),mediaPlayer -> {
                        ActivityNavigator.startPrepareGameActivity(context,true);
                        finish();
                    });

                } else {
                    ToastUtils.showToastWindow(context, bean.getMessage());
                }
            }
        });
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_dem_game);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finish:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // AudioPlayer.stop is called whenever the activity is destroyed, including after the play
        // callback has called finish.
        AudioPlayer.stop();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        productId = getIntent().getStringExtra(EXTRA_PRODUCT_ID);
        cardId = getIntent().getStringExtra(EXTRA_CARD_ID);
        backButton = findViewById(R.id.back_finish);
        centerGif = findViewById(R.id.center_gif);
        backButton.setOnClickListener(this);
        // The first GIF is loaded before the request goes out, so the centre view has content
        // while the question loads.
        ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);
        loadQuestion();
    }
}
