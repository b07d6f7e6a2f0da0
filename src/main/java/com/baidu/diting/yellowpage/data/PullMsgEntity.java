/*
 * Plain data holder with public String fields for a pulled message's title, description, link and
 * link title, and a toString that quotes each field.
 */
package com.baidu.diting.yellowpage.data;

import com.baidu.android.UnProguardable;

public class PullMsgEntity implements UnProguardable {

    public String title;

    public String desc;

    public String url;

    public String urlTitle;

    @Override
    public String toString() {
        return "PullMsgEntity{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", url='" + url + '\'' +
                ", urlTitle='" + urlTitle + '\'' +
                '}';
    }
}
