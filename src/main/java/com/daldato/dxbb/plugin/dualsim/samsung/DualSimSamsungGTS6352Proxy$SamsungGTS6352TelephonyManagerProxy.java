package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Context;

class DualSimSamsungGTS6352Proxy$SamsungGTS6352TelephonyManagerProxy {

    /**
     * The primary slot reads the "phone" service and the secondary reads "phone2". A missing
     * service or hasIccCard method throws into the catch and reports false.
     */
    public static boolean isIccCardPresent(Context context, boolean isPrimary) {
        boolean isReady = false;

        try {
            if (isPrimary) {
                //主卡，phone
                Object telephonyManager_first = context.getSystemService("phone");

                isReady = ((Boolean) telephonyManager_first.getClass().getMethod("hasIccCard").invoke(telephonyManager_first)).booleanValue();
            } else {
                //辅卡，Phone2
                Object telephonyManager_Second = context.getSystemService("phone2");

                isReady = ((Boolean) telephonyManager_Second.getClass().getMethod("hasIccCard").invoke(telephonyManager_Second)).booleanValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
            isReady = false;
        }
        return isReady;
    }
}
