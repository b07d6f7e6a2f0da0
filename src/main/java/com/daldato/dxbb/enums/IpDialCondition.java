/*
 * Maps the IP dial conditions to integers from resources and back again. Integers that match no
 * constant fall back to the default condition.
 */
package com.daldato.dxbb.enums;

import android.content.res.Resources;

import com.daldato.dxbb.R;

public enum IpDialCondition {
    ALL(R.integer.pref_val_ip_dial_all_location),
    ENABLE_LOCATION(R.integer.pref_val_ip_dial_enable_location),
    DISABLE_LOCATION(R.integer.pref_val_ip_dial_disable_location);

    /**
     * Resource ID of the default integer. getDefault gives null if that integer equals none of the
     * three constants' values.
     */
    private static final int DEFAULT = R.integer.default_ip_dial_condition;

    private int mValueId;

    private IpDialCondition(int valueId) {
        mValueId = valueId;
    }

    public int getValue(Resources res) {
        return res.getInteger(mValueId);
    }

    /**
     * Returns the first matching constant in declaration order. Otherwise it returns the default.
     */
    public static IpDialCondition fromValue(Resources res, int value) {
        for (IpDialCondition idc : IpDialCondition.values()) {
            if (value == idc.getValue(res)) {
                return idc;
            }
        }
        return getDefault(res);
    }

    public static IpDialCondition getDefault(Resources res) {
        for (IpDialCondition idc : IpDialCondition.values()) {
            if (res.getInteger(DEFAULT) == idc.getValue(res)) {
                return idc;
            }
        }
        return null;
    }
}
