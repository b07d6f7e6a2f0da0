/*
 * Gson target for one data-update entry; fields map by name to JSON keys.
 */
package com.daldato.dxbb.api;

import com.baidu.android.UnProguardable;

public class NModelDataUpdate implements UnProguardable {

    public int dt_v;
    public int db_v;
    public int size;
    public String md5;
    public String url;
    public String type;
}
