/*
 * Records whether the package named by DUPHONE_PACKAGE_NAME is installed, and reads that package's
 * display label from PackageManager. isInstalled returns only the value stored by the last
 * checkInstalled call, so it reports false until checkInstalled has run.
 */
package com.baidu.android;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 迁移管理类
 * 
 * 
 */
public class MigrationManager {

    public static final String DUPHONE_PACKAGE_NAME = "com.baidu.duphone";

    private static boolean installed = false;

    public static boolean isInstalled() {
        return installed;
    }

    public static void checkInstalled(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        PackageInfo pi = null;
        try {
            // A missing package throws NameNotFoundException, which leaves pi null and sets
            // installed to false.
            pi = pm.getPackageInfo(DUPHONE_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        installed = (pi != null);
    }

    /**
     * 获取app安装的label
     */
    public static String getAppLabel(Context ctx) {
        String packageName = "com.baidu.duphone";
        String appLabel = null;
        try {
            // If the package is missing or the lookup fails, the stack trace is printed and null
            // is returned.
            appLabel = ctx.getPackageManager()
                    .getApplicationLabel(
                            ctx.getPackageManager().getApplicationInfo(packageName, 0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appLabel;
    }
}
