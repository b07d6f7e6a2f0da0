/*
 * Reads system properties through the hidden SystemProperties class, resolving its static
 * get(String) once by reflection. getProperty returns null, logging the failure, when the class or
 * method was not found or the call throws. Otherwise it returns the property's string value.
 */
package com.daldato.dxbb.common.compat;

import com.baidu.android.common.utils.DXbbLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * wrapper of internal class android.os.SystemProperties
 *
 */
public class SystemCompat {
    private static final String TAG = "SystemCompat";
    private static final String SYSTEM_PROPERTIES_CLASS_NAME = "android.os.SystemProperties";
    private static Class<?> systemPropertiesClass;
    private static Method getMethod;

    static {
        try {
            systemPropertiesClass = Class.forName(SYSTEM_PROPERTIES_CLASS_NAME, false,
                    Thread.currentThread().getContextClassLoader());
            getMethod = systemPropertiesClass.getMethod("get", String.class);
        } catch (ClassNotFoundException e) {
            DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
        } catch (NoSuchMethodException e) {
            DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
        }
    }

    public static String getProperty(String key) {
        String result = null;

        if (getMethod != null) {
            try {
                // get is static, so Method.invoke ignores the receiver and passing the Class
                // object is harmless.
                result = (String)getMethod.invoke(systemPropertiesClass, key);
            } catch (IllegalAccessException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (InvocationTargetException e) {
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            } catch (Exception e) {
                // Catches any remaining runtime exception, such as a failed String cast, so
                // callers only ever see null.
                DXbbLog.logDebugWithThrowable(TAG, "unexpected", e);
            }
        }

        return result;
    }
}
