/*
 * One menu item with a numeric id, text, an integer badge and an icon URL, held in MenuSetEntity's
 * list.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class MenuEntity implements UnProguardable{
    public int id;
    public String text;
    public int badge;
    public String iconUrl;
}
