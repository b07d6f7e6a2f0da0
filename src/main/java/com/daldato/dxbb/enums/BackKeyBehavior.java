/*
 * Maps each back-key behavior to an integer kept in app resources, so a saved preference integer
 * can be turned back into a constant. fromValue falls back to getDefault for unknown integers.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum BackKeyBehavior {
    HIDE_KEYBOARD(R.integer.pref_val_back_key_hides_keyboard),
    QUIT_APP(R.integer.pref_val_back_key_quits_app);

    private static final int DEFAULT = R.integer.default_back_key_behavior;

    /**
     * Holds a resource ID, not the preference integer itself; getValue resolves it through the
     * Resources given on every call.
     */
    private int mValueId;

    private BackKeyBehavior(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    public static BackKeyBehavior fromValue(Resources res, int value) {
        for (BackKeyBehavior bkb : BackKeyBehavior.values()) {
            if (value == bkb.getValue(res)) {
                return bkb;
            }
        }
        // getDefault returns null if the default integer matches no constant's value.
        return getDefault(res);
    }

    public static BackKeyBehavior getDefault(Resources res) {
        for (BackKeyBehavior bkb : BackKeyBehavior.values()) {
            if (res.getInteger(DEFAULT) == bkb.getValue(res)) {
                return bkb;
            }
        }
        return null;
    }
}
