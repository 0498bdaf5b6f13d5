/*
 * Runs work on one shared cached thread pool, optionally finishing on the main thread through a
 * Handler on the main looper.
 */
package com.rd.lib.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    /**
     * A cached pool starts threads as needed and reuses idle ones, so a task never waits for a
     * free thread.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /**
     * Runs the task on a pooled background thread.
     */
    public static void execute(Runnable task) {
        POOL.execute(task);
    }

    /**
     * Runs onBackground on a pool thread, then onEnd on the main thread.
     */
    public static void executeEx(final ThreadPoolRunnable runnable) {
        final Handler handler = new Handler(Looper.getMainLooper());
        execute(new Runnable() {
            @Override
            public void run() {
                // If onBackground throws, the post is never reached, so onEnd is not called.
                runnable.onBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        runnable.onEnd();
                    }
                });
            }
        });
    }

    public interface ThreadPoolRunnable {
        void onBackground();

        void onEnd();
    }
}
