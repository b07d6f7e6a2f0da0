/*
 * A name and tel pair, used for the hotShops list of the index entity.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class YSuggest implements UnProguardable {
	
	public String name;
	public String tel;
	
}
