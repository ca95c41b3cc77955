/*
 * Stand-in for the Qiniu RTC SDK's audio routes (QNDroidRTC; no registry serves it).
 */
package com.qiniu.droid.rtc.model;

public enum QNAudioDevice {
    SPEAKER_PHONE, EARPIECE, WIRED_HEADSET, BLUETOOTH
}
