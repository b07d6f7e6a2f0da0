/*
 * Adapts one dual-SIM phone model to the DualSimHtcProxy contract. SIM presence comes from
 * TelephonyManager methods reached by reflection, using slot value 1 for the primary SIM and 5 for
 * the secondary. Names and icons are fetched from RemoteResources by string keys, and calls are
 * placed with ACTION_CALL intents. setContext must run before any other method, because context
 * and resources are only assigned there. loadCallLog copies call-log ids and their phone_type
 * column into a map, and getSimForCallLog reads that map, so lookups answer UNSPECIFIED until a
 * load has succeeded.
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

public class DualSimHtc802tProxy implements DualSimHtcProxy {

    private Context context;

    private RemoteResources resources;
    
    /**
     * Maps a call-log row id to its raw phone_type value. loadCallLog replaces the whole map
     * instead of changing it in place, so a lookup sees either the old map or the new one.
     */
    private HashMap<Long, Integer> simCache = new HashMap<Long, Integer>();
    
    /**
     * Entry 0 is the row id and entry 1 is the phone_type column. loadCallLog finds both columns
     * by these names.
     */
    private static final String[] callLogProjection = {CallLog.Calls._ID, "phone_type"};

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#setContext(android.content.Context)
     */
    @Override
    public void setContext(Context context) {
        this.context = context;
        // The RemoteResources built here is what getName and getDrawable read, so those methods
        // need setContext to have run first.
        resources = RemoteResources.create(context, this);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#isCompatible()
     */
    @Override
    public boolean isCompatible() {
        // Reports support without any checks, because DualSimHtcPlugin only creates this class
        // when Build.MODEL matches exactly.
        return true;
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#isDualMode()
     */
    @Override
    public boolean isDualMode() {
        // Slot values: 1 is the primary SIM, 5 the secondary SIM
        return Htc802tTelephonyManagerProxy.hasIccCard(context, 1)
                && Htc802tTelephonyManagerProxy.hasIccCard(context, 5);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getName(boolean)
     */
    @Override
    public String getName(boolean isPrimary) {
        // Resource keys are strings that RemoteResources resolves, not compiled R constants.
        String resId = isPrimary ? "R.string.slot1_name" : "R.string.slot2_name";
        return resources.getString(resId);
    }

    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#getDrawable(com.daldato.dxbb.extension.DualSimExtension.DrawableType, boolean)
     */
    @Override
    public Drawable getDrawable(DrawableType type, boolean isPrimary) {
        // Each listed type picks a primary or a secondary key, except CALL_BUTTON_BG_DISABLED,
        // which is the same for both SIMs.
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
        // Uses the same slot mapping as isDualMode: true gives 1 and false gives 5. A reflection
        // failure inside hasIccCard reads as not ready.
        int slot = isPrimary ? 1 : 5;
        return Htc802tTelephonyManagerProxy.hasIccCard(context, slot);
    }
    
    /* (non-Javadoc)
     * @see com.daldato.dxbb.plugin.dualsim.htc.DualSimHtcProxy#loadCallLog()
     */
    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // Rows go into a fresh map, so a failed read never replaces the current cache.
        HashMap<Long, Integer> newSimCache = new HashMap<Long, Integer>();
        try {
            // There is no selection and no sort order, so every call-log row is read.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection, null, null, null);
            // A null cursor or an empty log leaves the new map empty. The empty map still replaces
            // the old cache, and every lookup then answers UNSPECIFIED.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(callLogProjection[0]));
                    int phoneType = cursor.getInt(cursor.getColumnIndex(callLogProjection[1]));
                    newSimCache.put(id, phoneType);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Any exception during the query or the loop throws away the partial map, so the
            // previous cache stays in use.
            Log.e("DualSimHtc802tProxy", "error reading call log");
            newSimCache = null;
        } finally {
            if (cursor != null) {
                // The cursor is closed on both the success path and the failure path.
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
        // Reads whichever map was published last. An id missing from that load, or any id before
        // the first load, gives null here.
        Integer phoneType = simCache.get(id);
        if (phoneType != null) {
            // For example, a row stored with phone_type 5 returns SECONDARY, while a value such as
            // 0 or 2 falls through to UNSPECIFIED.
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
        // No stored preference is consulted on this model, so call always takes its default
        // branch.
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
        // NEW_TASK is needed because the stored context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // fromParts encodes the number as the scheme-specific part, so a character such as # stays
        // part of the number instead of starting a URI fragment.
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
        // getCallPref always answers UNSPECIFIED here, so the default branch runs and sends a call
        // intent with no phone_type extra.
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
        // The extra uses the same values as the call log's phone_type column. For example,
        // isPrimary false puts 5.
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
        // Starts the activity only if the explicit component resolves. Without that settings
        // activity the method does nothing instead of throwing ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * Calls TelephonyManager.getDefault and hasIccCardExt by looking them up by name at run time.
     */
    static class Htc802tTelephonyManagerProxy {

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
                // getDefault is static, so invoke ignores the receiver argument.
                Object obj = getDefaultMethod.invoke(clazz);
                Method hasIccCardExtMethod = clazz.getMethod("hasIccCardExt", int.class);
                // Unboxes the returned Boolean. A null result throws there, is caught, and leaves
                // hasCard false.
                hasCard = (Boolean) hasIccCardExtMethod.invoke(obj, slot);
            } catch (Exception e) {
                // Every failure, from a missing method to a wrong return type, is printed and
                // becomes false, so callers cannot tell an absent card from an error.
                e.printStackTrace();
            }
            return hasCard;
        }

    }
}
