/*
 * Always returns a new DefaultDownloadApkStrategy and ignores param.
 */
package com.baidu.duphone.appupdate;

class DownloadApkStrategyFactory {
	public static IDownloadApkStrategy createStrategy(String param){
		return new DefaultDownloadApkStrategy();
	}
}
