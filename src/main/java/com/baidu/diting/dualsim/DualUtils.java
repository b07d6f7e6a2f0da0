/*
 * Maps IMSI prefixes to an operator and the operator to localized full or short SIM names, with
 * caller-supplied defaults for unknown operators. It also resolves call-button background
 * drawables per SIM. DualSimManager uses getOperator and getFullName to build the names it shows.
 */
package com.baidu.diting.dualsim;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.Operator;

public class DualUtils {

    /**
     * Only the three background states map to a resource; every other type leaves resId at 0, and
     * the method returns null.
     */
    public static Drawable getDrawable(Context context, DualSimKeyDrawableType type, boolean isPrimarySim) {

        int resId = 0;
        switch (type) {
            case CALL_BUTTON_BG_NORMAL:
                resId = isPrimarySim ? R.drawable.dual_sim_call_button_bg_normal_primary :
                        R.drawable.dual_sim_call_button_bg_normal_secondary;
                break;

            case CALL_BUTTON_BG_PRESSED:
                resId = isPrimarySim ? R.drawable.dual_sim_call_button_bg_pressed_primary :
                        R.drawable.dual_sim_call_button_bg_pressed_secondary;
                break;

            case CALL_BUTTON_BG_DISABLED:
                resId = R.drawable.dual_sim_call_button_bg_disabled;
                break;

            default:
                break;
        }

        if (resId > 0) {
            return context.getResources().getDrawable(resId);
        } else {
            return null;
        }
    }

    /**
     * Matching is by string prefix. For example, "46002..." gives CHINA_MOBILE, "46003..." gives
     * CHINA_TELECOM, and "46011..." or null gives UNKNOWN.
     */
    public static Operator getOperator(String imsi) {
        Operator operator;
        if (imsi != null) {
            if (imsi.startsWith("46000") || imsi.startsWith("46002")
                    || imsi.startsWith("46007")) {
                operator = Operator.CHINA_MOBILE;
            } else if (imsi.startsWith("46001")) {
                operator = Operator.CHINA_UNICOM;
            } else if (imsi.startsWith("46003")) {
                operator = Operator.CHINA_TELECOM;
            } else {
                operator = Operator.UNKNOWN;
            }
        } else {
            operator = Operator.UNKNOWN;
        }

        return operator;
    }

    /**
     * Convenience overload that converts the IMSI with getOperator first.
     */
    public static String getFullName(Context context, String imsi, String name) {
        return getFullName(context, getOperator(imsi), name);
    }

    /**
     * A known operator replaces the passed name with its localized full name; otherwise the passed
     * name is kept, with null turned into "".
     */
    public static String getFullName(Context context, Operator operator, String name) {
        if (operator == Operator.CHINA_MOBILE) {
            name = context.getResources().getString(R.string.mobile_full_name);
        } else if (operator == Operator.CHINA_TELECOM) {
            name = context.getResources().getString(R.string.cdma_full_name);
        } else if (operator == Operator.CHINA_UNICOM) {
            name = context.getResources().getString(R.string.wcdma_full_name);
        } else {
            name = (name == null ? "" : name);
        }
        return name;
    }

    /**
     * Same mapping as getFullName but with the short-name resources.
     */
    public static String getShortName(Context context, String imsi, String name) {
        Operator operator = getOperator(imsi);
        if (operator == Operator.CHINA_MOBILE) {
            name = context.getResources().getString(R.string.mobile_short_name);
        } else if (operator == Operator.CHINA_TELECOM) {
            name = context.getResources().getString(R.string.cdma_short_name);
        } else if (operator == Operator.CHINA_UNICOM) {
            name = context.getResources().getString(R.string.wcdma_short_name);
        } else {
            name = (name == null ? "" : name);
        }
        return name;
    }

}
