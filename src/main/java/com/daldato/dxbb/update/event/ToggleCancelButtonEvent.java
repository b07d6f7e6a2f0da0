/*
 * Marker event with no fields, created only through the static create() factory since the
 * constructor is private.
 */
package com.daldato.dxbb.update.event;

/**
 * 切换按钮事件
 */
public class ToggleCancelButtonEvent {

    private ToggleCancelButtonEvent() {
    }

    public static ToggleCancelButtonEvent create() {
        return new ToggleCancelButtonEvent();
    }
}
