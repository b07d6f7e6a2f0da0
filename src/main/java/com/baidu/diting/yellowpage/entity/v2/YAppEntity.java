/*
 * One recommended app that loadAppList parses with Gson: its id, name, desc, size, apkMd5, page
 * url, icon and downloadurl.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class YAppEntity implements UnProguardable {
	
	public int id;
	public String name;
	public String desc;
	public String size;
	public String apkMd5;
	public String url;
	public String icon;
	public String downloadurl;
	
}
