/*
 * Stand-in for the Qiniu RTC SDK's statistics report (QNDroidRTC; no registry serves it). The stand-in engine
 * reports none.
 */
package com.qiniu.droid.rtc;

public class QNStatisticsReport {
}
