package com.baidu.android.theme;

/**
 * 主题消息Handler
 */
public interface Themeable {
    /**
     * 主题改变事件
     */
    public void onThemeChanged();
}
