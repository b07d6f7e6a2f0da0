/*
 * Carries one yellow-page payload: a version, a zip package's version, URL and MD5, the hot
 * entries, the categories and a host.
 */
package com.baidu.diting.yellowpage.entity;

import com.baidu.android.UnProguardable;

import java.util.List;

public class YYellowPageEntity implements UnProguardable {

    /**
     * Zero, the starting value of both version fields until something sets them.
     */
    public static final int DEFUALT_VERSION = 0;

    public int version = DEFUALT_VERSION;
    public int zipVersion = DEFUALT_VERSION;
    public String zipUrl;
    public String zipMd5;
    public List<YHotEntity> hot;
    public List<YCategoryEntity> category;
    public String host;
}
