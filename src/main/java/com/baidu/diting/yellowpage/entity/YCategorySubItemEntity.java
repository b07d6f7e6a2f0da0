/*
 * A plain holder with public fields and no behaviour, which click listeners read directly.
 */
package com.baidu.diting.yellowpage.entity;

import com.baidu.android.UnProguardable;

/**
 * One named category entry, opening url. type is one of YEntityConstants.
 */
public class YCategorySubItemEntity implements UnProguardable {
    public String name;
    public String url;
    public String type;
}
