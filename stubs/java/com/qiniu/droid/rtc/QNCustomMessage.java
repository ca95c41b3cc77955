/*
 * Stand-in for the Qiniu RTC SDK's custom room message (QNDroidRTC; no registry serves it). The stand-in engine
 * sends none.
 */
package com.qiniu.droid.rtc;

public class QNCustomMessage {
}
