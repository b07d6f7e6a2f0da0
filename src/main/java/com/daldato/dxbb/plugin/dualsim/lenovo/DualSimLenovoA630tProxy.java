/*
 * Adapts one dual-SIM handset to the DualSimLenovoProxy interface by calling hidden telephony
 * methods through reflection. setContext must run first, because every other method except
 * isCompatible, getCallPref and createCallIntent uses the stored context or resources. loadCallLog
 * reads the call log once into a map from call id to the vendor "simid" column. getSimForCallLog
 * then compares that value with the SIM id that each slot reports. Calls go out as ACTION_CALL
 * intents, with a slot extra added when a SIM is chosen.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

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

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimLenovoA630tProxy implements DualSimLenovoProxy {

    private RemoteResources resources;

    private Context context;

    /**
     * The projection asks only for the call id and the vendor column that records which SIM
     * handled the call.
     */
    private static final String[] callLogColumns = {CallLog.Calls._ID, "simid"};

    /**
     * loadCallLog replaces this map whole, so the map that getSimForCallLog reads is never changed
     * after it is assigned.
     */
    private HashMap<Long, Long> simIdByCallId = new HashMap<Long, Long>();

    @Override
    public void setContext(Context context) {
        this.context = context;
        resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        // Dual mode needs a card in both slots, so a phone with a card only in slot 1 reports
        // false.
        return hasIccCardForSlot(0) && hasIccCardForSlot(1);
    }

    @Override
    public String getName(boolean primary) {
        // Labels come from the plugin's own string resources, looked up by name, so they are the
        // same whatever operator the card belongs to.
        String resourceName = primary ? "R.string.primary_name" : "R.string.secondary_name";
        return resources.getString(resourceName);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String resourceName = null;
        switch (type) {
            case SIM:
                resourceName = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
            case CALL_LOG:
                resourceName = primary ? "R.drawable.dual_sim_list_icon_1_primary" : "R.drawable.dual_sim_list_icon_2_secondary";
                break;
            case CALL_BUTTON:
                resourceName = primary ? "R.drawable.dual_sim_call_button_1_primary" : "R.drawable.dual_sim_call_button_2_secondary";
                break;
            case CALL_BUTTON_BG:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_primary" : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary" : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                resourceName = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary" : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                // The disabled background has one image for both SIMs, so primary is ignored here.
                resourceName = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
        }
        return resources.getDrawable(resourceName);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        return hasIccCardForSlot(primary ? 0 : 1);
    }

    /**
     * Any reflection failure, such as a missing class or method or a null result, is caught and
     * leaves the answer false.
     */
    private boolean hasIccCardForSlot(int slot) {
        boolean ret = false;
        try {
            Class<?> cls = Class.forName("android.telephony.TelephonyManager");
            Object tm = cls.getMethod("getDefault").invoke(cls);
            ret = (Boolean) cls.getMethod("hasIccCardGemini", new Class[]{int.class}).invoke(tm, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public void loadCallLog() {
        Cursor c = null;
        // Entries go into a fresh map so that a failed read leaves the previous cache in place.
        HashMap<Long, Long> entries = new HashMap<Long, Long>();
        try {
            // No selection or sort order is given, so every call log row is read.
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns, null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex(callLogColumns[0]));
                    // XXX for Lenovo A630t, the column name is 'simid'
                    long simid = c.getLong(c.getColumnIndex(callLogColumns[1]));
                    entries.put(id, simid);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimLenovoA780Proxy", "error reading call log");
            // Null marks the failure so the swap below is skipped, and any rows read before the
            // error are dropped.
            entries = null;
        } finally {
            // The cursor is closed in finally so it is released on both the success and the
            // failure path.
            if (c != null) {
                c.close();
            }
        }
        if (entries != null) {
            synchronized (simIdByCallId) {
                simIdByCallId = entries;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // This is null when the id was not in the last load, for example a call logged after
        // loadCallLog ran, and that gives UNSPECIFIED.
        Long simid = simIdByCallId.get(id);
        if (simid != null) {
            // The slot ids are fetched again on each lookup. If slot 0 reports SIM id 3 and the
            // entry's simid is 3, the result is PRIMARY.
            if (getSimIdForSlot(0) == simid) {
                return Sim.PRIMARY;
            } else if (getSimIdForSlot(1) == simid) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    private long getSimIdForSlot(int slot) {
        // If any reflective step throws, this initial value is returned unchanged.
        long simid = -5;
        try {
            Class<?> cls = Class.forName("android.provider.Telephony$SIMInfo");
            Method getSIMInfoBySlot = cls.getDeclaredMethod("getSIMInfoBySlot", new Class[]{Context.class, int.class});
            Object simInfo = getSIMInfoBySlot.invoke(cls, context, slot);
            Field fsimid = cls.getDeclaredField("mSimId");
            simid = (Long) fsimid.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoA780Proxy", "unable to get sim id for sim" + slot);
        }
        return simid;
    }

    /**
     * Creates an intent to start a call with default settings.
     */
    public Intent createCallIntent(String number) {
        // NEW_TASK is required because the context may not be an Activity, and startActivity from
        // such a context needs it.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public Sim getCallPref() {
        // With no stored preference, call() always takes its default branch.
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        switch (getCallPref()) {
            case PRIMARY:
                callWithSlot(number, true);
                break;
            case SECONDARY:
                callWithSlot(number, false);
                break;
            default:
                // The plain intent carries no slot, so the dialer picks the SIM itself.
                Intent intent = createCallIntent(number);
                context.startActivity(intent);
                break;
        }
    }

    @Override
    public void callWithSlot(String number, boolean primary) {
        int slot = primary ? 0 : 1;
        Intent intent = createCallIntent(number);
        // The extra carries slot 0 for the primary SIM or 1 for the secondary.
        intent.putExtra("com.android.phone.extra.slot", slot);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.Settings$SimManagementActivity");

        // The activity is started only if it resolves, so on a device without it nothing happens
        // instead of an ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }
}
