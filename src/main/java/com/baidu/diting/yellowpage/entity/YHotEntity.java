/*
 * A plain holder with public fields and no behaviour, whose name, type and url
 * HotItemClickListener reads when its cell is tapped.
 */
package com.baidu.diting.yellowpage.entity;

import com.baidu.android.UnProguardable;

/**
 * One hot entry of the yellow-page home: a title with an image, opening url. type is one of
 * YEntityConstants (a "v" url is a page inside the downloaded page bundle).
 */
public class YHotEntity implements UnProguardable {
    public String name;
    public String image;
    public String url;
    public String type;
}
