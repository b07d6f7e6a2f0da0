package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.baidu.android.theme.Themeable;
import com.baidu.dialer.keyboard.IKeyboardTheme;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.event.OneTouchDialEvent;
import com.daldato.dxbb.view.keyboard.event.PressKeyEvent;

/**
 * 九宫格键盘按键
 */
public class T9Key implements Themeable {

    /**
     * Marks an absent value, e.g. a key without a one-touch dial code.
     */
    public static final int NO_VALUE = -1;

    public static final String EMPTY = "";
    private static final String PLUS_SIGN = "+" ;
    private static final String TAG = T9Key.class.getSimpleName();

    private IKeyboardTheme theme;

    /** The key bounds */
    private Rect bounds;


    /** Key index */
    private int keyIndex;

    /** One-touch dial code, NO_VALUE if none */
    private int dialCode;

    public void setTheme(final IKeyboardTheme theme) {
        this.theme = theme;
    }


    /**
     * 设置键盘的位置和范围大小
     * 
     * @param left 键盘左边界
     * @param top 键盘上边界
     * @param right 键盘右边界
     * @param bottom 键盘下边界
     */
    public void setBounds(int left, int top, int right, int bottom) {
        bounds.set(left, top, right, bottom);
    }

    /**
     * @return Returns键盘的位置和范围大小
     */
    public Rect getBounds() {
        // This is the live Rect that setBounds changes in place. A caller that edits it moves the
        // key and changes its hit area.
        return bounds;
    }

    /** whether it is being pressed */
    private boolean pressed;

    /**
     * 设置键盘是否处于被按下的状态
     * 
     * @param pressed
     */
    public void setPressed(boolean pressed) {
        // Only onPress reads this flag, which travels with the PressKeyEvent. Drawing follows
        // selected, not pressed.
        this.pressed = pressed;
    }

    /**
     * 设置键盘主字符的字体大小
     * 
     * @param topSize
     */
    public void setUpperTextSize(float topSize) {
        topPaint.setTextSize(topSize);
    }

    /**
     * 设置键盘的Index
     * 
     * @param index
     */
    public void setIndex(int index) {
        this.keyIndex = index;
    }

    /**
     * 设置键盘副字符的字体大小
     * 
     * @param mainSize
     */
    public void setMainTextSize(float mainSize) {
        // Despite the name, this sizes the bottom label. It is also the paint that getCachedHeight
        // measures.
        bottomPaint.setTextSize(mainSize);
    }

    /** Key traversal order */
    private int keyOrder;

    /**
     * 按键遍历顺序
     * 
     * @param altIndex 按键遍历顺序
     */
    public void setAltIndex(int altIndex) {
        keyOrder = altIndex;
    }

    /** Paint to fill keys */
    private Paint fillPaint;

    /** Paint to paint keys */
    private Paint topPaint;

    private int normalTextColor;

    /**
     * 设置键盘默认的字体颜色
     * 
     * @param normalColor
     */
    public void setNormalTextColor(int normalColor) {
        this.normalTextColor = normalColor;
    }

    private int pressedTextColor;

    /**
     * 设置键盘按下的字体颜色
     * 
     * @param pressedColor
     */
    public void setPressedTextColor(int pressedColor) {
        this.pressedTextColor = pressedColor;
    }

    /** Paint to paint keys */
    private Paint bottomPaint;

    private int normalLetterColor;

    /**
     * 设置背景字体正常的颜色
     * 
     * @param normalColor
     */
    public void setNormalLetterColor(int normalColor) {
        this.normalLetterColor = normalColor;
    }

    private int pressedLetterColor;

    /**
     * 设置背景字体按下去的颜色
     * 
     * @param pressedColor
     */
    public void setPressedLetterColor(int pressedColor) {
        this.pressedLetterColor = pressedColor;
    }

    /** key label with the larger font */
    private String topText;

    /** key label with the smaller font */
    private String bottomText;

    /** key code sent with press events */
    private int keyCode;

    /** key action sent with press events */
    private int keyAction;

    private int padX;

    /**
     * 设置键盘的文字左偏移量
     * 
     * @param textStyleOffsetX
     */
    public void setTextOffsetX(int textStyleOffsetX) {
        this.padX = textStyleOffsetX;
    }

    private int padY;

    /**
     * 设置键盘文字的纵向左偏移量
     * 
     * @param textStyleOffsetY
     */
    public void setTextOffsetY(int textStyleOffsetY) {
        this.padY = textStyleOffsetY;
    }

    private boolean selected = false;

    /**
     * 设置键盘是否焦点状态
     * 
     * @param selected true: 是
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * -1 means not yet computed. Once a value is computed it is kept, so a later setNormalDrawable
     * or text size change does not alter it.
     */
    private int cachedWidth = -1;
    private int cachedHeight = -1;

    /** whether it is selected */
    public boolean isSelected() {
        return selected;
    }

    /** normal state drawable */
    private Drawable normalDrawable;

    /**
     * 设置按键的背景图片（默认状态下）
     * @param normalDrawable
     */
    public void setNormalDrawable(Drawable normalDrawable) {
        this.normalDrawable = normalDrawable;
    }

    /** pressed state drawable */
    private Drawable pressedDrawable;

    /**
     * 设置按键的背景图片（处于被按下状态）
     * @param pressedDrawable
     */
    public void setPressedDrawable(Drawable pressedDrawable) {
        this.pressedDrawable = pressedDrawable;
    }

    private Context context;

    /**
     * 按键 构造函数
     * 
     * @param context 应用上下文
     * @param upperText 大字符
     * @param codeIndex 按键index
     * @param lowerText 背景字符
     * @param altIndex 按键遍历顺序
     * @param keyCode 按键code
     * @param dialCode 拨号code
     * @param keyAction 按键action
     * @param theme 键盘皮肤
     */
    public T9Key(Context context, String upperText, int codeIndex, String lowerText, int altIndex,
            int keyCode, int dialCode, int keyAction, IKeyboardTheme theme) {
        this.topText = upperText;
        this.bottomText = lowerText;
        this.keyCode = keyCode;
        this.dialCode = dialCode;
        this.keyAction = keyAction;
        this.keyIndex = codeIndex;
        this.keyOrder = altIndex;
        this.context = context;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        topPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bottomPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // This must come after the paints are created, because setShadowColor writes to both of
        // them.
        setShadowColor(this.context.getResources().getColor(android.R.color.white));

        // setBounds writes into this Rect, so it must exist before any setBounds call.
        bounds = new Rect();
        textBounds = new Rect();
        this.theme = theme;
    }

    /**
     * 返回按键自适应后的高度
     * 
     * @return 返回按键自适应后的高度
     */
    private int getCachedHeight() {
        // A drawable's intrinsic height wins over text. With no drawable and an empty or null
        // bottomText the result is 0. A drawable with no intrinsic height returns -1, which leaves
        // the cache unset.
        if (cachedHeight != -1) {
            return cachedHeight;
        }

        if (normalDrawable != null) {
            // 绘制中用到
            cachedHeight = normalDrawable.getIntrinsicHeight();
        } else if (!TextUtils.isEmpty(bottomText)) {
            Rect bounds = new Rect();
            bottomPaint.getTextBounds(bottomText, 0, bottomText.length(), bounds);
            cachedHeight = bounds.height();
        } else {
            cachedHeight = 0;
        }

        return cachedHeight;
    }

    /**
     * 返回按键自适应后的宽度
     * 
     * @return 返回按键自适应后的宽度
     */
    private int getCachedWidth() {
        // Same rule as getCachedHeight, using widths.
        if (cachedWidth != -1) {
            return cachedWidth;
        }

        if (normalDrawable != null) {
            // 绘制中用到
            cachedWidth = normalDrawable.getIntrinsicWidth();
        } else if (!TextUtils.isEmpty(bottomText)) {
            Rect bounds = new Rect();
            bottomPaint.getTextBounds(bottomText, 0, bottomText.length(), bounds);
            cachedWidth = bounds.width();
        } else {
            cachedWidth = 0;
        }

        return cachedWidth;
    }

    /**
     * 设置阴影颜色
     * 
     * @param shadowColor
     */
    public void setShadowColor(int shadowColor) {
        // Both labels get a 1px-radius shadow offset 1px right and 1px down.
        bottomPaint.setShadowLayer(1, 1, 1, shadowColor);
        topPaint.setShadowLayer(1, 1, 1, shadowColor);
    }

    private Rect textBounds;

    /**
     * 绘制按键
     * 
     * @param canvas
     */
    public void draw(Canvas canvas) {
        // paint filled background
        fillPaint.setColor(selected ? theme.getPressedColor() : theme.getBackgroundColor());
        fillPaint.setAlpha(theme.getAlpha());
        canvas.drawRect(bounds, fillPaint);

        Rect tempRect = new Rect();
        // paint top text
        topPaint.getTextBounds("4", 0, 1, tempRect);
        topPaint.setTextAlign(Paint.Align.CENTER);
        bottomPaint.setTextAlign(Paint.Align.CENTER);

        // calculate the x and y to paint the text
        float textX = bounds.left + bounds.width() / 2.0F;
        float drawableX = bounds.left + bounds.width() / 2.0F;
        // For example, bounds top 0 and height 100, a "4" height of 30 and a cached height of 20
        // give top_y = 0 + 30 + (100-30-20)/2 = 55 and bottom_y = 55 + 15 + 10 = 80. Integer
        // division drops any remainders.
        int top_y = bounds.top + tempRect.height()
                + (bounds.height() - tempRect.height() - getCachedHeight()) / 2;
        int bottom_y = top_y + tempRect.height() / 2 + getCachedHeight() / 2;

        if (!TextUtils.isEmpty(topText)) {
            topPaint.setColor(selected ? pressedTextColor : normalTextColor);
            canvas.drawText(topText, textX, top_y, topPaint);
        }

        // The drawable is centred on the key with its bottom edge at bottom_y. When selected it
        // uses pressedDrawable, so that must be set whenever normalDrawable is.
        if (normalDrawable != null) {
            Drawable drawable = selected ? pressedDrawable : normalDrawable;
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            drawable.setBounds((int)drawableX - width / 2, bottom_y - height, width / 2
                    + (int)drawableX, bottom_y);
            drawable.draw(canvas);
        } else if (!TextUtils.isEmpty(bottomText)) {
            bottomPaint.setColor(selected ? pressedLetterColor : normalLetterColor);
            canvas.drawText(bottomText, drawableX, bottom_y, bottomPaint);
        }
    }

    @Override
    public void onThemeChanged() {
    }

    /**
     * 按钮被按下处理事件
     */
    public void onPress() {
        EventBusFactory.keyboardBus.post(PressKeyEvent.create(keyCode, keyAction, pressed));
    }

    /**
     * 按钮抬起处理事件
     */
    public void onRelease() {
        // Keys with a dial code post OneTouchDialEvent on globalBus. Any other key falls through,
        // and only the key whose bottom text is exactly "+" posts anything.
        if (dialCode != T9Key.NO_VALUE) {
            EventBusFactory.globalBus.post(OneTouchDialEvent.of(dialCode, keyCode));
        } else {
            dialLongPressCode();
        }
    }

    private void dialLongPressCode() {
        if (TextUtils.equals(bottomText, PLUS_SIGN)) {
            EventBusFactory.keyboardBus.post(PressKeyEvent.create(keyCode,
                    KeyEvent.KEYCODE_PLUS));
        }
    }

    /**
     * 判断点击事件位置是否处于按键范围之内
     * 
     * @param x 点击事件横坐标
     * @param y 点击事件纵坐标
     * @return Returns 判断点击事件位置是否处于按键范围之内 true: 按键范围之内
     */
    public boolean contains(float x, float y) {
        // All comparisons are strict, so a point exactly on an edge, such as x == bounds.left,
        // belongs to no key. Two keys sharing an edge therefore never both match.
        return x > bounds.left && x < bounds.right && y > bounds.top && y < bounds.bottom;
    }

}
