/*
 * The collection block of the index. Its hasFav flag is stored by YellowPageManagerV2 through
 * setHasFavorite, alongside a category list and an index string.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

import java.util.List;

public class YCollection implements UnProguardable{
    public boolean hasFav;
    public List<YCollectionCategory> category;
    public String index;
}
