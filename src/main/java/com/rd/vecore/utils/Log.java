/*
 * Static pass-throughs that hand each debug, info, warning and error message, with or without a
 * Throwable, unchanged to the LogUtils method of the same letter.
 */
package com.rd.vecore.utils;

import com.rd.xpk.editor.utils.LogUtils;

/**
 * Holds no state; where the logs go is decided entirely inside LogUtils.
 */
public class Log {
    public static void d(String tag, String log) {
        LogUtils.d(tag, log);
    }

    public static void d(String tag, String log, Throwable t) {
        LogUtils.d(tag, log, t);
    }

    public static void i(String tag, String log) {
        LogUtils.i(tag, log);
    }

    public static void i(String tag, String log, Throwable t) {
        LogUtils.i(tag, log, t);
    }

    public static void w(String tag, String log) {
        LogUtils.w(tag, log);
    }

    public static void w(String tag, String log, Throwable t) {
        LogUtils.w(tag, log, t);
    }

    public static void e(String tag, String log) {
        LogUtils.e(tag, log);
    }

    public static void e(String tag, String log, Throwable t) {
        LogUtils.e(tag, log, t);
    }
}
