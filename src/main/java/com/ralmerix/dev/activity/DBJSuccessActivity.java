/*
 * Shows one of two result images, chosen by the "state" intent extra. Back, whether the back_image
 * tap or the system back, opens the start screen through ActivityNavigator instead of just closing
 * this one.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralmerix.dev.R;
import com.ralmerix.dev.manager.ActivityNavigator;

import app.util.ViewUtil;

public class DBJSuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView backImage;
    private ImageView contentImage;

    private int state;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        contentImage = findViewById(R.id.content_layout);
        backImage = findViewById(R.id.back_image);
        backImage.setOnClickListener(this);
        // A missing extra defaults to 1. Values other than 1 and 2 leave the image set by the
        // layout.
        state = getIntent().getIntExtra("state", 1);
        if (state == 1) {
            contentImage.setImageResource(R.drawable.request_success_img);
        } else if (state == 2) {
            contentImage.setImageResource(R.drawable.request_success);
        }
    }

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_d_b_j_success);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the system back does not finish this activity. It opens the
        // start screen instead.
        ActivityNavigator.startInitActivity(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_image:
                // The on-screen back view takes the same path as the system back key.
                onBackPressed();
                break;

        }
    }


}
