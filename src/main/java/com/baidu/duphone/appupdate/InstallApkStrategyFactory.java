/*
 * Builds an installer. The name argument is ignored, and each call returns a new
 * DefaultInstallApkStrategy.
 */
package com.baidu.duphone.appupdate;

class InstallApkStrategyFactory {
    public static IInstallApkStrategy create(String name) {
        return new DefaultInstallApkStrategy();
    }
}
