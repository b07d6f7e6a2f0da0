/*
 * Gson target for one icon row: image URL, row text and the page opened on tap.
 */
package com.baidu.diting.notification;

import com.baidu.android.UnProguardable;

public class PushYellowPageIcon implements UnProguardable {
    public String iconUrl;
    public String title;
    public String url;
}
