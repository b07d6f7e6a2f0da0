/*
 * Holds one parsed update check: whether an update exists, version details with the force flag,
 * and the download url, checksum and size.
 */
package com.baidu.duphone.appupdate;

public class  AppUpdateInfo {
    public boolean hasUpdate; 
    public class VersionInfo{
    	public int versionCode;
    	public String versionName;
    	public String description;
    	public boolean force;
    }
    public class AppInfo{
    	public String url;
    	public String checksum;
    	public long size;
    }
    /**
     * Both parts are created up front, so parsers fill them in place and readers never see null
     * holders.
     */
    public VersionInfo versionInfo = new VersionInfo();
    public AppInfo appInfo = new AppInfo();
}
