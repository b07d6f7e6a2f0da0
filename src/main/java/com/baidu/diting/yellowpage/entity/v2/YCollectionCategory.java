/*
 * One collection category made of name, url and script strings. toString prints all three, each
 * value wrapped in single quotes.
 */
package com.baidu.diting.yellowpage.entity.v2;

import com.baidu.android.UnProguardable;

public class YCollectionCategory implements UnProguardable {
    public String name;
    public String url;
    public String script;

    @Override
    public String toString() {
        return "YCollectionCategory{" +
                "name='" + name + '\'' +
                ", url='" + url + '\'' +
                ", script='" + script + '\'' +
                '}';
    }
}
