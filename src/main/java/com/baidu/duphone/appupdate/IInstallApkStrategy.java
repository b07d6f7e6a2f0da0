/*
 * Contract for installing a downloaded package; the callback reports success, cancellation or
 * failure as one code, and these codes match the download codes.
 */
package com.baidu.duphone.appupdate;

interface IInstallApkStrategy {
    int RESULT_SUCCESS = 1;
    int RESULT_FAILURE = 3;
    int RESULT_CANCELLED = 2;

    void installApk(AppUpdateInfo appUpdateInfo, IInstallApkCallback callback);

    interface IInstallApkCallback {
        void onInstallResult(int result);
    }
}
