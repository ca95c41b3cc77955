package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * frameIndexes and frameExtraData run parallel over the frames hit, or are null when nothing was
 * hit. Returning true intercepts the point: no finger audio plays.
 */
public interface IFingerDetectListener {
    boolean onFingerDetectSuccess(Point2f[] absolutePoints, Point2f[] relativePoints, int[] frameIndexes,
                                  String[] frameExtraData);

    void onFingerDetectFail(int code, String msg);
}
