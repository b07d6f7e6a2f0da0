/*
 * Contract for checking for an update: hasUpdate answers directly, while getUpdateInfo reports one
 * of three result codes along with an AppUpdateInfo.
 */
package com.baidu.duphone.appupdate;

public interface IGetUpdateInfoStrategy {
    int RESULT_NO_UPDATE = 2;
    int RESULT_HAS_UPDATE = 1;
    int RESULT_ERROR = 3;

    boolean hasUpdate();

    void getUpdateInfo(IGetUpdateInfoCallback callback);

    interface IGetUpdateInfoCallback {
        void onUpdateInfoResult(int result, AppUpdateInfo updateInfo);
    }
}
