/*
 * Singleton that lazily reads and caches this app's process name, package name, version code and
 * version name. The package values come from one PackageManager lookup, made on the first request
 * for any of them. The process name comes from matching this process id against the running
 * processes. All cached values are static, so every caller sees the same copies.
 */
package com.daldato.dxbb;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.util.List;

public class AppInfoManager {

    private static int versionCode = 0;
    private static String versionName = null;
    private static String packageName = null;

    private static String processName = null;

    /**
     * The holder class is initialized, and the instance created, on the first call to getInstance.
     */
    private static class SingletonFactory {
        private static AppInfoManager instance = new AppInfoManager();
    }

    public static AppInfoManager getInstance() {
        return SingletonFactory.instance;
    }

    private static Context getAppContext() {
        return DuphoneApplication.getInstance();
    }

    public String getProcessName() {
        if (processName == null) {
            Context app = getAppContext();
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            // Scans every running process; if more than one entry has this pid, the last match is
            // kept, and if none matches, null is returned.
            for (RunningAppProcessInfo pi : processes) {
                if (pi.pid == pid) {
                    processName = pi.processName;
                }
            }
            return processName;
        } else {
            return processName;
        }
    }

    public String getPackageName2() {
        if (packageName == null) {
            loadPackageInfo();
        }
        return packageName;
    }

    public int getVersionCode() {
        // A version code of 0 is treated as not yet loaded, so the lookup runs again on each call
        // while the value stays 0.
        if (versionCode == 0) {
            loadPackageInfo();
        }
        return versionCode;
    }

    public String getVersionName() {
        if (versionName == null) {
            loadPackageInfo();
        }
        return versionName;
    }

    private void loadPackageInfo() {
        PackageManager pm = getAppContext().getPackageManager();
        try {
            PackageInfo info = pm.getPackageInfo(getAppContext().getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
            packageName = info.packageName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }
    
    
}
