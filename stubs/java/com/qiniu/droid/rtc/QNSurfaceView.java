/*
 * Stand-in for the Qiniu RTC SDK's video render view (QNDroidRTC; no registry serves it). No media flows in
 * the stand-in: a view that a track is rendered into shows a plain dark fill.
 */
package com.qiniu.droid.rtc;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class QNSurfaceView extends View {
    private QNTrackInfo track;

    public QNSurfaceView(Context context) {
        super(context);
    }

    public QNSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void render(QNTrackInfo track) {
        this.track = track;
        setBackgroundColor(Color.DKGRAY);
    }

    public QNTrackInfo getTrack() {
        return track;
    }
}
