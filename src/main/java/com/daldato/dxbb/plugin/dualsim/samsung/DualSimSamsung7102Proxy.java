/*
 * Implements dual-SIM support by calling static TelephonyManager methods getFirst, getDefault and
 * getSecondary through reflection, since they are not part of the public SDK. isDualMode and
 * getSimTelephony both build on isSimReady, so one getName call can probe SIM state several times.
 * Call-log SIM numbers are read from the provider's simnum column into a map that getSimForCallLog
 * consults, so lookups return UNSPECIFIED until loadCallLog has run. Calls to a chosen slot reuse
 * the same one-based numbering in the simnum intent extra.
 */
package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldato.dxbb.extension.BaseDualSimPlugin;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

import java.util.HashMap;

/**
 * 7102 双卡插件。
 */
public class DualSimSamsung7102Proxy extends BaseDualSimPlugin {
    @Override
    public boolean isDualMode() {
        return isSimReady(true) && isSimReady(false);
    }

    /**
     * Reads the card's numeric operator code (MCC plus MNC) and maps it to a display name; if no
     * telephony object is found or reflection fails, the inherited per-slot name is returned
     * instead.
     */
    @Override
    public String getName(boolean isPrimary) {
        try {
            Object telephony = getSimTelephony(isPrimary);
            if (telephony != null) {
                String numberic = (String) telephony.getClass().getDeclaredMethod("getSimOperator").invoke(telephony);
                return getOperatorName(numberic);
            }
        } catch (Exception e) {
            Log.e("DualSimSamsung7102Proxy", e.toString());
        }
        return getSimName(isPrimary);
    }

    /**
     * The primary slot counts as ready if either getFirst or getDefault reports an active card.
     * The static methods are invoked with the class as receiver, which reflection ignores for
     * static methods. Any failure, such as a missing method, leaves the result false.
     */
    @Override
    public boolean isSimReady(boolean isPrimary) {
        boolean result = false;
        try {
            Class<?> dualTelephonyClazz = Class.forName("android.telephony.TelephonyManager");
            if (isPrimary) {
                Object first = dualTelephonyClazz.getDeclaredMethod("getFirst").invoke(dualTelephonyClazz);
                Object def = dualTelephonyClazz.getDeclaredMethod("getDefault").invoke(dualTelephonyClazz);
                result = isSimActive(first) || isSimActive(def);
            } else {
                Object second = dualTelephonyClazz.getDeclaredMethod("getSecondary").invoke(dualTelephonyClazz);
                result = isSimActive(second);
            }
        } catch (Exception e) {
            Log.e("DualSimSamsung7102Proxy", e.toString());
        }
        return result;
    }

    /**
     * For the primary slot, getFirst is used only when both cards are ready, otherwise getDefault;
     * null is returned when reflection fails, which sends getName to its fallback.
     */
    private Object getSimTelephony(boolean isPrimary) {
        Object telephony = null;
        try {
            Class<?> dualTelephonyClazz = Class.forName("android.telephony.TelephonyManager");
            if (isPrimary) {

                if (isDualMode()) {
                    telephony = dualTelephonyClazz.getDeclaredMethod("getFirst").invoke(dualTelephonyClazz);
                } else {
                    telephony = dualTelephonyClazz.getDeclaredMethod("getDefault").invoke(dualTelephonyClazz);
                }
            } else {
                telephony = dualTelephonyClazz.getDeclaredMethod("getSecondary").invoke(dualTelephonyClazz);
            }
        } catch (Exception e) {
            Log.e("DualSimSamsung7102Proxy", e.toString());
        }
        return telephony;
    }

    /**
     * Any state other than ABSENT or UNKNOWN counts as active, so PIN_REQUIRED or NETWORK_LOCKED
     * also return true. A null telephony object makes the invocation throw, which is caught and
     * yields false.
     */
    private boolean isSimActive(Object telephony) {
        boolean result = false;
        try {
            int simState = (Integer) Class.forName("android.telephony.TelephonyManager")
                    .getDeclaredMethod("getSimState").invoke(telephony);
            result = simState != TelephonyManager.SIM_STATE_ABSENT && simState != TelephonyManager.SIM_STATE_UNKNOWN;
        } catch (Exception e) {
            Log.e("DualSimSamsung7102Proxy", e.toString());
        }
        return result;
    }

    /**
     * Guards replacement of callLogSims in loadCallLog.
     */
    private Object lock = new Object();
    /**
     * Maps call-log row _ID to its simnum value; replaced as a whole on each load.
     */
    private HashMap<Long, Integer> callLogSims = new HashMap<Long, Integer>();
    private static final String[] callLogColumns = new String[] {
            CallLog.Calls._ID,
            "simnum"
    };

    /**
     * Rows are collected into a local map that is swapped in at the end, so an exception midway
     * still replaces the previous map with the rows read so far, and a null cursor leaves an empty
     * map.
     */
    @Override
    public void loadCallLog() {
        HashMap<Long, Integer> logSims = new HashMap<Long, Integer>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex(callLogColumns[0]));
                    int card = c.getInt(c.getColumnIndex(callLogColumns[1]));
                    logSims.put(id, card);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        synchronized (lock) {
            callLogSims = logSims;
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // simnum is one-based: 1 maps to PRIMARY and 2 to SECONDARY; any other value, such as 0,
        // or an id that was not loaded gives UNSPECIFIED.
        Integer simNum = callLogSims.get(id);
        if (simNum != null) {
            if (simNum == 1) {
                return Sim.PRIMARY;
            } else if (simNum == 2) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    @Override
    public Sim getCallPref() {
        return null;
    }

    /**
     * Places the call with no SIM extra; FLAG_ACTIVITY_NEW_TASK is required when an activity is
     * started from a context that is not an Activity.
     */
    @Override
    public void call(String num) {
        Intent i = new Intent("android.intent.action.CALL", Uri
                .fromParts("tel", num, null));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    public void call(String num, boolean isPrimary) {
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", num, null));
        // Uses the same numbering as the call-log simnum column, 1 for primary and 2 for
        // secondary.
        intent.putExtra("simnum", isPrimary ? 1 : 2);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
    }

    @Override
    public boolean isCompatible() {
        return true;
    }
}
