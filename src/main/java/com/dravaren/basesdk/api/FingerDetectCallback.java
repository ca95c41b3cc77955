package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * Fingertips found in camera frames: absolute points in pixels of the frame, relative points as
 * fractions (0 to 1) of its width and height.
 */
public interface FingerDetectCallback {
    void onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints);

    void onFingerDetectFail(int code, String msg);
}
