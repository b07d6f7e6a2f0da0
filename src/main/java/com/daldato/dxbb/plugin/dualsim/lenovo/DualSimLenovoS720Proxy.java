/*
 * Implements dual-SIM support for the Lenovo S720 by reaching, through reflection, into the
 * platform's Telephony$SIMInfo class and TelephonyManager's getSimStateGemini. Slot 0 is treated
 * as primary and slot 1 as secondary. To find a call log entry's SIM, loadCallLog first caches
 * each call id's vendor "simid" value, and getSimForCallLog later matches that value against the
 * sim ids currently in the slots. setContext must run before any other method, since nearly all of
 * them use the context or the resources built from it.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class DualSimLenovoS720Proxy implements DualSimLenovoProxy {
    private static final String TAG = "DualSimLenovoS720Proxy";

    private Context context;
    private RemoteResources resources;

    /**
     * Replaced as a whole by loadCallLog and never edited in place. Until the first successful
     * load it is empty, so getSimForCallLog returns UNSPECIFIED.
     */
    private HashMap<Long, Long> simIdByCallId = new HashMap<Long, Long>();

    /**
     * loadCallLog looks these columns up by name, taking index 0 as the call id and index 1 as the
     * sim id.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {
            /* 0 */ CallLog.Calls._ID,
            /* 1 */ "simid",
    };

    @Override
    public void setContext(Context context) {
        this.context = context;
        // These resources supply the fallback names in getName and every drawable in getDrawable,
        // looked up by key string.
        resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        // Reports true unconditionally; the plugin constructor picks this class only when the
        // model string is an exact match.
        return true;
    }

    @Override
    public boolean isDualMode() {
        boolean isDual;
        try {
            Class<?> classSim = Class.forName("android.provider.Telephony$SIMInfo");
            Method method = classSim.getDeclaredMethod("getInsertedSIMList",
                    Context.class);
            // getInsertedSIMList is invoked as a static method, so the Class object passed as
            // receiver is ignored. A null list throws inside the try and counts as single mode.
            List<?> mList = (List<?>) method.invoke(classSim, context);
            isDual = mList.size() > 1;
        } catch (Exception e) {
            isDual = false;
            Log.e(TAG, "unable to determine dual mode");
        }
        return isDual;
    }

    @Override
    public String getName(boolean primary) {
        int slot = (primary ? 0 : 1);
        String name = null;
        try {
            Class<?> classSim = Class.forName("android.provider.Telephony$SIMInfo");
            Method method = classSim.getDeclaredMethod("getSIMInfoBySlot",
                    Context.class, int.class);
            // For an empty slot the returned SIMInfo may be null, and reading an instance field
            // from null throws. Any such failure falls back to the bundled primary or secondary
            // name.
            Object siminfo = method.invoke(classSim, context, slot);
            Field fName = classSim.getDeclaredField("mDisplayName");
            name = (String) fName.get(siminfo);
        } catch (Exception e) {
            Log.e(TAG, "unable to get sim name for sim" + slot);
            String key = (primary ? "R.string.primary_name" : "R.string.secondary_name");
            name = resources.getString(key);
        }
        return name;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String key = null;
        // Every case picks a key by slot except CALL_BUTTON_BG_DISABLED, which uses one shared
        // drawable for both SIMs.
        switch (type) {
            case CALL_BUTTON:
                key = (primary ? "R.drawable.dual_sim_call_button_1_primary"
                        : "R.drawable.dual_sim_call_button_2_secondary");
                break;
            case CALL_BUTTON_BG:
                key = (primary ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary");
                break;
            case CALL_BUTTON_BG_NORMAL:
                key = (primary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary");
                break;
            case CALL_BUTTON_BG_PRESSED:
                key = (primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary");
                break;
            case CALL_BUTTON_BG_DISABLED:
                key = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                key = (primary ? "R.drawable.dual_sim_list_icon_1_primary"
                        : "R.drawable.dual_sim_list_icon_2_secondary");
                break;
            case SIM:
                key = (primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary");
                break;
        }
        return resources.getDrawable(key);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        int slot = (primary ? 0 : 1);
        boolean ready = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Method method = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", int.class);
            // The state is checked per slot, and only SIM_STATE_READY counts as ready. Any
            // reflective failure leaves the result false.
            int state = (Integer) method.invoke(tm, slot);
            ready = (state == TelephonyManager.SIM_STATE_READY);
        } catch (Exception e) {
            Log.e(TAG, "unable to get sim state for sim" + slot);
        }
        return ready;
    }

    @Override
    public void loadCallLog() {
        // The rows are collected into a fresh map, so a failed read never leaves a half-filled
        // cache. Setting mapping to null on error keeps the previous cache.
        HashMap<Long, Long> mapping = new HashMap<Long, Long>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long callId = cursor.getLong(cursor.getColumnIndex(CALL_LOG_PROJECTION[0]));
                    long simId = cursor.getLong(cursor.getColumnIndex(CALL_LOG_PROJECTION[1]));
                    mapping.put(callId, simId);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e(TAG, "error reading call log");
            e.printStackTrace();
            mapping = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (mapping != null) {
            synchronized (simIdByCallId) {
                // Swapping in the whole map means readers see either the old mapping or the new
                // one, never a mix.
                simIdByCallId = mapping;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // The SIM is resolved against the current slots rather than stored at load time. For
        // example, if call 42 maps to simid 3 and slot 0's mSimId is 3, the result is PRIMARY. If
        // that SIM has since been removed, neither slot matches and the result is UNSPECIFIED.
        Long simId = simIdByCallId.get(Long.valueOf(id));
        if (simId != null) {
            if (getSimId(0) == simId.longValue()) {
                return Sim.PRIMARY;
            } else if (getSimId(1) == simId.longValue()) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    public Intent buildCallIntent(String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is required because the context may not be an Activity when startActivity is
        // called.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", phoneNumber, null));
        return intent;
    }

    //-----------------------------------------------------------------------
    // Helpers
    //-----------------------------------------------------------------------

    /**
     * Returns the sim id for the specified slot, or <code>-5</code> if an exception is thrown.
     */
    private long getSimId(int slot) {
        // -5 marks a failed lookup; getCallPref checks for it so that a failure never matches a
        // real preference.
        long simId = -5;
        try {
            Class<?> classSim = Class.forName("android.provider.Telephony$SIMInfo");
            Method method = classSim.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
            Object siminfo = method.invoke(classSim, context, slot);
            Field fId = classSim.getDeclaredField("mSimId");
            simId = (Long) fId.get(siminfo);
        } catch (Exception e) {
            Log.e(TAG, "unable to get sim id for sim" + slot);
        }
        return simId;
    }

    @Override
    public Sim getCallPref() {
        long simIdPrimary = getSimId(0);
        long simIdSecondary = getSimId(1);
        // The preference defaults to -5 when the setting is missing. For example, with primary id
        // 3, secondary id 4 and a setting of 4, the result is SECONDARY. If the setting is
        // missing, or both lookups fail, the result is UNSPECIFIED, because a failed -5 id is
        // excluded from matching the -5 default.
        long simIdPref = Settings.System.getLong(
                context.getContentResolver(), "voice_call_sim_setting", -5);
        return (simIdPrimary != -5 && simIdPref == simIdPrimary ? Sim.PRIMARY
                : (simIdSecondary != -5 && simIdPref == simIdSecondary ? Sim.SECONDARY
                        : Sim.UNSPECIFIED));
    }

    @Override
    public void call(String phoneNumber) {
        // With a known preference the call goes through the slot-specific path. Otherwise a plain
        // call intent is sent with no slot extra.
        switch (getCallPref()) {
            case PRIMARY:
                callWithSlot(phoneNumber, true);
                break;
            case SECONDARY:
                callWithSlot(phoneNumber, false);
                break;
            default:
                Intent intent = buildCallIntent(phoneNumber);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void callWithSlot(String phoneNumber, boolean primary) {
        int slot = (primary ? 0 : 1);
        Intent intent = buildCallIntent(phoneNumber);
        // The slot travels as an int extra of 0 or 1 on an otherwise ordinary call intent.
        intent.putExtra("com.android.phone.extra.slot", slot);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$SimManagementActivity");
        // The activity is started only when this explicit Settings component resolves on the
        // device, so on other builds the method does nothing rather than failing.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

}
