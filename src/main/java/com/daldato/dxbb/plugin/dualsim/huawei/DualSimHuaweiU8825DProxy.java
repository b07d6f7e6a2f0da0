/*
 * Adapts the dual SIM calls for one Huawei handset. Operator names and SIM presence come from
 * MSimTelephonyManager through reflection in the nested helper. Icons and fallback slot names come
 * from string-keyed resource lookups. Calls go out as ACTION_CALL intents. getSimForCallLog only
 * resolves ids after loadCallLog has read the call log's id and subscription columns into the
 * shared map; before that the map is empty and every lookup returns UNSPECIFIED. context and
 * resources are not declared here, so they come from the superclass.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Dual SIM proxy for the Huawei U8825D.
 */
public class DualSimHuaweiU8825DProxy extends DualSimHuaWeiProxy {

    /**
     * Used only to tag the error logged when the call log read fails.
     */
    private static String TAG = "DualSimHuaweiU8825DPlugin";
    /**
     * Maps a call log row id to the slot index stored with it. The constructor creates it empty,
     * and each loadCallLog replaces it as a whole.
     */
    private HashMap<Long, Integer> simByCallId;

    public DualSimHuaweiU8825DProxy() {
        simByCallId = new HashMap<Long, Integer>();
    }

    @Override
    public String getName(boolean primary) {
        // Slot 0 is the primary SIM and slot 1 the secondary; isSimReady and call(number, primary)
        // use the same mapping.
        final int slotIdx = primary ? 0 : 1;
        String name = HuaweiU8825DTelephonyManagerProxy.getOperatorName(context, slotIdx);
        // getOperatorName returns "" when reflection fails. The literal text "null" is also
        // treated as no name, so either case falls back to the fixed slot name resource.
        if (TextUtils.isEmpty(name) || "null".equals(name)) {
            String id = primary ? "R.string.slot1_name" : "R.string.slot2_name";
            name = resources.getString(id);
        }
        return name;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String id = null;

        // Each DrawableType picks a resource key by slot, except CALL_BUTTON_BG_DISABLED, which
        // uses one key for both. For example, CALL_LOG with primary false gives
        // "R.drawable.dual_sim_list_icon_2_secondary".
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
        final int slotIdx = primary ? 0 : 1;
        // Reports card presence via hasIccCard, and false whenever the reflective lookup fails.
        return HuaweiU8825DTelephonyManagerProxy.isSimCardPresent(slotIdx);
    }

    /**
     * Reads only the row id and the "subscription" column, which holds the slot index for each
     * call.
     */
    private static final String[] CALL_LOG_PROJECTION = new String[] {
            CallLog.Calls._ID, "subscription"
    };

    @Override
    public void loadCallLog() {
        Cursor callLogCursor = null;
        // Maps each call log id to the SIM slot stored with it
        HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();

        try {
            // With no selection and no sort order, the query covers every call log row.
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
            // The rows read before the exception stay in the local map and are still published
            // below, so a failed read can leave a partial mapping.
            Log.e(TAG, "error reading call log");
        } finally {
            if (callLogCursor != null) {
                callLogCursor.close();
            }
        }
        if (simByCallId != null)
            synchronized (this.simByCallId) {
                // Swaps in the newly built map instead of merging, so ids that were absent from
                // the latest read no longer resolve.
                this.simByCallId = simByCallId;
            }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // An unknown id or a stored slot other than 0 or 1 yields UNSPECIFIED. For example, a
        // stored 1 gives SECONDARY and a stored 2 gives UNSPECIFIED.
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
        // Since getCallPref returns UNSPECIFIED here, the default branch runs: the plain intent is
        // sent with no slot extra, and the system picks the SIM.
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
                break;
        }
    }

    /**
     * Uri.fromParts puts the number in the scheme-specific part without parsing it.
     * FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is not
     * an activity.
     */
    private Intent buildCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String number, boolean primary) {
        Intent intent = buildCallIntent(number);
        // The slot goes in the lowercase "subscription" extra as 0 or 1. The K-Touch proxy uses
        // "Subscription" with a capital S.
        intent.putExtra("subscription", primary ? 0 : 1);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.huawei.android.dsdscardmanager",
                "com.huawei.android.dsdscardmanager.HWCardManagerActivity");
        // The activity is started only if something resolves the explicit component. On a device
        // without the card manager the method does nothing instead of throwing
        // ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    /**
     * Uses reflection to access getDefault, getNetworkOperatorName and hasIccCard in
     * android.telephony.MSimTelephonyManager.
     */
    static class HuaweiU8825DTelephonyManagerProxy {

        /**
         * Calls the static getDefault and then getNetworkOperatorName(int) for the slot. Any
         * reflection failure is printed and leaves the result "".
         */
        public static String getOperatorName(Context context, int slotIdx) {
            String name = "";

            try {
                Class<?> cMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
                Method methodGetDefault = cMSimTelephonyManager.getMethod("getDefault");
                Object instanceMSimTelephonyManager = methodGetDefault
                        .invoke(cMSimTelephonyManager);
                Method methodGetOperatorName = cMSimTelephonyManager.getMethod("getNetworkOperatorName",
                        new Class[] {
                                int.class
                        });
                name = (String)methodGetOperatorName.invoke(instanceMSimTelephonyManager,
                        slotIdx);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return name;
        }

        /**
         * Use reflection to access method hasIccCard and check whether sim card is present.
         */
        public static boolean isSimCardPresent(int slotIdx) {

            boolean bReady = false;
            try {
                Class<?> cMSimTelephonyManager = Class.forName("android.telephony.MSimTelephonyManager");
                Method methodGetDefault = cMSimTelephonyManager.getMethod("getDefault");
                Object instanceMSimTelephonyManager = methodGetDefault
                        .invoke(cMSimTelephonyManager);
                Method methodTelReady = cMSimTelephonyManager.getMethod("hasIccCard",
                        new Class[] {
                                int.class
                        });
                // The cast unboxes the result inside the try block, so a null return is caught
                // like any other failure and the method reports false.
                bReady = (Boolean)methodTelReady.invoke(instanceMSimTelephonyManager, slotIdx);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return bReady;

        }

    }
}
