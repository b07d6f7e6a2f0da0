/*
 * A concrete keyboard theme built through its nested Builder, which collects background, colours,
 * offset and alpha and applies them to a fresh theme in build. copy reads every setting from any
 * theme into a new one. Registered keyboards are not carried over, so the copy notifies nobody
 * until keyboards are added to it.
 */
package com.baidu.dialer.keyboard;

import android.graphics.Bitmap;

public class KeyboardTheme extends BaseKeyboardTheme {

    KeyboardTheme() {
    }

    public static IKeyboardTheme copy(IKeyboardTheme source) {
        return new KeyboardTheme.Builder()
                .setBackground(source.getBackground())
                .setOffset(source.getOffset())
                .setBackgroundColor(source.getBackgroundColor())
                .setAlpha(source.getAlpha())
                .setPressedColor(
                        source.getPressedColor())
                .build();
    }

    /**
     * Unset fields stay at their Java defaults: a null background and zero for every number, alpha
     * included.
     */
    public static class Builder {
        // 背景图
        private Bitmap background;
        // 键盘背景颜色
        private int backgroundColor;
        // 按下键盘背景颜色
        private int pressedColor;
        // 键盘按钮与间隔的偏移量
        private int offset;
        // 背景图alpha
        private int alpha;

        public Builder setBackground(Bitmap background) {
            this.background = background;
            return this;
        }

        public Builder setBackgroundColor(int backgroundColor) {
            this.backgroundColor = backgroundColor;
            return this;
        }

        public Builder setPressedColor(int pressedColor) {
            this.pressedColor = pressedColor;
            return this;
        }

        public Builder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        /**
         * 0-255
         * 
         * @param alpha
         * @return
         */
        public Builder setAlpha(int alpha) {
            this.alpha = alpha;
            return this;
        }

        public KeyboardTheme build() {
            // The theme is new and has no keyboards yet, so the redraw calls made by its setters
            // have nothing to notify.
            KeyboardTheme theme = new KeyboardTheme();
            theme.setBackground(background);
            theme.setBackgroundColor(backgroundColor);
            theme.setPressedColor(pressedColor);
            theme.setOffset(offset);
            theme.setAlpha(alpha);
            return theme;
        }
    }
}
