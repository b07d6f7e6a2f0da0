package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;

import java.lang.reflect.Method;

class DualSimHtcT528wProxy$HtcT528wTelephonyManagerProxy {
    /**
     * Asks the HTC telephony manager whether slot phoneType (1 or 5) holds a card. Any reflection
     * failure, including on non-HTC builds, yields false.
     */
    public static boolean hasIccCard(Context context, int phoneType) {
        boolean hasCard = false;

        try {
            Class< ? > cls = Class.forName("com.htc.service.HtcTelephonyManager");
            Method mDefault = cls.getMethod("getDefault");
            Object htcTelMgrObj = mDefault.invoke(cls);
            Method cardMethod = cls.getMethod("hasIccCardExt", int.class);
            Object ret = cardMethod.invoke(htcTelMgrObj, phoneType);
            hasCard = (Boolean) ret;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hasCard;
    }
}
