/*
 * Gives the host app dual-SIM features by calling platform telephony members through reflection:
 * the SIMInfo class, read by slot, and the getSimStateGemini method of TelephonyManager. Slot 0 is
 * the primary SIM and slot 1 the secondary, and the sim ids read from SIMInfo are matched against
 * the call log "simid" column and the "voice_call_sim_setting" system setting. setContext must run
 * first, since nearly every method uses context and remoteResources. loadCallLog fills the cache
 * that getSimForCallLog reads, and callWithSlot rewrites the voice SIM setting for one call and
 * puts it back later on the handler.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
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

public class DualSimLenovoS880Proxy implements DualSimLenovoProxy {

    /**
     * The call log row id and the "simid" column, read by loadCallLog at index 0 and index 1.
     */
    private static final String[] callLogProjection;
    static {
        callLogProjection = new String[2];
        callLogProjection[0] = CallLog.Calls._ID;
        callLogProjection[1] = "simid";
    }

    Context context;

    /**
     * Maps a call log row id to the sim id that placed the call; loadCallLog replaces it as a
     * whole.
     */
    private HashMap<Long, Long> callSimMap;

    private RemoteResources remoteResources;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so the
     * delayed restore runs on that thread.
     */
    private Handler handler;

    public DualSimLenovoS880Proxy() {
        handler = new Handler();
        callSimMap = new HashMap<Long, Long>();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        // getDrawable and the name fallback in getName use remoteResources, so both need this call
        // first.
        this.remoteResources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        boolean ret = false;
        try {
            Class<?> c = Class.forName("android.provider.Telephony$SIMInfo");
            Method m =
                    c.getDeclaredMethod("getInsertedSIMList", new Class[] {
                        Context.class
                    });

            // Reflection ignores the receiver argument only for a static method; otherwise the
            // call throws and ends in the catch, which returns false.
            List<?> list = (List<?>) m.invoke(c, context);
            return list.size() > 1;
        } catch (Exception e) {
            Log.e("DualSimLenovoS880Proxy", "unable to determine dual mode");
        }

        return ret;
    }

    @Override
    public String getName(boolean isSim0) {
        int slot = isSim0 ? 0 : 1;

        String name;

        try {
            Class<?> c = Class.forName("android.provider.Telephony$SIMInfo");
            Method m =
                    c.getDeclaredMethod("getSIMInfoBySlot", new Class[] {
                            Context.class, int.class
                    });
            // Any failure in the class lookup, the method call or the read of the field falls back
            // to a local resource name.
            Object simInfo = m.invoke(c, context, slot);
            Field f = c.getDeclaredField("mDisplayName");
            name = (String) f.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoS880Proxy", "unable to get sim name for sim" + slot);
            String s = isSim0 ? "R.string.primary_name" : "R.string.secondary_name";
            name = remoteResources.getString(s);
        }

        return name;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean isSim0) {
        String s = null;

        // Builds the resource name from the type and the slot; CALL_BUTTON_BG_DISABLED uses one
        // drawable for both slots, and a type with no case leaves s null.
        switch (type) {
            case CALL_BUTTON:
                s =
                        isSim0 ? "R.drawable.dual_sim_call_button_1_primary"
                                : "R.drawable.dual_sim_call_button_2_secondary";
                break;
            case CALL_BUTTON_BG:
                s =
                        isSim0 ? "R.drawable.dual_sim_call_button_bg_primary"
                                : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                s =
                        isSim0 ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                                : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                s =
                        isSim0 ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                                : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                s = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                s =
                        isSim0 ? "R.drawable.dual_sim_list_icon_1_primary"
                                : "R.drawable.dual_sim_list_icon_2_secondary";
                break;
            case SIM:
                s =
                        isSim0 ? "R.drawable.dual_sim_primary"
                                : "R.drawable.dual_sim_secondary";
                break;
        }

        return remoteResources.getDrawable(s);
    }

    @Override
    public boolean isSimReady(boolean isSim0) {
        boolean ret = false;
        int slot = isSim0 ? 0 : 1;

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
            Method m =
                    TelephonyManager.class.getDeclaredMethod("getSimStateGemini", new Class[] {
                            int.class
                    });
            // Unboxes the state and compares it with SIM_STATE_READY; any reflection failure
            // leaves ret false.
            Integer state = (Integer) m.invoke(manager, slot);

            ret = state == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            Log.e("DualSimLenovoS880Proxy", "unable to get sim state for sim" + slot);
        }

        return ret;
    }

    @Override
    public void loadCallLog() {
        Cursor c = null;
        // The rows go into a fresh map, and the cache is replaced only after every row is read, so
        // a failed query keeps the previous cache.
        HashMap<Long, Long> tmpMap = new HashMap<Long, Long>();

        try {
            // With no selection, every call log row is read.
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogProjection,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long logId = c.getLong(c.getColumnIndex(callLogProjection[0]));
                    long simId = c.getLong(c.getColumnIndex(callLogProjection[1]));
                    tmpMap.put(logId, simId);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimLenovoS880Proxy", "error reading call log");
            tmpMap = null;
        } finally {
            if (c != null) {
                c.close();
            }
        }

        if (tmpMap != null) {
            synchronized (callSimMap) {
                callSimMap = tmpMap;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // Looks up the cached sim id and compares it with each slot's current id. Example: row 42
        // cached as sim id 7, and slot 0 has id 7, so the result is PRIMARY. A row that is not
        // cached, or loadCallLog not yet run, gives UNSPECIFIED.
        Long simId = callSimMap.get(id);
        if (simId != null) {
            if (getSimId(0) == simId) {
                return Sim.PRIMARY;
            } else if (getSimId(1) == simId) {
                return Sim.SECONDARY;
            }
        }

        return Sim.UNSPECIFIED;
    }

    public Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is needed because startActivity may be called from a context that is not an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public Sim getCallPref() {
        // -5 marks a missing setting and is also what getSimId returns on failure. It is tested
        // first, so a missing setting gives UNSPECIFIED even when a failed getSimId would also
        // return -5.
        long id = Settings.System.getLong(context.getContentResolver(),
                "voice_call_sim_setting", -5L);
        return id == -5L ? Sim.UNSPECIFIED : id == getSimId(0) ? Sim.PRIMARY
                : id == getSimId(1) ? Sim.SECONDARY : Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        // With no preferred SIM, the call starts without touching the system setting.
        switch (getCallPref()) {
            case PRIMARY:
                callWithSlot(number, true);
                break;
            case SECONDARY:
                callWithSlot(number, false);
                break;
            default:
                Intent intent = createCallIntent(number);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Holds the user's voice_call_sim_setting from before callWithSlot overwrote it; -5 means no
     * value was stored.
     */
    long previousSimSetting = -5L;

    /**
     * True while a restore of previousSimSetting is scheduled
     */
    private boolean restorePending = false;

    @Override
    public void callWithSlot(String number, boolean isSim0) {
        long simId = getSimId(isSim0 ? 0 : 1);

        ContentResolver contentResolver = context.getContentResolver();
        // The saved value is taken only when no restore is pending. Otherwise a second call within
        // the delay would save the temporary sim id in place of the user's value.
        if (!restorePending) {
            previousSimSetting = Settings.System.getLong(contentResolver,
                    "voice_call_sim_setting", -5L);
        }
        // The chosen sim id is written before the call intent starts.
        Settings.System.putLong(contentResolver, "voice_call_sim_setting", simId);
        Intent intent = createCallIntent(number);
        context.startActivity(intent);
        // Example: the user setting is 3 and a call goes out on sim id 9. The code saves 3, writes
        // 9 and restores 3 after 3000 ms. A second call inside that window removes the pending
        // restore and posts it again, so 3 comes back 3 s after the last call. When the user had
        // no setting (-5), no restore is scheduled.
        if (previousSimSetting != -5L) {
            handler.removeCallbacks(restoreSimRunnable);
            restorePending = true;
            handler.postDelayed(restoreSimRunnable, 3000L);
        }
    }

    /**
     * Runs on the handler's thread; it clears the pending flag and then writes the saved value
     * back.
     */
    private final Runnable restoreSimRunnable = new Runnable() {
        @Override
        public void run() {
            // restore the previous sim setting
            restorePending = false;
            Settings.System.putLong(context.getContentResolver(),
                    "voice_call_sim_setting", previousSimSetting);
        }
    };

    /**
     * Reads the mSimId field of the slot's SIMInfo and returns -5 on any failure, the same value
     * the other methods treat as unset.
     */
    private long getSimId(int slot) {
        long ret = -5L;

        try {
            Class<?> c = Class.forName("android.provider.Telephony$SIMInfo");
            Method m =
                    c.getDeclaredMethod("getSIMInfoBySlot", new Class[] {
                            Context.class, int.class
                    });
            Object simInfo = m.invoke(c, context, slot);
            Field f = c.getDeclaredField("mSimId");
            ret = (Long) f.get(simInfo);
        } catch (Exception e) {
            Log.e("DualSimLenovoS880Proxy", "unable to get sim id for sim" + slot);
        }

        return ret;
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings",
                "com.android.settings.Settings$SimManagementActivity");

        // Starts the settings screen only if the package manager resolves the explicit component;
        // otherwise nothing happens.
        List<ResolveInfo> l = context.getPackageManager().queryIntentActivities(intent, 0);
        if (l.size() > 0) {
            context.startActivity(intent);
        }
    }

}
