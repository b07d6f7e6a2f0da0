/*
 * Holds one yellow-page category: an icon, a sub name and the list of its sub-items.
 */
package com.baidu.diting.yellowpage.entity;

import com.baidu.android.UnProguardable;

import java.util.List;

public class YCategoryEntity implements UnProguardable {
    public String icon;
    public String subName;
    public List<YCategorySubItemEntity> subItems;
}
