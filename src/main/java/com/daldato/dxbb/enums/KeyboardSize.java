/*
 * Maps the two keyboard sizes to integers stored in resources.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum KeyboardSize {
    LARGE(R.integer.pref_val_keyboard_size_tab_large),
    SMALL(R.integer.pref_val_keyboard_size_tab_small);

    private static final int DEFAULT = R.integer.pref_val_keyboard_size_tab_large;

    private int mValueId;

    private KeyboardSize(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Only the small integer is compared. Every other value, unknown ones included, yields LARGE,
     * so this never returns null.
     */
    public static KeyboardSize fromValue(Resources res, int value) {
        if (res.getInteger(R.integer.pref_val_keyboard_size_tab_small) == value) {
            return SMALL;
        }
        return LARGE;
    }
}
