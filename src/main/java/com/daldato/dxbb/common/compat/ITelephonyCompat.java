/*
 * Reaches hidden telephony interfaces by reflection. The static initializer looks up endCall,
 * cancelMissedCallsNotification, TelephonyManager.getITelephony and the phone-mode-info interface
 * once, leaving any missing piece null. Each public method checks the Method objects it needs and
 * obtains its target, either the ITelephony object fetched through TelephonyManager or a cached
 * phone-mode-info proxy built from a binder returned by ServiceManagerCompat. It then invokes the
 * method. Lookup and invocation failures are swallowed and show up only as a false or -1 result.
 */
package com.daldato.dxbb.common.compat;

import android.content.Context;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * wrapper of internal class com.android.internal.telephony.ITelephony
 */
public class ITelephonyCompat {
    private static final boolean DEBUG = false;
    private static final String TAG = "ITelephonyCompat";

    private static final String ITELEPHONY_CLASS_NAME = "com.android.internal.telephony.ITelephony";
    /**
     * Null when the interface class or method is absent; every caller checks it before invoking.
     */
    private static Method endCallMethod = null;
    private static Method cancelMissedCallsMethod = null;


    // retrieved by TelephonyManager
    private static Method getITelephonyMethod = null;

    private static final String PHONE_MODE_INFO_STUB_CLASS_NAME = "com.android.internal.telephony.IPhoneModeInfo$Stub";
    private static final String PHONE_MODE_INFO_CLASS_NAME = "com.android.internal.telephony.IPhoneModeInfo";
    private static Class<?> phoneModeInfoClass = null;
    private static Method getPhoneModeInfoMethod = null;
    private static Method asInterfaceMethod = null;
    private static Object cachedPhoneModeInfo;

    static {
        Class<?> iTelephony = null;
        try {
            // Passing false loads the class without running its static initializer; only its
            // declared methods are needed here.
            iTelephony = Class.forName(ITELEPHONY_CLASS_NAME, false,
                    Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            //Nothing to do
        }
        if (iTelephony != null) {
            try {
                endCallMethod = iTelephony.getDeclaredMethod("endCall");
                cancelMissedCallsMethod = iTelephony.getDeclaredMethod("cancelMissedCallsNotification");
            } catch (Exception e) {
                //Nothing to do
            }
        }

        try {
            getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            // setAccessible lets the later invoke skip Java access checks, since getITelephony is
            // looked up with getDeclaredMethod and need not be public.
            getITelephonyMethod.setAccessible(true);
        } catch (Exception e) {
            //Nothing to do
        }

        // All four lookups share one try block and the catch nulls them together, so phone mode
        // info is either fully usable or treated as absent, never half-resolved.
        try {
            Class<?> stubClass = Class.forName(PHONE_MODE_INFO_STUB_CLASS_NAME);
            phoneModeInfoClass = Class.forName(PHONE_MODE_INFO_CLASS_NAME);
            asInterfaceMethod = stubClass.getMethod("asInterface", IBinder.class);
            getPhoneModeInfoMethod = phoneModeInfoClass.getMethod("getPhoneModeInfo");
        } catch (Exception e) {
            //Nothing to do
            asInterfaceMethod = null;
            phoneModeInfoClass = null;
            getPhoneModeInfoMethod = null;

        }
    }

    /**
     * Returns null when getITelephony was not resolved or its invocation threw; callers treat null
     * as failure.
     */
    private static Object getTelephony(Context context) {
        Object iTelephony = null;
        if (getITelephonyMethod != null) {
            try {
                TelephonyManager telephony = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                iTelephony = getITelephonyMethod.invoke(telephony);
            } catch (IllegalAccessException e) {
                //Nothing to do
            } catch (InvocationTargetException e) {
                //Nothing to do
            }
        }

        return iTelephony;
    }

    public static boolean endCall(Context context) {
        boolean result = false;

        if (endCallMethod != null && getITelephonyMethod != null) {
            try {
                Object iTelephony = getTelephony(context);

                if (iTelephony == null) {
                    return result;
                }

                // The boxed result is unwrapped as Boolean, so the return value is whatever the
                // telephony service reports, or false on any reflective failure.
                result = ((Boolean) endCallMethod.invoke(iTelephony)).booleanValue();
            } catch (IllegalAccessException e) {
                //Nothing to do
            } catch (InvocationTargetException e) {
                //Nothing to do
            }

        }

        return result;
    }

    public static boolean cancelMissedCallsNotification(Context context) {
        boolean result = false;

        if (cancelMissedCallsMethod != null && getITelephonyMethod != null) {
            try {
                Object iTelephony = getTelephony(context);

                if (iTelephony == null) {
                    return result;
                }

                // The method's own return value is ignored; true here means only that the
                // invocation completed without throwing.
                cancelMissedCallsMethod.invoke(iTelephony);

                result = true;
            } catch (IllegalAccessException e) {
                //Nothing to do
            } catch (InvocationTargetException e) {
                //Nothing to do
            }
        }

        return result;
    }

    /**
     * The first non-null proxy is cached in a static field for the life of the process, so later
     * calls skip the service lookup. While the service is unavailable, the lookup is retried on
     * every call.
     */
    private static Object getPhoneModeInfoBinder() {
        Object internalObject = null;
        if (cachedPhoneModeInfo != null) {
            internalObject = cachedPhoneModeInfo;
        } else if (asInterfaceMethod != null) {

            try {
                // The service name is passed as the Object argument that
                // ServiceManagerCompat.getService forwards to ServiceManager.getService(String).
                IBinder b = ServiceManagerCompat.getService("phonemodeinfo");
                if (b != null) {
                    cachedPhoneModeInfo = internalObject = asInterfaceMethod.invoke(null, b);
                }
            } catch (IllegalAccessException e) {
                //Nothing to do
            } catch (InvocationTargetException e) {
                //Nothing to do
            }
        }
        return internalObject;
    }

    /**
     * @return the phone mode, or -1 on error
     */
    public static int getPhoneMode() {
        int result = -1;
        Object internalObject = getPhoneModeInfoBinder();

        if (internalObject != null && getPhoneModeInfoMethod != null) {

            try {
                // The broad catch also covers a failed cast of the returned value, leaving the -1
                // error result.
                result = (Integer)getPhoneModeInfoMethod.invoke(internalObject);
            } catch (Exception e) {
                //Nothing to do
            }
        }
        return result;
    }
}
