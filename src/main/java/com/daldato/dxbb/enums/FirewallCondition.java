/*
 * Links firewall blocking modes to integers stored in resources and turns a saved integer back
 * into a mode. Unknown integers fall back to the default mode.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum FirewallCondition {
    BLOCK_SMART(R.integer.pref_val_firewall_block_black),
    BLOCK_BLACK_AND_STRANGER(R.integer.pref_val_firewall_block_black_and_stranger),
    ALLOW_CONTACTS(R.integer.pref_val_firewall_allow_contacts),
    ALLOW_WHITE(R.integer.pref_val_firewall_allow_white),
    BLOCK_ALL(R.integer.pref_val_firewall_block_all);

    /**
     * Same resource ID as BLOCK_SMART, which is also the first constant, so getDefault always
     * returns BLOCK_SMART.
     */
    private static final int DEFAULT = R.integer.pref_val_firewall_block_black;

    private int mValueId;

    FirewallCondition(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Example: a value equal to the integer behind ALLOW_WHITE returns ALLOW_WHITE. A value
     * matching no constant yields BLOCK_SMART through getDefault.
     */
    public static FirewallCondition fromValue(Resources res, int value) {
        for (FirewallCondition fc : FirewallCondition.values()) {
            if (value == fc.getValue(res)) {
                return fc;
            }
        }
        return getDefault(res);
    }

    public static FirewallCondition getDefault(Resources res) {
        for (FirewallCondition fc : FirewallCondition.values()) {
            if (res.getInteger(DEFAULT) == fc.getValue(res)) {
                return fc;
            }
        }
        return null;
    }
}
