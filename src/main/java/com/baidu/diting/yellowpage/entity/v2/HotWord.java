/*
 * A hot word's query text q and its url, filled by Gson when the index JSON is parsed.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class HotWord implements UnProguardable {
	
	public String q;
	public String url;
	
}
