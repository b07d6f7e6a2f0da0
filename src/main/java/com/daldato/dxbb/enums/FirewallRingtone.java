/*
 * Links the firewall ringtone choices to integers stored in resources and turns a saved integer
 * back into a choice. Unknown integers fall back to the default.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum FirewallRingtone {
    BUSY(R.integer.pref_val_firewall_ringtone_busy),
    POWER_OFF(R.integer.pref_val_firewall_ringtone_power_off),
    OUT_OF_SERVICE(R.integer.pref_val_firewall_ringtone_out_of_service),
    NUMBER_NOT_EXIST(R.integer.pref_val_firewall_ringtone_number_not_exist);

    /**
     * Same resource ID as BUSY, the first constant, so getDefault always returns BUSY.
     */
    private static final int DEFAULT = R.integer.pref_val_firewall_ringtone_busy;

    private int mValueId;

    FirewallRingtone(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Checks constants in declaration order. Any value matching none of the four integers gives
     * BUSY.
     */
    public static FirewallRingtone fromValue(Resources res, int value) {
        for (FirewallRingtone fr : FirewallRingtone.values()) {
            if (value == fr.getValue(res)) {
                return fr;
            }
        }
        return getDefault(res);
    }

    public static FirewallRingtone getDefault(Resources res) {
        for (FirewallRingtone fr : FirewallRingtone.values()) {
            if (res.getInteger(DEFAULT) == fr.getValue(res)) {
                return fr;
            }
        }
        return null;
    }
}
