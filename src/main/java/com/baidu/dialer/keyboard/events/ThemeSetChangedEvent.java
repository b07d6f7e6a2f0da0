package com.baidu.dialer.keyboard.events;

/**
 * 键盘主题设置发生变化
 *
 */
public class ThemeSetChangedEvent {

}
