package com.rd.lib.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolUtils {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    /**
     * Runs the task on a pooled background thread.
     */
    public static void execute(Runnable task) {
        POOL.execute(task);
    }
}
