/*
 * Stand-in for the Qiniu RTC SDK's track sources (QNDroidRTC; no registry serves it).
 */
package com.qiniu.droid.rtc;

public enum QNSourceType {
    VIDEO_CAMERA, AUDIO
}
