/*
 * Provides dual-SIM operations through hidden telephony APIs reached by reflection, with the same
 * slot mapping, SIM id lookup and call-log cache as the model-specific variant. Dual mode is the
 * count of inserted SIMs, and names come from each SIM's display name with resource strings as the
 * fallback. The call log is read first from a dategroup URI and then from the standard one if that
 * fails. callWithSlot chooses the SIM by briefly writing its id into the "voice_call_sim_setting"
 * system setting. It then starts the call and schedules restoreSimSettingTask on handler to write
 * the saved value back one second later. savedSimSetting and restorePending are shared between
 * callWithSlot and that task.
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
import android.os.Handler;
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
 * Lenovo general implementation
 *
 */
public class DualSimLenovoGeneralProxy implements DualSimLenovoProxy {

    /**
     * loadCallLog reads columns by these names, so the order here sets projection[0] and
     * projection[1].
     */
    private static final String[] projection = new String[] {
        CallLog.Calls._ID, "simid"
    };
    
    /**
     * The dategroup URI is tried first; defaultCallLogUri is the only retry target.
     */
    private static final Uri callLogUri = Uri.parse("content://call_log/calls/dategroup");
    private static final Uri defaultCallLogUri = CallLog.Calls.CONTENT_URI;

    // call log id -> sim id, cached by loadCallLog
    private HashMap<Long, Long> simIdMap = new HashMap<Long, Long>();

    Context context;
    private RemoteResources resources;

    /**
     * A Handler built with no arguments binds to the constructing thread's Looper, so that thread
     * must have one, and the restore task runs there.
     */
    private Handler handler = new Handler();
    /**
     * This holds the user's preference as captured before the first override in a burst of calls;
     * -5 means nothing to restore.
     */
    long savedSimSetting = -5L; // invalid setting

    /**
     * True while a restore of savedSimSetting is scheduled
     */
    private boolean restorePending = false;

    @Override
    public void setContext(Context context) {
        this.context = context;
        // setContext must run before other methods, because every method except isCompatible and
        // createCallIntent uses context or resources.
        this.resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        boolean dual = false;
        try {
            Class<?> SIMInfo = Class.forName("android.provider.Telephony$SIMInfo");
            Method getInsertedSIMList = SIMInfo.getDeclaredMethod("getInsertedSIMList", Context.class);

            // returns a list of inserted SIMInfo
            // size > 1 means dual mode or more...
            List<?> simInfoList = (List<?>) getInsertedSIMList.invoke(SIMInfo, context);
            // For example, one inserted card gives size 1 and false, two give true; a null list
            // throws and is caught as false.
            dual = simInfoList.size() > 1;
        } catch (Exception e) {
            Log.e("DualSimLenovoGeneralProxy", "unable to determine dual mode");
            dual = false;
        }
        return dual;
    }

    @Override
    public String getName(boolean primary) {
        int sim = primary ? 0 : 1;

        String name = null;
        try {
            Class<?> SIMInfo = Class.forName("android.provider.Telephony$SIMInfo");
            Method getSIMInfoBySlot = SIMInfo.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
            Object simInfo = getSIMInfoBySlot.invoke(SIMInfo, context, sim);
            
            // get sim's display name
            Field mDisplayName = SIMInfo.getDeclaredField("mDisplayName");
            // If the SIMInfo lookup or field read fails, the catch falls back to the fixed
            // resource string for that slot.
            name = (String) mDisplayName.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoGeneralProxy", "unable to get sim name for sim" + sim);
            String key = primary ? "R.string.primary_name" : "R.string.secondary_name";
            name = resources.getString(key);
        }
        return name;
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
            // The disabled background is one image for both slots.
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
        int sim = primary ? 0 : 1;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        boolean ready = true;
        try {
            Method getSimStateGemini = TelephonyManager.class.getDeclaredMethod("getSimStateGemini", int.class);
            // Any reflection failure is reported as not ready.
            int r = (Integer) getSimStateGemini.invoke(tm, sim);
            ready = r == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            Log.e("DualSimLenovoGeneralProxy", "unable to get sim state for sim" + sim);
            ready = false;
        }
        return ready;
    }

    @Override
    public void loadCallLog() {
        HashMap<Long, Long> map = new HashMap<Long, Long>();
        Cursor cursor = null;

        Uri uri = callLogUri;        
        // The loop runs at most twice: on the first exception uri switches to the default and the
        // query repeats, and on a second exception it stops. Rows added before an exception stay
        // in map.
        do {
            try {
                cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                        long simid = cursor.getLong(cursor.getColumnIndex(projection[1]));
                        map.put(id, simid);
                    } while (cursor.moveToNext());
                }
                // The break still runs finally, so the cursor is closed before the loop exits.
                break;
            } catch (Exception e) {
                Log.e("DualSimLenovoGeneralProxy", "error reading call log");
                // the dategroup uri may fail, fall back to the normal call log uri
                if (uri == callLogUri) {
                    uri = defaultCallLogUri;
                } else {
                    break;
                }
            } finally {
                // Each attempt's cursor is closed before a retry opens another.
                if (cursor != null) {
                    cursor.close();
                }
            }
        } while (true);

        if (map != null) {
            // The new map replaces the cache after a success and also after the second attempt
            // fails.
            synchronized (simIdMap) {
                simIdMap = map;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long callId) {
        Long simid = simIdMap.get(callId);
        if (simid != null) {
            // Slot ids are re-read each time; a cached simid matches only the slot holding that id
            // right now, otherwise the result is UNSPECIFIED.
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
        // NEW_TASK lets startActivity work from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    private long getSimId(int sim) {
        long id;

        try {
            Class<?> SIMInfo = Class.forName("android.provider.Telephony$SIMInfo");
            Method getSIMInfoBySoltId = SIMInfo.getDeclaredMethod("getSIMInfoBySlot", Context.class, int.class);
            Object simInfo = getSIMInfoBySoltId.invoke(SIMInfo, context, sim);
            Field mSimId = SIMInfo.getDeclaredField("mSimId");

            id = (Long) mSimId.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoGeneralProxy", "unable to get sim id for sim" + sim);
            // -5 is the sentinel for "no id", which getCallPref and callWithSlot compare against.
            id = -5L;
        }
        return id;
    }

    @Override
    public Sim getCallPref() {
        long primaryId = getSimId(0);
        long secondaryId = getSimId(1);

        ContentResolver resolver = context.getContentResolver();
        long pref = Settings.System.getLong(resolver, "voice_call_sim_setting", -5L);
        // Guarding -5 stops an unset preference from matching a slot whose id lookup failed.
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
        switch (getCallPref()) {
        case PRIMARY:
            callWithSlot(number, true);
            break;

        case SECONDARY:
            callWithSlot(number, false);
            break;

        // With no usable preference, the intent goes out without any slot choice.
        default:
            Intent callIntent = createCallIntent(number);
            context.startActivity(callIntent);
            break;
        }
    }

    @Override
    public void callWithSlot(String number, boolean primary) {
        int sim = primary ? 0 : 1;
        // A failed lookup gives -5, and that value is what gets written below.
        long simId = getSimId(sim);
        
        // change the call preference
        ContentResolver resolver = context.getContentResolver();
        // The current setting is captured only when no restore is pending. For example, if the
        // user's setting is 2 and a first call writes 1, a second call within the second would
        // otherwise save 1 as the value to restore.
        if (!restorePending) {
            savedSimSetting = Settings.System.getLong(resolver, "voice_call_sim_setting", -5L);
        }
        // The intent carries no slot, so the slot choice reaches the call only through this system
        // setting.
        Settings.System.putLong(resolver, "voice_call_sim_setting", simId);
        
        // call
        Intent callIntent = createCallIntent(number);      
        context.startActivity(callIntent);

        // restore call preference after a delay
        if (savedSimSetting != -5L) {
            // Removing and reposting restarts the timer, so the restore happens 1000 ms after the
            // last call in a burst.
            handler.removeCallbacks(restoreSimSettingTask);
            restorePending = true;
            handler.postDelayed(restoreSimSettingTask, 1000);
        }
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The activity is started only if it resolves.
        intent.setClassName("com.android.settings",
            "com.android.settings.gemini.SimManagement");
        PackageManager manager = context.getPackageManager();
        List<ResolveInfo> result = manager.queryIntentActivities(intent, 0);

        if (result.size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * The task runs on handler's thread and writes savedSimSetting back. It clears restorePending
     * first, so the next callWithSlot captures the setting afresh.
     */
    private final Runnable restoreSimSettingTask = new Runnable() {
        @Override
        public void run() {
            restorePending = false;
            ContentResolver resolver = context.getContentResolver();
            Settings.System.putLong(resolver, "voice_call_sim_setting", savedSimSetting);
        }
    };

}
