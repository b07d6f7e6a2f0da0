/*
 * Creates a main-thread handler and a dedicated worker HandlerThread, started in the constructor,
 * so that messages sent to workHandler run off the UI thread.
 */
package com.baidu.diting.yellowpage.entity.v2;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class YellowPageModel {
    private static final int MAX_RETRY_COUNT = 3;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workHandler;
    private HandlerThread workThread = new HandlerThread("YellowPageModel work thread");

    YellowPageIndexEntityV2 indexEntity;
    public YellowPageModel() {
        workThread.start();
        // start must come before getLooper, which returns null for a thread that has not started.
        workHandler = new Handler(workThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                }
            }
        };

    }

    public void init() {

    }

    public void refresh() {
        // isReady returns false, so refresh returns at this check.
        if(!isReady()) {
            return;
        }
    }

    private boolean isReady() {
        return false;
    }
}
