/*
 * Adapts a second dual-SIM phone model to the DualSimHtcProxy contract, using the same mechanisms
 * as the 802t proxy. Reflection on TelephonyManager reports SIM presence for slot values 1 and 5,
 * RemoteResources supplies names and icons by string key, and ACTION_CALL intents place calls.
 * setContext has to come first, because it is the only place context and resources are set.
 * loadCallLog builds an id-to-phone_type snapshot of the call log, and getSimForCallLog translates
 * entries from that snapshot back to a Sim value.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimHtc802wProxy implements DualSimHtcProxy {

    private Context context;

    private RemoteResources resources;
    
    /**
     * Holds call-log row id to phone_type. Only the assignment in loadCallLog replaces it, and it
     * is never changed in place.
     */
    private HashMap<Long, Integer> simCache = new HashMap<Long, Integer>();
    
    /**
     * Names of the id column and the phone_type column, used both for the query and for finding
     * each column's index.
     */
    private static final String[] callLogProjection = {CallLog.Calls._ID, "phone_type"};

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#setContext(android.content.Context)
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
        // getName and getDrawable depend on this RemoteResources, so they need setContext to have
        // run.
        resources = RemoteResources.create(context, this);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#isCompatible()
     */
    @Override
    public boolean isCompatible() {
        // Returns true without checks, because the plugin picks this class only for an exact model
        // match.
        return true;
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#isDualMode()
     */
    @Override
    public boolean isDualMode() {
        // Slot values: 1 is the primary SIM, 5 the secondary SIM
        return Htc802wTelephonyManagerProxy.hasIccCard(context, 1)
                && Htc802wTelephonyManagerProxy.hasIccCard(context, 5);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getName(boolean)
     */
    @Override
    public String getName(boolean isPrimary) {
        // Passes a string key to RemoteResources, which resolves it at run time.
        String resId = isPrimary ? "R.string.slot1_name" : "R.string.slot2_name";
        return resources.getString(resId);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getDrawable(com.daldato.dxbb.extension.DualSimExtension.DrawableType, boolean)
     */
    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        // Every type except CALL_BUTTON_BG_DISABLED chooses between a primary key and a secondary
        // key. The disabled background is shared by both SIMs.
        String resId = null;
        switch (type) {
        case CALL_LOG:
            resId = isPrimary ? "R.drawable.dual_sim_list_icon_1_primary" : "R.drawable.dual_sim_list_icon_2_secondary";
            break;
        case SIM:
            resId = isPrimary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
            break;
        case CALL_BUTTON:
            resId = isPrimary ? "R.drawable.dual_sim_call_button_1_primary"
                    : "R.drawable.dual_sim_call_button_2_secondary";
            break;
        case CALL_BUTTON_BG:
            resId = isPrimary ? "R.drawable.dual_sim_call_button_bg_primary"
                    : "R.drawable.dual_sim_call_button_bg_secondary";
            break;
        case CALL_BUTTON_BG_DISABLED:
            resId = "R.drawable.dual_sim_call_button_bg_disabled";
            break;
        case CALL_BUTTON_BG_NORMAL:
            resId = isPrimary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                    : "R.drawable.dual_sim_call_button_bg_normal_secondary";
            break;
        case CALL_BUTTON_BG_PRESSED:
            resId = isPrimary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                    : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            break;
        }
        return resources.getDrawable(resId);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#isSimReady(boolean)
     */
    @Override
    public boolean isSimReady(boolean isPrimary) {
        // true maps to slot 1 and false to slot 5. Any reflection error below counts as not ready.
        int slot = isPrimary ? 1 : 5;
        return Htc802wTelephonyManagerProxy.hasIccCard(context, slot);
    }
    
    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#loadCallLog()
     */
    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // The results are collected separately, so the live cache is untouched until the read
        // finishes without error.
        HashMap<Long, Integer> newSimCache = new HashMap<Long, Integer>();
        try {
            // Queries every call-log row with the two projected columns and no filter.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, null);
            // An empty or null cursor still publishes an empty map, after which all lookups answer
            // UNSPECIFIED.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(callLogProjection[0]));
                    int phoneType = cursor.getInt(cursor.getColumnIndex(callLogProjection[1]));
                    newSimCache.put(id, phoneType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Nulling the map on failure skips the publish step, so the previous cache survives.
            Log.e("DualSimHtc802tProxy", "error reading call log");
            newSimCache = null;
        } finally {
            if (cursor != null) {
                // The finally block releases the cursor whether or not reading failed.
                cursor.close();
            }
        }
        if (newSimCache != null) {
            synchronized (simCache) {
                simCache = newSimCache;
            }
        }
    }
    
    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getSimForCallLog(long)
     */
    @Override
    public Sim getSimForCallLog(long id) {
        // An id absent from the last successful load, or any id before a load, returns null here
        // and ends as UNSPECIFIED.
        Integer phoneType = simCache.get(id);
        if (phoneType != null) {
            // For example, phone_type 1 gives PRIMARY, 5 gives SECONDARY, and any other stored
            // value gives UNSPECIFIED.
            if (phoneType == 1) {
                return Sim.PRIMARY;
            } else if (phoneType == 5) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getCallPref()
     */
    @Override
    public Sim getCallPref() {
        // Always UNSPECIFIED, so call never chooses a SIM by itself.
        return Sim.UNSPECIFIED;
    }

    /**
     * Builds an intent used to make a call.
     * 
     * @param number The phone number to call
     * 
     * @return The call intent
     */
    public Intent buildCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Starting an activity from a context that may not be an Activity needs NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // fromParts encodes the number, so symbols such as # are kept instead of being read as URI
        // syntax.
        Uri data = Uri.fromParts("tel", number, null);
        intent.setData(data);
        return intent;
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#call(java.lang.String)
     */
    @Override
    public void call(String number) {
        Sim defaultSim = getCallPref();
        // With getCallPref fixed at UNSPECIFIED, only the default branch runs, and it sends a
        // plain call intent without a phone_type extra.
        switch (defaultSim) {
        case PRIMARY:
            callOnSim(number, true);
            break;
        case SECONDARY:
            callOnSim(number, false);
            break;
        default:
            Intent intent = buildCallIntent(number);
            context.startActivity(intent);
        }
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#callOnSim(java.lang.String, boolean)
     */
    @Override
    public void callOnSim(String number, boolean isPrimary) {
        Intent intent = buildCallIntent(number);
        int sim = isPrimary ? 1 : 5;
        // Puts 1 or 5, the same values that loadCallLog reads back from phone_type.
        intent.putExtra("phone_type", sim);
        context.startActivity(intent);
    }
    
    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#launchSettings()
     */
    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.phone", "com.android.phone.dualsim.DualSetting");
        // The explicit component is resolved before starting it. If nothing matches, the method
        // returns silently instead of throwing.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * Finds TelephonyManager.getDefault and hasIccCardExt by name at run time and calls them.
     */
    static class Htc802wTelephonyManagerProxy {

        /**
         * Check whether SIM card is present for a slot.
         *
         * @param context Context
         * @param slot Slot value
         *
         * @return boolean True if present otherwise false
         */
        public static boolean hasIccCard(Context context, int slot) {
            boolean hasCard = false;
            try {
                Class<?> clazz = Class.forName("android.telephony.TelephonyManager");
                Method getDefaultMethod = clazz.getMethod("getDefault");
                // Because getDefault is static, the receiver passed to invoke has no effect.
                Object obj = getDefaultMethod.invoke(clazz);
                Method hasIccCardExtMethod = clazz.getMethod("hasIccCardExt", int.class);
                // A null result makes unboxing throw, and the catch below turns that into false.
                hasCard = (Boolean) hasIccCardExtMethod.invoke(obj, slot);
            } catch (Exception e) {
                // All failures are printed and collapse into false, the same answer as a missing
                // card.
                e.printStackTrace();
            }
            return hasCard;
        }

    }
}
