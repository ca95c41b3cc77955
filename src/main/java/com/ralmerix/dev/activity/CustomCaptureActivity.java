/*
 * Runs a full-screen barcode scan with an animated scan line over a DecoratedBarcodeView, and a
 * CustomCaptureManager that drives decoding. onCreate sets window features and keeps the screen on
 * before calling super.onCreate. initViews builds the manager once and starts decoding. The first
 * result is posted as a SaoMaEvent on the default EventBus, and then the screen finishes, so
 * callers get the result by subscribing, not through setResult. Pause, resume, destroy, saved
 * state and permission results are all forwarded to the manager, which shares the activity's
 * lifecycle.
 */
package com.ralmerix.dev.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.SaoMaEvent;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import app.util.CustomCaptureManager;
import app.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

public class CustomCaptureActivity extends BaseActivity {
    private DecoratedBarcodeView barcodeView;
    private CustomCaptureManager captureHelper;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        barcodeView = findViewById(R.id.dbv_custom);
        ImageView lineImage = findViewById(R.id.sao_yi_sao_line);
        // scan line moves from the top to the bottom of the parent and repeats
        TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation
                .ABSOLUTE, 0f, Animation.RELATIVE_TO_PARENT, -0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        // RELATIVE_TO_PARENT multiplies the Y values by the parent's height: with a 1000 px parent
        // the line travels from -500 px to +500 px of its own position. Each pass takes 3000 ms,
        // repeat count -1 means endless, RESTART jumps back to the start, and the linear
        // interpolator keeps the speed even.
        animation.setDuration(3000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        animation.setInterpolator(new LinearInterpolator());
        lineImage.setAnimation(animation);

        // The null check stops a second manager, and a second decode, from being created if
        // initViews runs again on the same instance.
        if (captureHelper == null) {
            captureHelper = new CustomCaptureManager(this, barcodeView);
            // Passing savedInstanceState lets the manager pick up the state it wrote in
            // onSaveInstanceState when the activity is recreated.
            captureHelper.initializeFromIntent(getIntent(), savedInstanceState);
            // The listener posts the scan result as an event and then closes the screen.
            captureHelper.setResultListener(result -> {
                SaoMaEvent event = new SaoMaEvent();
                event.result = result;
                EventBus.getDefault().post(event);
                finish();
            });
            captureHelper.decode();
        }
    }


    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_custom_capture);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // requestWindowFeature throws once content has been set, so these calls come before
        // super.onCreate. HONEYCOMB is API level 11.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
        } else {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // Keeps the display awake for as long as this window is shown during scanning.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        captureHelper.onDestroy();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The barcode view gets the key first. Only if it doesn't consume the key does the default
        // handling run.
        return barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        captureHelper.onPause();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Permission results go to the capture manager, which handles the camera permission it
        // needs.
        captureHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        captureHelper.onResume();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        captureHelper.onSaveInstanceState(outState);
    }


}
