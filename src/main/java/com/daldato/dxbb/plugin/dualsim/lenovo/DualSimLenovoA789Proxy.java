/*
 * Provides dual-SIM operations for one phone model by reaching hidden telephony APIs through
 * reflection: slot readiness comes from TelephonyManager.getSimStateGemini, and per-slot SIM ids
 * come from the mSimId field of Telephony$SIMInfo.getSIMInfoBySlot. setContext must run before any
 * other method, because all of them use context or resources. loadCallLog caches call id to sim id
 * pairs from the call log's "simid" column, and getSimForCallLog later matches a cached id against
 * the ids currently in slots 0 and 1. Calls leave as ACTION_CALL intents: call picks a slot from
 * the "voice_call_sim_setting" system setting, and callWithSlot adds a slot extra.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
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

/**
 * Lenovo A789 implementation
 *
 */
public class DualSimLenovoA789Proxy implements DualSimLenovoProxy {

    /**
     * loadCallLog reads columns by these names through projection[0] and projection[1], so the
     * order here matters.
     */
    private static final String[] projection = new String[] {
        CallLog.Calls._ID, "simid"
    };

    // call log id -> sim id, cached by loadCallLog
    private HashMap<Long, Long> simIdMap = new HashMap<Long, Long>();

    /**
     * Both fields stay null until setContext runs; every method except isCompatible and
     * createCallIntent dereferences one of them.
     */
    private Context context;
    private RemoteResources resources;

    @Override
    public void setContext(Context context) {
        this.context = context;
        // Resources are rebuilt for each new context, so names and drawables resolve against the
        // latest one.
        this.resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        // Both slots must report SIM_STATE_READY; a reflection failure on either slot counts as
        // not ready and gives false.
        return isSimReady(true) && isSimReady(false);
    }

    @Override
    public String getName(boolean primary) {
        String name;
        if (primary) {
            // Names here are fixed resource keys, not the SIM's own display name.
            name = "R.string.primary_name";
        } else {
            name = "R.string.secondary_name";
        }
        return resources.getString(name);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String name = null;
        switch (type) {
        case CALL_BUTTON:
            name = primary ? "R.drawable.dual_sim_call_button_1_primary"
                : "R.drawable.dual_sim_call_button_2_secondary";
            break;

        case CALL_BUTTON_BG:
            name = primary ? "R.drawable.dual_sim_call_button_bg_primary"
                : "R.drawable.dual_sim_call_button_bg_secondary";
            break;

        case CALL_BUTTON_BG_NORMAL:
            name = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                : "R.drawable.dual_sim_call_button_bg_normal_secondary";
            break;

        case CALL_BUTTON_BG_PRESSED:
            name = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            break;

        case CALL_BUTTON_BG_DISABLED:
            // The disabled background is one image for both slots, so primary is ignored.
            name = "R.drawable.dual_sim_call_button_bg_disabled";
            break;

        case CALL_LOG:
            name = primary ? "R.drawable.dual_sim_list_icon_1_primary"
                : "R.drawable.dual_sim_list_icon_2_secondary";
            break;

        case SIM:
            name = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
            break;
        }
        return resources.getDrawable(name);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        // Slot index is 0 for primary and 1 for secondary; getSimId and callWithSlot use the same
        // mapping.
        int sim = primary ? 0 : 1;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean ready = true;
        try {
            // The method is looked up by reflection on every call; if it is absent, the
            // NoSuchMethodException lands in the catch.
            Method getSimStateGemini = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", int.class);
            int r = (Integer) getSimStateGemini.invoke(tm, sim);
            ready = r == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            Log.e("DualSimLenovoS720Proxy", "unable to get sim state for sim" + sim);
            ready = false;
        }
        return ready;
    }

    @Override
    public void loadCallLog() {
        // Rows go into a fresh map that replaces the cache only after a successful read, so a
        // failed query keeps the old cache.
        HashMap<Long, Long> map = new HashMap<Long, Long>();
        Cursor cursor = null;

        try {
            // With no selection, the whole call log is read; a null cursor or an empty log gives
            // an empty map, which still replaces the cache.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    long simid = cursor.getLong(cursor.getColumnIndex(projection[1]));
                    map.put(id, simid);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimLenovoS720Proxy", "error reading call log");
            e.printStackTrace();
            // keep the previous cache on failure
            map = null;
        } finally {
            // The cursor is closed on both the success and the failure path.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (map != null) {
            synchronized (simIdMap) {
                simIdMap = map;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long callId) {
        // A call id not seen by the last loadCallLog gives UNSPECIFIED.
        Long simid = simIdMap.get(callId);
        if (simid != null) {
            // Slot ids are read fresh each time, for example a cached simid of 3 maps to PRIMARY
            // only while slot 0 holds id 3; if neither slot holds it, the result is UNSPECIFIED.
            if (getSimId(0) == simid) {
                return Sim.PRIMARY;
            } else if (getSimId(1) == simid) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    public Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK lets startActivity work when context is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // fromParts escapes the number as the scheme-specific part, so characters like '#' are not
        // read as a URI fragment.
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    private long getSimId(int sim) {
        long id;

        try {
            // The hidden class and its method are found by name; any lookup, invoke or cast
            // failure falls to the -5 fallback.
            Class<?> SIMInfo = Class.forName("android.provider.Telephony$SIMInfo");
            Method getSIMInfoBySoltId = SIMInfo.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
            Object simInfo = getSIMInfoBySoltId.invoke(SIMInfo, context, sim);
            Field mSimId = SIMInfo.getDeclaredField("mSimId");

            id = (Long) mSimId.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoS720Proxy", "unable to get sim id for sim" + sim);
            // -5 is the sentinel for "no id"; getCallPref guards against it.
            id = -5L;
        }
        return id;
    }

    @Override
    public Sim getCallPref() {
        long primaryId = getSimId(0);
        long secondaryId = getSimId(1);

        ContentResolver resolver = context.getContentResolver();
        // An unset preference also reads as -5.
        long pref = Settings.System.getLong(resolver, "voice_call_sim_setting", -5L);
        // The -5 check stops an unset preference from matching a slot whose id lookup failed,
        // since both would be -5.
        if (pref == primaryId && primaryId != -5L) {
            return Sim.PRIMARY;
        } else if (pref == secondaryId && secondaryId != -5L) {
            return Sim.SECONDARY;
        } else {
            return Sim.UNSPECIFIED;
        }
    }

    @Override
    public void call(String number) {
        // UNSPECIFIED sends a plain intent with no slot extra.
        switch (getCallPref()) {
        case PRIMARY:
            callWithSlot(number, true);
            break;

        case SECONDARY:
            callWithSlot(number, false);
            break;

        default:
            Intent callIntent = createCallIntent(number);
            context.startActivity(callIntent);
            break;
        }
    }

    @Override
    public void callWithSlot(String number, boolean primary) {
        int slot = primary ? 0 : 1;
        
        Intent callIntent = createCallIntent(number);
        // The slot travels only in this extra; the stored preference is left untouched.
        callIntent.putExtra("com.android.phone.extra.slot", slot);
        context.startActivity(callIntent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings",
            "com.android.settings.Settings$SimManagementActivity");
        PackageManager manager = context.getPackageManager();
        // startActivity is called only when the settings activity resolves, which avoids
        // ActivityNotFoundException on devices without it.
        List<ResolveInfo> result = manager.queryIntentActivities(intent, 0);

        if (result.size() > 0) {
            context.startActivity(intent);
        }
    }
}
