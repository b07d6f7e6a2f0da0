package com.daldato.dxbb.plugin.dualsim.moto;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflective access to hidden android.os classes that are not in the public SDK. Both methods
 * return null on any failure instead of throwing.
 */
class SystemProxy {
    public static String getSystemProperty(String name) {
        String property = null;
        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // SystemProperties.get is static, so the receiver passed to invoke is ignored.
            property = (String)get.invoke(SystemProperties, name);
        } catch(Exception e) {
            Log.e("SystemProxy", "error reading system property");
        }
        return property;
    }

    public static IBinder getService(String name) {
        IBinder service = null;
        try {
            Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
            Method getService = ServiceManager.getMethod("getService", String.class);
            service = (IBinder)getService.invoke(ServiceManager, name);
        } catch (Exception e) {
            Log.e("SystemProxy", "error getting service " + name);
        }
        return service;
    }
}
