/*
 * Days of the week for a loop-cycle setting, each tied to an integer resource; fromValue turns a
 * stored integer back into a day and falls back to getDefault when nothing matches.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

/**
 * 一周中的每一天.
 */
public enum Week {

    MONDAY(R.integer.pref_val_ip_dial_time_loop_cycle_monday),
    TUESDAY(R.integer.pref_val_ip_dial_time_loop_cycle_tuesday),
    WEDNESDAY(R.integer.pref_val_ip_dial_time_loop_cycle_wednesday),
    THURSDAY(R.integer.pref_val_ip_dial_time_loop_cycle_thursday),
    FRIDAY(R.integer.pref_val_ip_dial_time_loop_cycle_friday),
    SATURDAY(R.integer.pref_val_ip_dial_time_loop_cycle_saturday),
    SUNDAY(R.integer.pref_val_ip_dial_time_loop_cycle_sunday);

    private static final int DEFAULT = R.integer.pref_val_ip_dial_time_loop_cycle_monday;

    private int mValueId;

    private Week(int value) {
        mValueId = value;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Example: a stored value that no day's resource integer equals passes through all seven
     * iterations without returning and ends in getDefault, giving MONDAY.
     */
    public static Week fromValue(Resources res, int value) {
            for (Week val : values()) {
            if (value == val.getValue(res)) {
                return val;
            }
        }

            return getDefault(res);
    }

    /**
     * MONDAY is declared first and DEFAULT is its own resource, so this loop always stops at
     * MONDAY and the null return is never reached.
     */
    public static Week getDefault(Resources res) {
        for (Week val : values()) {
            if (res.getInteger(DEFAULT) == val.getValue(res)) {
                return val;
            }
        }

        return null;
    }
}
