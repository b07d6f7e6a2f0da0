/*
 * Maps the T9 and QWERTY keyboard types to integers in resources and resolves saved integers back
 * to a type.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum KeyboardType {
    T9(R.integer.pref_val_keyboard_type_t9),
    QWERTY(R.integer.pref_val_keyboard_type_qwerty);

    private static final int DEFAULT = R.integer.default_keyboard_type;

    private int mValueId;

    private KeyboardType(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Returns the first constant, in declaration order, whose integer equals value. Otherwise it
     * returns getDefault.
     */
    public static KeyboardType fromValue(Resources res, int value) {
        for (KeyboardType kc : KeyboardType.values()) {
            if (value == kc.getValue(res)) {
                return kc;
            }
        }
        return getDefault(res);
    }

    /**
     * Returns null when the default resource integer matches neither constant.
     */
    public static KeyboardType getDefault(Resources res) {
        for (KeyboardType kc : KeyboardType.values()) {
            if (res.getInteger(DEFAULT) == kc.getValue(res)) {
                return kc;
            }
        }
        return null;
    }
}
