package com.baidu.duphone.appupdate;

interface IDownloadApkStrategy {
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 2;
    int RESULT_CANCELLED = 3;

    void startDownload(AppUpdateInfo info, IDownloadApkCallback callback);

    interface IDownloadApkCallback {
        void onDownloadResult(int result);
    }
}
