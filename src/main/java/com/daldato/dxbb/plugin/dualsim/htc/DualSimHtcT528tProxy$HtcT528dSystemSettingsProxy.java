package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

class DualSimHtcT528tProxy$HtcT528dSystemSettingsProxy {
    /**
     * Reads an HTC system setting by reflection. Returns null when the wrapper class or method is
     * absent or the call fails, so callers must handle null.
     */
    public static String getSystemSetting(Context context, String key) {
        String value = null;
        try {
            Class< ? > cls = Class.forName("com.htc.wrap.android.provider.HtcWrapSettings$System");
            Method method = cls.getMethod("getString", ContentResolver.class, String.class);
            value = (String) method.invoke(cls, context.getContentResolver(), key);
        } catch (Exception e) {
            Log.e("HtcSystemSettingsProxy", "error reading system settings");
        }

        return value;
    }
}
