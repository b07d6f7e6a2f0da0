/*
 * Reports telephony state by delegating to ITelephonyCompat: isTelephonyEnabled returns the result
 * of endCall, and isTelephonyReady returns the result of cancelMissedCallsNotification.
 */
package com.daldato.dxbb.utils;

import android.content.Context;

import com.daldato.dxbb.common.compat.ITelephonyCompat;

public class TelephonyUtils {

    static final String TAG = "dxbb.TelephonyUtils";

    public static boolean isTelephonyEnabled(Context context) {
        return ITelephonyCompat.endCall(context);
    }

    public static boolean isTelephonyReady(Context context) {
        return ITelephonyCompat.cancelMissedCallsNotification(context);
    }

}
