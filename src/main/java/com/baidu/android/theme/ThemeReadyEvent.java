package com.baidu.android.theme;

/**
 * 发送一个消息，当主题初始化完成
 */
public class ThemeReadyEvent {

}
