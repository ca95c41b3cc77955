/*
 * Tapping start swaps the button for a camera surface and attaches a front-facing CameraCapture as
 * the surface holder's callback. When CameraCapture reports a saved picture path, the path is
 * posted on the default EventBus and the screen finishes.
 */
package com.ralmerix.dev.activity;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;

import com.ralmerix.dev.R;
import com.ralmerix.dev.event.CheckPersonEvent;

import app.camera.CameraCapture;
import app.util.ViewUtil;

import org.greenrobot.eventbus.EventBus;

/**
 * Person check of the companion application: a photo from the front camera goes back to the form as
 * a CheckPersonEvent, and the screen closes.
 */
public class PersonCheckActivity extends BaseActivity implements View.OnClickListener {

    private SurfaceView surfaceView;

    @Override
    protected View createContentView() {
        setLightStatusBar(false);
        return ViewUtil.inflate(context, R.layout.activity_person_check);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        surfaceView = findViewById(R.id.surface_view);
        findViewById(R.id.back_finish).setOnClickListener(this);
        findViewById(R.id.start_check).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_finish) {
            finish();
        } else if (v.getId() == R.id.start_check) {
            // Hiding the button keeps a second tap from creating another capture for the same
            // surface.
            v.setVisibility(View.GONE);
            surfaceView.setVisibility(View.VISIBLE);
            CameraCapture capture = new CameraCapture(this, Camera.CameraInfo.CAMERA_FACING_FRONT);
            // Set, along with the listener, before the capture is attached to the surface.
            capture.capturing = true;
            capture.setOnPictureSavedListener(path -> {
                CheckPersonEvent event = new CheckPersonEvent();
                event.personImage = path;
                // Posted before finish, so the path reaches subscribers of the default bus while
                // this screen closes.
                EventBus.getDefault().post(event);
                finish();
            });
            surfaceView.getHolder().addCallback(capture);
        }
    }
}
