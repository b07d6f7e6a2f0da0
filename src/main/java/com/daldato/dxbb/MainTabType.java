/*
 * Enumerates the four tabs of the main tabbed panel.
 */
package com.daldato.dxbb;

/**
 * 标签式面板标签枚举
 */
public enum MainTabType {
    TIMELINE, DIAL, YELLOW_PAGE, MORE
}
