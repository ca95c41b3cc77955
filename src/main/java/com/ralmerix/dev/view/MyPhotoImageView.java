/*
 * A PhotoView subclass that adds nothing; the two-argument constructor lets layouts inflate it.
 */
package com.ralmerix.dev.view;

import android.content.Context;
import android.util.AttributeSet;

import uk.co.senab.photoview.PhotoView;

/**
 * The zoomable image of the full-screen viewer.
 */
public class MyPhotoImageView extends PhotoView {

    public MyPhotoImageView(Context context) {
        super(context);
    }

    public MyPhotoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
