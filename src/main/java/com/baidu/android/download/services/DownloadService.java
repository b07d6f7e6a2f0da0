/*
 * Background service that receives commands as start intents and forwards them to a
 * DownloadTaskManager created once in onCreate. onStartCommand acts only on intents with the
 * IDownloadService action. It reads an integer "type" extra and, for per-task commands, a "url"
 * extra. An unknown or missing type (default -1) does nothing. Binding is not supported, since
 * onBind returns null.
 */
package com.baidu.android.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

/**
 * 下载后台服务 后台的下载任务管理。
 */
public class DownloadService extends Service {
    private DownloadTaskManager taskManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Created before any onStartCommand call, so every command below reaches the same manager
        // and its task state.
        taskManager = new DownloadTaskManager(this);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        String action = intent.getAction();
        // 根据上层的指令做出处理
        if (action.equals("com.baidu.android.download.services.IDownloadService")) {

            int type = intent.getIntExtra("type", -1);

            switch (type) {
            // 接收到添加新任务的请求
                case 3:
                    String url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        taskManager.addTask(url);
                    }
                    break;

                case 4:
                    url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        taskManager.stopTask(url);
                    }
                    break;

                case 5:
                    url = intent.getStringExtra("url");
                    if (!TextUtils.isEmpty(url)) {
                        taskManager.restartTask(url);
                    }
                    break;

                // One command toggles: it either resumes all tasks or stops them all, depending on
                // whether the manager reports downloading.
                case 2:
                    if (!taskManager.isDownloading()) {
                        // 暂停状态，继续全部任务
                        taskManager.startAll();
                    } else {
                        // 开始状态，停止所有任务
                        taskManager.stopAll();
                    }
                    break;

                case 10:
                    taskManager.setOnlyWifi();
                    break;

                case 11:
                    taskManager.setWifiAnd3G();
                    break;

                case 6:
                    url = intent.getStringExtra("url");
                    // A task is deleted only when it is not currently running; a delete request
                    // for a running task is dropped silently.
                    if (!TextUtils.isEmpty(url) && !taskManager.isTaskRunning(url)) {
                        taskManager.deleteTask(url);
                    }
                    break;

                case 7:
                    taskManager.deleteAllTasks();
                    break;
                default:
                    break;

            }
        }

        // Tells the system not to recreate the service after it is killed unless new start intents
        // are pending.
        return START_NOT_STICKY;
    }
}
