/*
 * Home index configuration that Gson parses from the server's data object or from the bundled
 * asset. YellowPageManagerV2 compares zipVersion with the previous copy to decide whether to
 * download zipUrl, and checks the downloaded file against zipMd5.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

import java.util.List;

public class YellowPageIndexEntityV2 implements UnProguardable {
	
    public static final int DEFUALT_VERSION = 0;
	public int version;
	public String host;
	public List<YCategoryEntityV2> subCategories;
	public List<YHotEntityV2> mainCategories;
	public List<HotWord> hotWords;
	public String zipUrl;
	public String zipMd5;
	public List<YSuggest> hotShops;
	public int zipVersion;
    public YCollection collection;
    public List<ServiceEntity> services;
    public String dianpingRoi;
	
}
