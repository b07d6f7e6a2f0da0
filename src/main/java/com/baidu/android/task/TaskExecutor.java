/*
 * Static helpers that hand a Runnable to the AsyncTask executor, start an AsyncTask after a delay
 * given in seconds, or repeat a Runnable at a fixed rate on a java.util.Timer thread.
 */
package com.baidu.android.task;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * This is not public API
 */
class TaskExecutor {
    /**
     * 提交runnable到自定义的队列中去
     */
    public static void execute(Runnable runnable) {
        AsyncTask.execute(runnable);
    }

    /**
     * 延时运行task
     *
     * @param task  要运行的task
     * @param delay 延迟时间，秒为单位
     */
    public static void executeDelayed(final AsyncTask<?, ?, ?> task, long delay) {
        // Converts seconds to milliseconds, e.g. 3 becomes 3000. TimeUnit.convert saturates at
        // Long.MAX_VALUE instead of overflowing.
        long timeInFutureInMillis = TimeUnit.MILLISECONDS
                .convert(delay, TimeUnit.SECONDS);

        // Posting to the main looper means execute() is always called on the main thread,
        // whichever thread calls executeDelayed.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                task.execute();
            }
        }, timeInFutureInMillis);
    }

    /**
     * 添加周期定时运行的计划
     *
     * @param operator     要周期运行的任务
     * @param initialDelay 第一次运行前的延迟(毫秒计)
     * @param period       每次运行的间隔(毫秒计)
     * @return 返回timer，可以用来终止执行程序
     */
    public static Timer schedulePeriodic(final Runnable operator,
                                         long initialDelay, long period) {
        Timer timer = new Timer();
        // With a fixed rate, runs that start late are fired back to back to catch up. All runs
        // share the Timer's one thread, so a slow operator delays the next run. An exception
        // thrown by operator ends the Timer.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                operator.run();
            }
        }, initialDelay, period);
        // The Timer thread is not a daemon, so the repeats continue until the caller cancels this
        // Timer.
        return timer;
    }
}
