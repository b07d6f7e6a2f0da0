/*
 * Wraps the hidden ServiceManager class by reflection. The static block resolves the class, its
 * static getService(String) and its no-arg constructor once; on failure it logs through DXbbLog
 * and leaves the fields null. getService calls that method with the given object as the service
 * name and returns the binder or null. createServiceManager builds an instance, or returns null on
 * any failure.
 */
package com.daldato.dxbb.common.compat;

import android.os.IBinder;

import com.baidu.android.common.utils.DXbbLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * wrapper of internal class android.os.ServiceManager
 */
public class ServiceManagerCompat {
    private static final String TAG = "ServiceManagerCompat";
    private static final String SERVICE_MANAGER_CLASS_NAME = "android.os.ServiceManager";
    private static Class<?> serviceManagerClass;
    private static Constructor<?> serviceManagerConstructor;

    private static Method getServiceMethod;

    static {
        try {
            serviceManagerClass = Class.forName(SERVICE_MANAGER_CLASS_NAME, false,
                    Thread.currentThread().getContextClassLoader());
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
            // Lookups run in order, so a missing getService also leaves the constructor null,
            // while a missing constructor still leaves getServiceMethod usable.
            serviceManagerConstructor = serviceManagerClass.getConstructor();
        } catch (ClassNotFoundException e) {
            DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
        } catch (NoSuchMethodException e) {
            DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
        }
    }

    public static Object createServiceManager() {
        if (serviceManagerConstructor != null) {
            try {
                return serviceManagerConstructor.newInstance();
            } catch (IllegalArgumentException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (InstantiationException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (IllegalAccessException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (InvocationTargetException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            }
        }
        return null;
    }

    /**
     * The argument is used as the service name and must be a String at runtime. Otherwise invoke
     * throws IllegalArgumentException, which the last catch logs before returning null.
     */
    public static IBinder getService(Object serviceManager) {
        IBinder result = null;

        if (getServiceMethod != null) {
            try {
                // getService is static, so Method.invoke ignores the receiver argument and passing
                // the Class object has no effect.
                result = (IBinder)getServiceMethod.invoke(serviceManagerClass, serviceManager);
            } catch (IllegalAccessException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (InvocationTargetException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (Exception e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            }
        }

        return result;
    }
}
