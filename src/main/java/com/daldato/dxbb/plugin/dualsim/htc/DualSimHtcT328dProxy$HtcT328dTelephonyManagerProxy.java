package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class DualSimHtcT328dProxy$HtcT328dTelephonyManagerProxy {
    /**
     * Returns 0 when the HTC service class, the method or the system service is unavailable or the
     * call fails. 0 is TelephonyManager.SIM_STATE_UNKNOWN, so isSimReady reports false.
     */
    public static int getIccState(Context context, int phone) {
        int state = 0;
        
        try {
            Class<?> htcTelephony = Class.forName("com.htc.service.HtcTelephonyManager");
      
            Method getIccState =  htcTelephony.getMethod("getIccState", int.class);

            Object manager = context.getSystemService("htctelephony");

            state = (Integer)getIccState.invoke(manager, phone);
        }
        catch(Exception e) {
            Log.e("HtcTelephonyManagerProxy", "error getting icc state for phone " + phone);
        }
      
        return state;
    }
}
