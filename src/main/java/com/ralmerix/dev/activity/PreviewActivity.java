/*
 * Shows a live camera preview: a CameraCapture built with only the activity is attached as the
 * surface holder's callback, and the back button finishes the screen.
 */
package com.ralmerix.dev.activity;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.ralmerix.dev.R;

import app.camera.CameraCapture;
import app.util.ViewUtil;

/**
 * Camera preview, for checking the camera.
 */
public class PreviewActivity extends BaseActivity {

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_preview);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        findViewById(R.id.back_finish).setOnClickListener(v -> finish());
        SurfaceView surfaceView = findViewById(R.id.surface_view);
        surfaceView.getHolder().addCallback(new CameraCapture(this));
    }
}
