/*
 * Looks up and clears numbers bound to the speed-dial keys 2 through 9, which are stored in
 * Preferences.
 */
package com.daldato.dxbb.utils;

import android.text.TextUtils;

import com.daldato.dxbb.Preferences;

public class OneTouchDialUtils {

    public static boolean isSpeedDialNumber(String phone) {
        for (int i = 2; i < 10; i++) {
            if (TextUtils.equals(phone, Preferences.getOneTouchDialKey(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears every key bound to this number, not just the first match. Returns true whether or not
     * any key matched.
     */
    public static boolean clearSpeedDial(String phone) {
        for (int i = 2; i < 10; i++) {
            if (TextUtils.equals(phone, Preferences.getOneTouchDialKey(i))) {
                Preferences.setOneTouchDialKey(i, null);
            }
        }
        return true;
    }

}
