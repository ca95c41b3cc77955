/*
 * A per-module logger, configured through Builder. It prefixes each message with the caller's
 * method name and line, writes it to logcat, and sends it to the shared LogDumper for file output.
 * Each level method first requires debuggable, then compares the configured level with that
 * method's constant, so larger settings emit more. Callers pass a StackTraceElement, usually from
 * getCallerStackTraceElement, which decides the method name and line in the message. Formatting
 * uses a per-thread buffer, so loggers can be called from any thread.
 */
package com.dravaren.basesdk.logger;

import android.annotation.SuppressLint;
import android.util.Log;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

import java.util.Formatter;

public class VTLogger {

    /**
     * A logger with level N emits every method whose constant is at most N. Level 3 emits e, w and
     * i but not d or v, and the default of 0 emits nothing.
     */
    public static final int LEVEL_ERROR = 1;  // 错误
    public static final int LEVEL_WARN = 2;  // 警告
    public static final int LEVEL_INFO = 3;  // 重要信息
    public static final int LEVEL_DEBUG = 4;  // 调试信息
    public static final int LEVEL_VERBOSE = 5;  // 冗余信息


    /**
     * 模块名称
     */
    private String moduleName;
    /**
     * 日志级别
     */
    private int level;

    /**
     * 是否可调试
     */
    private boolean debuggable;
    /**
     * 上传日志标志
     */
    private boolean uploadLogFlag;

    /**
     * Empty unless setAppID is called; it appears after the pid and tid in each file record.
     */
    private String appID = "";
    /**
     * One formatter per thread, so concurrent calls never share the StringBuilder.
     */
    private final ThreadLocal<MessageFormatter> threadLocalFormatter = new ThreadLocal<MessageFormatter>() {
        @Override
        protected MessageFormatter initialValue() {
            return new MessageFormatter();
        }
    };

    private LogDumper logDumper = LogDumper.getInstance();

    /**
     * Format log message
     */
    private class MessageFormatter {
        private StringBuilder buffer = new StringBuilder();
        /**
         * The Formatter appends into buffer, which format reads and then resets.
         */
        private Formatter formatter = new Formatter(buffer);

        /**
         * The buffer is cleared after each use, also when formatting throws, so the next call on
         * this thread starts empty.
         */
        public String format(String fmt, Object... args) {
            try {
                formatter.format(fmt, args);
                return buffer.toString();
            } finally {
                buffer.setLength(0);
            }
        }
    }

    /**
     * @param tag
     * @return
     */
    private String generateLogcatTag(@Nullable String prefix, @NonNull String tag) {
        // Moduled name "Net" and tag "Http" give "Net-Http". Only the logcat tag gets the prefix;
        // file records keep the plain tag.
        if (prefix != null) {
            return prefix + "-" + tag;
        }
        return tag;
    }

    /**
     * @param element
     * @param message
     * @return
     */
    @SuppressLint("DefaultLocale")
    private String generateMsg(StackTraceElement element, String message) {
        String methodName = element.getMethodName();
        int lineNumber = element.getLineNumber();
        return format("%s(Line:%d) %s", methodName, lineNumber, message);
    }

    /**
     * 获取调用者栈信息
     *
     * @return
     */
    public static StackTraceElement getCallerStackTraceElement() {
        // Picks a fixed depth in the current stack, so adding or removing a wrapper between the
        // caller and this method shifts which frame is returned.
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * DEBUG
     *
     * @param element
     * @param tag
     * @param message
     */
    public void d(StackTraceElement element, String tag, String message) {

        // With debuggable false nothing is written to logcat or file, whatever the level.
        if (!debuggable) {
            return;
        }

        if (level >= LEVEL_DEBUG) {
            // The message is replaced before both outputs, so logcat and the file carry the same
            // decorated text.
            message = generateMsg(element, message);
            Log.d(generateLogcatTag(moduleName, tag), message);
            // 终端写入日志
            logDumper.writeLog(appID, android.os.Process.myTid(), tag, message, "D", null);
        }
    }

    /**
     * I
     *
     * @param element
     * @param tag
     * @param message
     */
    public void i(StackTraceElement element, String tag, String message) {

        if (!debuggable) {
            return;
        }

        if (level >= LEVEL_INFO) {
            message = generateMsg(element, message);
            Log.i(generateLogcatTag(moduleName, tag), message);
            // 终端写入日志
            logDumper.writeLog(appID, android.os.Process.myTid(), tag, message, "I", null);
        }
    }

    /**
     * W
     *
     * @param element
     * @param tag
     * @param message
     */
    public void w(StackTraceElement element, String tag, String message) {

        if (!debuggable) {
            return;
        }

        if (level >= LEVEL_WARN) {
            message = generateMsg(element, message);
            Log.w(generateLogcatTag(moduleName, tag), message);
            // The level letter passed here becomes the level field of the file record.
            logDumper.writeLog(appID, android.os.Process.myTid(), tag, message, "W", null);
        }
    }

    /**
     * E
     *
     * @param element
     * @param tag
     * @param message
     */
    public void e(StackTraceElement element, String tag, String message) {

        if (!debuggable) {
            return;
        }

        if (level >= LEVEL_ERROR) {
            message = generateMsg(element, message);
            Log.e(generateLogcatTag(moduleName, tag), message);
            // 终端写入日志
            logDumper.writeLog(appID, android.os.Process.myTid(), tag, message, "E", null);
        }
    }

    /**
     * V
     *
     * @param element
     * @param tag
     * @param message
     */
    public void v(StackTraceElement element, String tag, String message) {

        if (!debuggable) {
            return;
        }

        // Emitted only when level is 5 or more.
        if (level >= LEVEL_VERBOSE) {
            message = generateMsg(element, message);
            Log.v(generateLogcatTag(moduleName, tag), message);
            // 终端写入日志
            logDumper.writeLog(appID, android.os.Process.myTid(), tag, message, "V", null);
        }
    }

    public String format(String fmt, Object... args) {

        MessageFormatter formatter = threadLocalFormatter.get();

        // initialValue always supplies a formatter, so the empty-string fallback is not reached
        // through get.
        if (formatter != null) {
            return formatter.format(fmt, args);
        }

        return "";
    }

    /**
     * 获取日志存储路径
     *
     * @return
     */
    public String getLogPath() {
        // The base directory holds both the log and crash-log subdirectories.
        return logDumper.getBaseDir();
    }

    /**
     * Builder
     */
    public static class Builder {

        /**
         * Every setter writes into this one instance, so build returns the same object each time,
         * and setters called after build still change it.
         */
        private VTLogger logger;

        public Builder() {
            logger = new VTLogger();
        }

        public Builder setModuleName(String moduleName) {
            logger.moduleName = moduleName;
            return this;
        }

        public Builder setLogLevel(int logLevel) {
            logger.level = logLevel;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            logger.debuggable = debuggable;
            return this;
        }

        /**
         * A null Boolean throws NullPointerException when it is unboxed into the primitive field.
         */
        public Builder setUploadLogFlag(Boolean uploadLogFlag) {
            logger.uploadLogFlag = uploadLogFlag;
            return this;
        }

        public Builder setAppID(String appID) {
            logger.appID = appID;
            return this;
        }

        public VTLogger build() {
            return logger;
        }

    }

    /**
     * private constructor
     */
    private VTLogger() {
    }

}
