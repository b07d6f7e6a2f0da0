package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class DualSimHtcT328wProxy$HtcT328wSystemSettingsProxy {
    /**
     * Reads the setting through the HTC settings wrapper by reflection. It returns null when the
     * class or method is absent or the call throws, so callers must handle null.
     */
    public static String getSystemSetting(Context context, String key) {
        String value = null;
        try {
            Class<?> setting = Class.forName(
                    "com.htc.wrap.android.provider.HtcWrapSettings$System");
            
            Method m = setting.getMethod(
                    "getString", ContentResolver.class, String.class);
            
            // The Class object is passed as the receiver, which invoke ignores when getString is
            // static.
            value = (String)m.invoke(
                    setting, context.getContentResolver(), key);
        }
        catch (Exception e) {
            Log.e("HtcSystemSettingsProxy", "error reading system settings");
        }
        
        return value;
    }
}
