/*
 * Resource-backed lookup for theme choices: each constant keeps a resource ID, getValue reads its
 * integer on every call, and fromValue maps a stored integer back to a constant.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

/**
 * 主题风格.
 */
public enum ThemeStyle {

    BLUE(R.integer.pref_val_theme_blue),
    DEFAULT(R.integer.pref_val_theme_default),
    PINK(R.integer.pref_val_theme_pink),
    BLACK(R.integer.pref_val_theme_black);

    /**
     * Same resource as DEFAULT's own ID, so getDefault returns DEFAULT unless the earlier-declared
     * BLUE shares its integer, since the loop stops at the first match.
     */
    private static final int DEFAULT_THEME = R.integer.pref_val_theme_default;

    private int mValueId;

    private ThemeStyle(int value) {
        mValueId = value;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    public static ThemeStyle fromValue(Resources res, int value) {
        for (ThemeStyle val : values()) {
            if (value == val.getValue(res)) {
                return val;
            }
        }

        return getDefault(res);
    }

    public static ThemeStyle getDefault(Resources res) {
        for (ThemeStyle val : values()) {
            if (res.getInteger(DEFAULT_THEME) == val.getValue(res)) {
                return val;
            }
        }

        return null;
    }
}
