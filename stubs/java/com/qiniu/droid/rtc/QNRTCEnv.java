/*
 * Stand-in for the Qiniu RTC SDK's QNRTCEnv (QNDroidRTC, shipped as a jar with native libraries; no registry serves
 * it): keeps the context and the DNS manager it is handed.
 */
package com.qiniu.droid.rtc;

import android.content.Context;

import com.qiniu.android.dns.DnsManager;

public class QNRTCEnv {
    private static Context context;
    private static DnsManager dnsManager;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setDnsManager(DnsManager manager) {
        dnsManager = manager;
    }

    public static Context getContext() {
        return context;
    }

    public static DnsManager getDnsManager() {
        return dnsManager;
    }
}
