/*
 * Contract shared by keyboard themes and the keyboards that use them: readable and writable
 * drawing settings, plus registration of keyboards to notify when those settings change.
 */
package com.baidu.dialer.keyboard;

import android.graphics.Bitmap;

public interface IKeyboardTheme {
    Bitmap getBackground();

    void setBackgroundColor(int backgroundColor);

    void setBackground(Bitmap background);

    void addKeyboard(IKeyboard keyboard);

    int getBackgroundColor();

    void setPressedColor(int pressedColor);

    void removeKeyboard(IKeyboard keyboard);

    int getPressedColor();

    void setOffset(int outRect);

    int getOffset();

    void setAlpha(int alpha);

    int getAlpha();
}
