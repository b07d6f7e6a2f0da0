/*
 * Implements the dual-SIM extension for a second Samsung device family, mapping each SIM slot to
 * named resources, reflective card checks, call-log SIM numbers and call intents. setContext must
 * run first, because resource lookups, card checks, call-log loading and activity starts all read
 * the context or the RemoteResources built from it. Dual mode holds only while both slots report a
 * card. loadCallLog rebuilds a call-id-to-"simnum" map from the system call log and swaps it in
 * only when the query completes, and getSimForCallLog reads whichever map is current. Calls and
 * the settings screen are launched as activities from the stored context.
 */
package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.util.HashMap;

public class DualSimSamsungSCHI959Proxy implements DualSimExtension {

    /**
     * Columns read for each row: index 0 is the call-log row id used as the key, index 1 the slot
     * number stored as the value.
     */
    private static final String[] CALL_LOG_PROJECTION = {"_id", "simnum"};

    private Context context;

    /**
     * Call-log row id to raw "simnum"; empty until the first successful load, so every lookup
     * before then yields UNSPECIFIED.
     */
    private HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();

    private RemoteResources remoteResources;

    @Override
    public void setContext(Context context) {
        this.context = context;
        // getName and getDrawable resolve resource names through this RemoteResources, so they
        // fail if setContext has not run.
        this.remoteResources = RemoteResources.create(context, this);
    }

    /**
     * 总是认为兼容
     */
    @Override
    public boolean isCompatible() {
        return true;
    }

    /**
     * Both slots must report a card; for example a card only in slot 1 gives true then false, so
     * the result is false.
     */
    @Override
    public boolean isDualMode() {
        return isSimReady(true) && isSimReady(false);
    }

    @Override
    public String getName(boolean primarySim) {
        String name;
        if (primarySim) {
            name = remoteResources.getString("R.string.slot1_name");
        } else {
            name = remoteResources.getString("R.string.slot2_name");
        }
        return name;
    }

    /**
     * Resolves one resource name chosen by type and slot; only the disabled background ignores the
     * slot.
     */
    @Override
    public Drawable getDrawable(DrawableType type, boolean primarySim) {
        String key = null;
        switch (type) {
            case CALL_BUTTON:
                if (primarySim) {
                    key = "R.drawable.dual_sim_call_button_c_primary";
                } else {
                    key = "R.drawable.dual_sim_call_button_g_secondary";
                }
                break;
            case CALL_BUTTON_BG:
                if (primarySim) {
                    key = "R.drawable.dual_sim_call_button_bg_primary";
                } else {
                    key = "R.drawable.dual_sim_call_button_bg_secondary";
                }
                break;
            case CALL_BUTTON_BG_NORMAL:
                if (primarySim) {
                    key = "R.drawable.dual_sim_call_button_bg_normal_primary";
                } else {
                    key = "R.drawable.dual_sim_call_button_bg_normal_secondary";
                }
                break;
            case CALL_BUTTON_BG_PRESSED:
                if (primarySim) {
                    key = "R.drawable.dual_sim_call_button_bg_pressed_primary";
                } else {
                    key = "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                }
                break;
            case CALL_BUTTON_BG_DISABLED:
                key = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                if (primarySim) {
                    key = "R.drawable.dual_sim_list_icon_c_primary";
                } else {
                    key = "R.drawable.dual_sim_list_icon_g_secondary";
                }
                break;
            case SIM:
                if (primarySim) {
                    key = "R.drawable.dual_sim_primary";
                } else {
                    key = "R.drawable.dual_sim_secondary";
                }
                break;
        }

        return remoteResources.getDrawable(key);
    }

    /**
     * Uses the reflective helper nested in this class, so a failed check counts as no card.
     */
    @Override
    public boolean isSimReady(boolean primarySim) {
        return SamsungSCHI929TelephonyManagerProxy.hasSimCard(context, primarySim);
    }

    @Override
    public void loadCallLog() {
        // stays null when reading fails, so the previous mapping is kept
        HashMap<Long, Integer> loadedSimByCallId = null;
        // Rows go into a separate map so readers keep the previous mapping until the swap.
        HashMap<Long, Integer> newSimByCallId = new HashMap<Long, Integer>();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CALL_LOG_PROJECTION,
                    null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    do {
                        // Column indexes come from the projection names, not fixed positions.
                        long callId = cursor.getLong(cursor.getColumnIndex(CALL_LOG_PROJECTION[0]));
                        int simNum = cursor.getInt(cursor.getColumnIndex(CALL_LOG_PROJECTION[1]));
                        newSimByCallId.put(callId, simNum);
                    } while (cursor.moveToNext());
                }
            }
            // Reached only when the query and the whole row loop finished without throwing.
            loadedSimByCallId = newSimByCallId;
        } catch (Exception e) {
            // The exception is logged and not rethrown, so callers cannot tell a failed load from
            // an unchanged log.
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                // Closing in finally frees the cursor on both the success and failure paths.
                cursor.close();
            }
        }

        if (loadedSimByCallId != null) {
            synchronized (simByCallId) {
                simByCallId = loadedSimByCallId;
            }
        }
    }

    /**
     * 1 maps to PRIMARY and 2 to SECONDARY; other values and ids missing from the last successful
     * load map to UNSPECIFIED, e.g. id 7 stored with simnum 1 returns PRIMARY.
     */
    @Override
    public Sim getSimForCallLog(long callId) {
        Integer simId = null;
        simId = simByCallId.get(callId);
        if (simId != null) {
            if (simId == 1) {
                return Sim.PRIMARY;
            } else if (simId == 2) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    /**
     * Always UNSPECIFIED, so call(String) in this class always dials without a slot hint.
     */
    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        Sim callPref = getCallPref();

        switch (callPref) {
            case PRIMARY:
                call(number, true);
                break;
            case SECONDARY:
                call(number, false);
                break;
            // No slot preference: a plain ACTION_CALL lets the device pick the SIM.
            default:
                // No simnum extra is added here.
                Intent intent = createCallIntent(number);
                // Needed because the context may not be an Activity, and Android requires NEW_TASK
                // to start an activity from a non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    public Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // fromParts escapes the number as the opaque part of the tel: URI, so characters such as
        // '#' are kept in the number.
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String number, boolean isPrimarySim) {
        Intent intent = createCallIntent(number);
        // Same numbering as the call log "simnum" column that getSimForCallLog reads: 1 primary, 2
        // secondary.
        int simNum = (isPrimarySim) ? 1 : 2;
        intent.putExtra("simnum", simNum);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Targets an explicit component in the Samsung SIM card management package rather than the
        // general settings app.
        intent.setClassName("com.sec.android.app.simcardmanagement",
                "com.sec.android.app.simcardmanagement.dsnetwork");
        // Launches only when the component resolves, avoiding ActivityNotFoundException; otherwise
        // nothing happens.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * Queries card presence through hasIccCard by reflection on the telephony service picked for
     * the slot.
     */
    static class SamsungSCHI929TelephonyManagerProxy {
        public static boolean hasSimCard(Context context, boolean isPrimarySim) {
            boolean result = false;
            try {
                if (isPrimarySim) {
                    Object telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE);
                    result = (Boolean) telephonyManager.getClass().getMethod("hasIccCard")
                            .invoke(telephonyManager);
                } else {
                    // The second slot is served by the system service named "phone2".
                    Object telephonyManager = context.getSystemService("phone2");
                    result = (Boolean) telephonyManager.getClass().getMethod("hasIccCard")
                            .invoke(telephonyManager);
                }
            } catch (Exception e) {
                // A null service, missing method or null result all end here and leave result
                // false.
                e.printStackTrace();
            }
            return result;
        }
    }
}
