/*
 * A single public entry point that starts crash capture and file logging together and stops file
 * logging, delegating both to the package-private singletons.
 */
package com.dravaren.basesdk.logger;

import android.content.Context;

public class LoggerService {

    private LogDumper logDumper = LogDumper.getInstance();
    private CrashHandler crashHandler = CrashHandler.getInstance();

    private LoggerService() {
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static LoggerService getInstance() {
        return LoggerService.SingletonHolder.sInstance;
    }

    public static class SingletonHolder {
        private static final LoggerService sInstance = new LoggerService();
    }

    /**
     * 启动
     *
     * @param context
     */
    public void start(Context context) {
        // The crash handler is installed first, so a crash during logDumper.start is already
        // captured.
        crashHandler.init(context);
        logDumper.start(context);
    }

    /**
     * 停止
     */
    public void stop() {
        // Only file logging stops; the crash handler stays installed.
        logDumper.stop();
    }
}
