/*
 * Stand-in for the Qiniu RTC SDK's track kinds (QNDroidRTC; no registry serves it).
 */
package com.qiniu.droid.rtc;

public enum QNTrackKind {
    AUDIO, VIDEO
}
