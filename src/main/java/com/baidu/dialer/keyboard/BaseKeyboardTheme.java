/*
 * Stores the drawing settings of a dial keyboard and tells every registered keyboard to redraw
 * when the background, background colour or pressed colour changes. Keyboards are held through
 * weak references, so registering one does not keep it alive. References whose keyboards were
 * collected are dropped during the next redraw pass. Offset and alpha are stored without notifying
 * keyboards.
 */
package com.baidu.dialer.keyboard;

import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BaseKeyboardTheme implements IKeyboardTheme {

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

    /**
     * 保存KeyboardView列表，当KeyboardTheme变更时会重新刷新
     */
    private List<WeakReference<IKeyboard>> keyboards = new ArrayList<WeakReference<IKeyboard>>();

    /**
     * Package-private, so instances are created through KeyboardTheme and its builder in this
     * package.
     */
    BaseKeyboardTheme() {
    }

    @Override
    public Bitmap getBackground() {
        return background;
    }

    @Override
    public void setBackground(Bitmap background) {
        this.background = background;
        invalidateKeyboards();
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        invalidateKeyboards();
    }

    @Override
    public int getPressedColor() {
        return pressedColor;
    }

    @Override
    public void setPressedColor(int pressedColor) {
        this.pressedColor = pressedColor;
        invalidateKeyboards();
    }

    @Override
    public int getOffset() {
        return offset;
    }

    @Override
    public void setOffset(int outRect) {
        this.offset = outRect;
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void addKeyboard(IKeyboard keyboard) {
        // 线性查找
        for (int i = keyboards.size() - 1; i >= 0; i--) {
            WeakReference<IKeyboard> keyboardRef = keyboards.get(i);
            IKeyboard existsKeyboard = keyboardRef.get();
            // Only live entries are compared, with equals; a cleared reference never matches, so a
            // keyboard is stored at most once.
            if (existsKeyboard != null && existsKeyboard.equals(keyboard)) {
                // 重复添加
                return;
            }
        }
        keyboards.add(new WeakReference<IKeyboard>(keyboard));
    }

    @Override
    public void removeKeyboard(IKeyboard keyboard) {
        // 线性查找
        for (int i = keyboards.size() - 1; i >= 0; i--) {
            WeakReference<IKeyboard> keyboardRef = keyboards.get(i);
            IKeyboard existsKeyboard = keyboardRef.get();
            if (existsKeyboard != null && existsKeyboard.equals(keyboard)) {
                // Removes the first live match and stops; the reference object itself is removed,
                // which the list finds by identity.
                keyboards.remove(keyboardRef);
                break;
            }
        }
    }

    private void invalidateKeyboards() {
        // Walks from the end so that removing a cleared reference does not shift the entries still
        // to be visited.
        for (int i = keyboards.size() - 1; i >= 0; i--) {
            WeakReference<IKeyboard> keyboardRef = keyboards.get(i);
            IKeyboard keyboard = keyboardRef.get();
            if (keyboard != null) {
                keyboard.invalidate();
            } else {
                // 已被回收，移除
                keyboards.remove(keyboardRef);
            }
        }
    }
}
