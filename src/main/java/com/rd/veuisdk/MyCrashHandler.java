/*
 * A process-wide singleton that becomes the default uncaught-exception handler once init runs.
 * Each crash's stack trace is appended to crash.log in the app's files directory, and the crash is
 * then passed to whichever handler was installed before.
 */
package com.rd.veuisdk;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;

/**
 * Writes an uncaught exception to crash.log in the app's files, then hands it to the previous
 * handler.
 */
public class MyCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final MyCrashHandler INSTANCE = new MyCrashHandler();
    private Thread.UncaughtExceptionHandler previous;
    private File log;

    public static MyCrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        log = new File(context.getFilesDir(), "crash.log");
        // Checking for itself keeps a repeated init from storing this handler as its own previous
        // one, which would recurse forever.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previous = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        // Opens the file in append mode. A failure to write is swallowed, so the crash still
        // reaches the previous handler.
        try (PrintWriter out = new PrintWriter(new FileWriter(log, true))) {
            e.printStackTrace(out);
        } catch (Exception ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
