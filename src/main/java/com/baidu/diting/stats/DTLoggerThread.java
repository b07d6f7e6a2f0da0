/*
 * Process-wide background HandlerThread named "Diting Statistics", created and started on the
 * first getInstance; report forwards to DTReportManager on the caller's thread, not on this one.
 */
package com.baidu.diting.stats;

import android.content.Context;
import android.os.HandlerThread;

/**
 * 统计模块对外直接入口
 */
public class DTLoggerThread extends HandlerThread {
    private static DTLoggerThread instance = null;

    private DTLoggerThread() {
        super("Diting Statistics");
        start();
    }

    public synchronized static DTLoggerThread getInstance() {
        if (instance == null) {
            instance = new DTLoggerThread();
        }
        return instance;
    }

    public void report(Context context, String key, boolean isSuccess) {
        DTReportManager.report(context, key, isSuccess);
    }
}
