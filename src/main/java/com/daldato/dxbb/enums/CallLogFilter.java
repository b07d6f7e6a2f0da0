/*
 * Converts between call log filter constants and integer preference values held in resources.
 * Every lookup resolves resource IDs through the Resources passed in, so no integer is cached
 * here.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum CallLogFilter {
    ALL(R.integer.pref_val_call_log_filter_all),
    INCOMING(R.integer.pref_val_call_log_filter_incoming),
    OUTGOING(R.integer.pref_val_call_log_filter_outgoing),
    MISSED(R.integer.pref_val_call_log_filter_missed),
    NONAME(R.integer.pref_val_call_log_filter_noname),
    RINGONCE(R.integer.pref_val_call_log_filter_ringonce);

    private static final int DEFAULT = R.integer.default_call_log_filter;

    private int mValueId;

    private CallLogFilter(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Scans constants in declaration order and returns the first whose resolved integer equals
     * value. If two resources share an integer, the earlier constant wins. Unmatched values fall
     * back to the default.
     */
    public static CallLogFilter fromValue(Resources res, int value) {
        for (CallLogFilter clf : CallLogFilter.values()) {
            if (value == clf.getValue(res)) {
                return clf;
            }
        }
        return getDefault(res);
    }

    /**
     * Resolves the default integer once per constant checked and returns null only when it equals
     * no constant's value.
     */
    public static CallLogFilter getDefault(Resources res) {
        for (CallLogFilter clf : CallLogFilter.values()) {
            if (res.getInteger(DEFAULT) == clf.getValue(res)) {
                return clf;
            }
        }
        return null;
    }
}
