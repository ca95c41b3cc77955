package com.dravaren.basesdk.common.utils;

import com.dravaren.basesdk.logger.VTLogger;

/**
 * The base SDK's log: logcat, and the log file once LoggerService has started.
 */
public class LogUtils {
    private static final VTLogger LOGGER = new VTLogger.Builder()
            .setModuleName("BaseSDK")
            .setLogLevel(VTLogger.LEVEL_DEBUG)
            .setDebuggable(true)
            .build();

    public static void d(String tag, String msg) {
        log(VTLogger.LEVEL_DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        log(VTLogger.LEVEL_INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        log(VTLogger.LEVEL_WARN, tag, msg);
    }

    /**
     * The public method and this one sit between the caller and getCallerStackTraceElement, so the
     * element it picks is the caller's.
     */
    private static void log(int level, String tag, String msg) {
        StackTraceElement caller = VTLogger.getCallerStackTraceElement();
        if (level == VTLogger.LEVEL_DEBUG) {
            LOGGER.d(caller, tag, msg);
        } else if (level == VTLogger.LEVEL_INFO) {
            LOGGER.i(caller, tag, msg);
        } else {
            LOGGER.w(caller, tag, msg);
        }
    }
}
