/*
 * Contract for downloading an update package asynchronously; the callback reports success,
 * cancellation or failure as one code.
 */
package com.baidu.duphone.appupdate;

interface IDownloadApkStrategy {
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 3;
    int RESULT_CANCELLED = 2;

    void downloadApk(AppUpdateInfo info, IDownloadApkCallback callback);

    interface IDownloadApkCallback {
        void onDownloadResult(int result);
    }
}
