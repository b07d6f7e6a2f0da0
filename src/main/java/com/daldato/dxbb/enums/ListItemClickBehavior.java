/*
 * Maps each click behaviour for call-log rows to an integer resource ID, so the preference value
 * is read through Resources at run time rather than held in the enum.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

/**
 * 点击通话记录列表项条目的行为.
 */
public enum ListItemClickBehavior {

    OUTGOING_CALL(R.integer.pref_val_item_click_outgoing_call),
    EXPAND(R.integer.pref_val_item_click_expand);

    private static final int DEFAULT = R.integer.default_item_click_behavior;

    private int mValueId;

    private ListItemClickBehavior(int value) {
        mValueId = value;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Checks constants in declaration order and returns the first whose resource integer equals
     * value; any unmatched value falls back to getDefault.
     */
    public static ListItemClickBehavior fromValue(Resources res, int value) {
        for (ListItemClickBehavior val : values()) {
            if (value == val.getValue(res)) {
                return val;
            }
        }

        return getDefault(res);
    }

    public static ListItemClickBehavior getDefault(Resources res) {
        for (ListItemClickBehavior val : values()) {
            if (res.getInteger(DEFAULT) == val.getValue(res)) {
                return val;
            }
        }

        // Reached only if no constant's integer equals the default_item_click_behavior resource,
        // so callers can receive null.
        return null;
    }
}
