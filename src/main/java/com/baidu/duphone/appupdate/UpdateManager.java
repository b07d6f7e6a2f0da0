/*
 * Process-wide singleton that starts update runs and holds their shared state: a busy flag, the
 * "update" storage area and the download directory path. While the flag is set, update() returns
 * early, and at most one tip is shown every five seconds. The flag changes only through
 * setUpdating and clearUpdating, so whatever starts a run must clear it afterwards, or every later
 * call is refused. The static helpers compare the installed version code with the latest one kept
 * in preferences.
 */
package com.baidu.duphone.appupdate;

import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.AppInfoManager;
import com.baidu.android.storage.IStorage;
import com.baidu.android.storage.StorageFactory;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

import java.io.File;
import java.io.IOException;

public class UpdateManager {

    private static UpdateManager instance = new UpdateManager();

    private String downloadDir;

    private IStorage storage;

    private boolean isUpdating;
    /**
     * Time of the last busy check that passed the five-second window, used to throttle the tip.
     */
    private long lastToastTime;

    public static UpdateManager getInstance() {
        if (instance == null) {
            instance = new UpdateManager();
        }
        return instance;
    }

    private UpdateManager() {
        downloadDir = "duphone" + File.separator + "download";
        storage = StorageFactory.getStorage(DuphoneApplication.getInstance(), "update");
    }

    public void update(boolean silentMode) {
        DXbbLog.logInfo("ljd", "update:" + silentMode + "|isUpdating:" + isUpdating);
        if (isUpdating) {
            // Example: busy calls at 0s, 3s and 6s stamp 0s and 6s, and the 3s call shows nothing.
            // A silent call still stamps the time, so it also starts a quiet window.
            if (System.currentTimeMillis() - lastToastTime >= 5 * 1000) {
                if (!silentMode) {
                    Toast.makeText(DuphoneApplication.getInstance(), R.string.is_updating_tip, Toast.LENGTH_SHORT).show();
                }
                lastToastTime = System.currentTimeMillis();
            }
            // already running
            return;
        }
        IUpdateStrategy strategy = UpdateStrategyFactory.create("");
        strategy.startUpdate(silentMode);
    }

    void setUpdating() {
        isUpdating = true;
    }

    void clearUpdating() {
        isUpdating = false;
    }

    File getApkFile(AppUpdateInfo appUpdateInfo) {
        // For versionName "2.1" this is duphone/download/2.1.apk inside the storage area. An
        // IOException leaves the result null.
        String filename = downloadDir + File.separator + appUpdateInfo.versionInfo.versionName + ".apk";
        File file = null;
        try {
            file = storage.getFile(filename, false);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    public static boolean hasNewVersion() {
        int version = AppInfoManager.getInstance().getVersionCode();
        DXbbLog.logInfo("ljd", ""+Preferences.getUpdateLatestVersionCode());
        // True only when the stored latest code is strictly greater than the installed one. Equal
        // codes mean no update.
        return version < Preferences.getUpdateLatestVersionCode();
    }

    public static String getUpdateVersion() {
        return Preferences.getUpdateLatestVersionName();
    }
}
