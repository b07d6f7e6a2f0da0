/*
 * Implements the K-Touch proxy contract for the W619. It always reports itself compatible and
 * never in dual mode, takes names and icons from string-keyed resources, checks SIM presence by
 * calling hasIccCard(int) on TelephonyManager through reflection, and dials with ACTION_CALL
 * intents. setContext must be called first, because it supplies the context and resource loader
 * used by the name, icon, call log, call and settings methods. loadCallLog reads each call log
 * row's id and sub_id into a map that getSimForCallLog then reads; before any load the map is
 * empty.
 */
package com.daldato.dxbb.plugin.dualsim.ktouch;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimKTouchW619Proxy implements DualSimKTouchProxy {

    /**
     * Both fields stay null until setContext runs.
     */
    private Context context;
    private RemoteResources resources;

    public DualSimKTouchW619Proxy() {
        simByCallId = new HashMap<Long, Integer>();
    }

    @Override
    public void setContext(Context context) {
        this.context = context;
        this.resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        return false;
    }

    @Override
    public String getName(boolean primary) {
        // Unlike the Huawei proxy, no operator name is queried; the fixed slot names are always
        // returned.
        String id = primary ? "R.string.slot1_name" : "R.string.slot2_name";

        return resources.getString(id);
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        // Same mapping as the Huawei proxy: each DrawableType picks a key by slot, and the
        // disabled background shares one key.
        String id = null;

        switch (type) {
            case SIM:
                id = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
            case CALL_LOG:
                id = primary ? "R.drawable.dual_sim_list_icon_1_primary"
                        : "R.drawable.dual_sim_list_icon_2_secondary";
                break;
            case CALL_BUTTON:
                id = primary ? "R.drawable.dual_sim_call_button_1_primary"
                        : "R.drawable.dual_sim_call_button_2_secondary";
                break;
            case CALL_BUTTON_BG:
                id = primary ? "R.drawable.dual_sim_call_button_bg_primary"
                        : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                id = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                        : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                id = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                        : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                id = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
        }

        return resources.getDrawable(id);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        boolean bReady = false;
        final int slotIdx = primary ? 0 : 1;
        try {
            // getDefault and hasIccCard(int) are looked up by name. If the class lacks them, the
            // reflective exception is caught and the method reports false.
            Class<?> cTelephonyManager = Class.forName("android.telephony.TelephonyManager");
            Method methodGetDefault = cTelephonyManager.getMethod("getDefault");
            Object instanceTelephonyManager = methodGetDefault.invoke(cTelephonyManager);
            Method methodTelReady = cTelephonyManager.getMethod("hasIccCard",
                    new Class[] {
                        int.class
                    });
            bReady = (Boolean)methodTelReady.invoke(instanceTelephonyManager, slotIdx);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bReady;
    }

    /**
     * Call log row id to slot index. It starts empty and is replaced wholesale by loadCallLog.
     */
    private HashMap<Long, Integer> simByCallId;
    /**
     * This model stores the slot in a "sub_id" column, not the "subscription" column read on
     * Huawei.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {
        CallLog.Calls._ID, "sub_id"
    };

    @Override
    public void loadCallLog() {
        Cursor callLogCursor = null;
        // Maps each call log id to the SIM slot stored with it
        HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();

        try {
            callLogCursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                    CALL_LOG_PROJECTION,
                    null, null, null);
            if (callLogCursor != null && callLogCursor.moveToFirst()) {
                do {
                    Long id = callLogCursor.getLong(callLogCursor
                            .getColumnIndex(CALL_LOG_PROJECTION[0]));
                    int sim = callLogCursor.getInt(callLogCursor
                            .getColumnIndex(CALL_LOG_PROJECTION[1]));
                    simByCallId.put(id, sim);

                } while (callLogCursor.moveToNext());
            }
        } catch (Exception ex) {
            // Rows read before the failure are kept and still published below.
            ex.printStackTrace();
        } finally {
            if (callLogCursor != null) {
                callLogCursor.close();
            }
        }
        if (simByCallId != null)
            synchronized (this.simByCallId) {
                // Replaces the previous map entirely, so ids missing from this read stop
                // resolving.
                this.simByCallId = simByCallId;
            }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // Only stored values 0 and 1 map to a SIM. A missing id or any other value gives
        // UNSPECIFIED.
        Integer slotNum = simByCallId.get(id);
        if (slotNum != null) {
            if (slotNum == 0)
                return Sim.PRIMARY;
            if (slotNum == 1)
                return Sim.SECONDARY;
        }
        return Sim.UNSPECIFIED;
    }

    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        // getCallPref always returns UNSPECIFIED here, so dialing falls to the default branch with
        // no slot extra.
        switch (getCallPref()) {
            case PRIMARY:
                call(number, true);
                break;
            case SECONDARY:
                call(number, false);
                break;
            default:
                Intent intent = buildCallIntent(number);
                context.startActivity(intent);
        }

    }

    public Intent buildCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String number, boolean primary) {
        int slotId = primary ? 0 : 1;
        Intent callSecondPhoneIntent = buildCallIntent(number);
        // The slot index (0 primary, 1 secondary) is passed under the key "Subscription" with a
        // capital S.
        callSecondPhoneIntent.putExtra("Subscription", slotId);
        context.startActivity(callSecondPhoneIntent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings", "com.android.settings.AliDualCardSetting");
        // The settings screen is launched only if the component resolves; otherwise the method
        // does nothing and no exception is raised.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }
}
