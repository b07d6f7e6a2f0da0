/*
 * Build constants: the debug switch is off and the version code is 1.
 */
package com.baidu.android;

public class MyBuildConfig {
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1;
}
