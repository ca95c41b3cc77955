/*
 * Full-screen screen that shows an animation and, after a short delay, plays the audio whose URL
 * arrives in the media_url extra. It closes itself when playback ends or the back button is
 * tapped. onDestroy stops the audio and clears the shared handler.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.manager.App;

import app.util.AudioPlayer;
import app.util.ImageLoader;
import app.util.ViewUtil;

public class AnimatorActivity extends BaseActivity implements View.OnClickListener {

    public static String mediaUrlExtra = "media_url";
    private String mediaUrl;

    private ImageView backButton;
    private ImageView centerGif;


    @Override
    protected View createContentView() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_animator);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        mediaUrl = getIntent().getStringExtra(mediaUrlExtra);

        backButton = findViewById(R.id.back_finish);
        centerGif = findViewById(R.id.center_gif);

        backButton.setOnClickListener(this);

        ImageLoader.loadResource(context, centerGif, R.drawable.zhengchang_gif);

        // Playback starts 500 ms after setup on the App handler; its completion callback swaps to
        // the idle animation and finishes the screen.
        App.getHandler().postDelayed(() -> AudioPlayer.play(mediaUrl, mediaPlayer -> {
            ImageLoader.loadResource(context, centerGif, R.drawable.no_say_gif);
            finish();
        }), 500);//延迟播放

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_finish:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AudioPlayer.stop();
        // A null token clears every pending callback and message on that handler, including the
        // delayed playback if it has not run yet.
        App.getHandler().removeCallbacksAndMessages(null);

    }
}
