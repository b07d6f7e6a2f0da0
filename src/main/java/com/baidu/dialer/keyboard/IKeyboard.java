/*
 * A view that draws with a keyboard theme and can be asked to redraw.
 */
package com.baidu.dialer.keyboard;

public interface IKeyboard {
    /**
     * 设置主题
     * @param theme
     */
    void setTheme(IKeyboardTheme theme);

    IKeyboardTheme getTheme();

    void invalidate();
}
