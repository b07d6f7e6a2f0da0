/*
 * setIcons stores five icon ids; refreshIcon chooses one by priority (unchecked, then pressed,
 * then keyboard status unknown, visible or hidden) and loads it from the theme, with the app's
 * resources as fallback. Because drawableStateChanged and setChecked both call refreshIcon, the
 * pressed icon shows while the finger is down and the icon follows every check change.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.res.Resources;

/**
 * The dial tab button. While checked, its icon tells whether a click will hide or show the
 * keyboard; the tab adapter gives it the keyboard status.
 */
public class DialerNavigationButton extends BaseNavigationButton {

    private int checkedIconResId;
    private int normalIconResId;
    private int keyboardVisibleIconResId;
    private int keyboardHiddenIconResId;
    private int pressedIconResId;

    /**
     * Null until the first keyboard status arrives; the plain checked icon shows until then.
     */
    private Boolean keyboardVisible = null;

    public DialerNavigationButton(Context context) {
        super(context);
    }

    /**
     * @param checkedIconResId checked, keyboard status not known yet
     * @param normalIconResId unchecked
     * @param keyboardVisibleIconResId checked, keyboard shown (a click hides it)
     * @param keyboardHiddenIconResId checked, keyboard hidden (a click shows it)
     * @param pressedIconResId checked and pressed
     */
    public void setIcons(int checkedIconResId, int normalIconResId, int keyboardVisibleIconResId,
            int keyboardHiddenIconResId, int pressedIconResId) {
        this.checkedIconResId = checkedIconResId;
        this.normalIconResId = normalIconResId;
        this.keyboardVisibleIconResId = keyboardVisibleIconResId;
        this.keyboardHiddenIconResId = keyboardHiddenIconResId;
        this.pressedIconResId = pressedIconResId;
        refreshIcon();
    }

    public void setKeyboardStatus(boolean visible) {
        // The icon is not redrawn here; the new status shows on the next refreshIcon, such as the
        // next press or check change.
        this.keyboardVisible = visible;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        refreshIcon();
    }

    @Override
    public void refreshIcon() {
        int iconResId;
        // Example: checked, not pressed, keyboard reported visible gives keyboardVisibleIconResId;
        // press it and pressedIconResId wins until release.
        if (!isChecked()) {
            iconResId = normalIconResId;
        } else if (isPressed()) {
            iconResId = pressedIconResId;
        } else if (keyboardVisible == null) {
            iconResId = checkedIconResId;
        } else if (keyboardVisible) {
            iconResId = keyboardVisibleIconResId;
        } else {
            iconResId = keyboardHiddenIconResId;
        }
        // The ids are 0 before setIcons, so early refreshes load nothing.
        if (iconResId == 0) {
            return;
        }
        try {
            setIconDrawable(getThemeResources().getDrawable(iconResId));
        } catch (Resources.NotFoundException e) {
            // a skin without the tab icons leaves them to the app
            setIconDrawable(getResources().getDrawable(iconResId));
        }
    }
}
