/*
 * An on-screen keypad drives any implementing field only through these four calls.
 */
package com.daldato.common.widget;

/**
 * A text field that takes key presses from an on-screen keypad.
 */
public interface KeyInput {

    public void sendKey(int keyCode);

    public void clearText();

    public void moveCursorToEnd();

    public void setShown(boolean shown);
}
