package com.baidu.android.theme;

/**
 * 增加皮肤需修改{@link CurrentThemeHolder#THEME_APKS}
 */
public class Readme {
}
