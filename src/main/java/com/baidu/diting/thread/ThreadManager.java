/*
 * A cached pool: tasks start at once on idle or new threads, with no limit on how many run
 * together, and the pool is never shut down.
 */
package com.baidu.diting.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background tasks on a shared pool of worker threads.
 */
public class ThreadManager {

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void startTask(Runnable task) {
        executor.execute(task);
    }
}
