/*
 * Stand-in for the Qiniu RTC SDK's beauty filter setting (QNDroidRTC; no registry serves it): the stand-in
 * engine has no camera filter.
 */
package com.qiniu.droid.rtc;

public class QNBeautySetting {
    public QNBeautySetting(float smooth, float whiten, float redden) {
    }
}
