/*
 * Stand-in for the Qiniu RTC SDK's room states (QNDroidRTC; no registry serves it).
 */
package com.qiniu.droid.rtc;

public enum QNRoomState {
    IDLE, CONNECTING, CONNECTED, RECONNECTING, RECONNECTED
}
