/*
 * Dual-SIM support for the default model family. Slots are indexed 0 for primary and 1 for
 * secondary when the code queries the telephony manager by reflection or dials with the
 * "Subscription" extra. loadCallLog caches the subscription column of each call-log row, and
 * getSimForCallLog then translates the stored values 1 and 4 back to slots. Carrier names come
 * from the reflected operator lookup, and the bundled slot labels are used when that lookup is
 * empty.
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

public class DualSimHuaweiS8600Proxy extends DualSimHuaWeiProxy {
    private static String logTag = "DualSimHuaweiS8600Plugin";

    /**
     * Reads the row id plus a "subscription" column that is not part of the public CallLog
     * contract.
     */
    private static final String[] projection = {
            CallLog.Calls._ID, "subscription"
    };

    private HashMap<Long, Integer> callSims = new HashMap<Long, Integer>();

    @Override
    public String getName(boolean primary) {
        // Slot indices start at 0, so the primary slot is 0 and the secondary slot is 1.
        int slotId = primary ? 0 : 1;

        String carrierName = HuaweiS8600TelephonyManagerProxy
                .getOperatorName(context, slotId);

        // A failed lookup returns "" from the helper. A literal "null" string is also treated as
        // missing, so both fall back to the generic slot label.
        if (TextUtils.isEmpty(carrierName) || "null".equals(carrierName)) {
            if (primary) {
                carrierName = resources.getString("R.string.slot1_name");
            } else {
                carrierName = resources.getString("R.string.slot2_name");
            }
        }
        return carrierName;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String resource = null;

        switch (type) {
        case CALL_LOG:
            if (primary) {
                resource = "R.drawable.dual_sim_list_icon_c_primary";
            } else {
                resource = "R.drawable.dual_sim_list_icon_g_secondary";
            }
            break;
        case CALL_BUTTON:
            if (primary) {
                resource = "R.drawable.dual_sim_call_button_c_primary";
            } else {
                resource = "R.drawable.dual_sim_call_button_g_secondary";
            }
            break;
        case CALL_BUTTON_BG:
            if (primary) {
                resource = "R.drawable.dual_sim_call_button_bg_primary";
            } else {
                resource = "R.drawable.dual_sim_call_button_bg_secondary";
            }
            break;
        case CALL_BUTTON_BG_NORMAL:
            if (primary) {
                resource = "R.drawable.dual_sim_call_button_bg_normal_primary";
            } else {
                resource = "R.drawable.dual_sim_call_button_bg_normal_secondary";
            }
            break;
        case CALL_BUTTON_BG_PRESSED:
            if (primary) {
                resource = "R.drawable.dual_sim_call_button_bg_pressed_primary";
            } else {
                resource = "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            }
            break;
        case CALL_BUTTON_BG_DISABLED:
            resource = "R.drawable.dual_sim_call_button_bg_disabled";
            break;
        case SIM:
            if (primary) {
                resource = "R.drawable.dual_sim_primary";
            } else {
                resource = "R.drawable.dual_sim_secondary";
            }
            break;
        }

        Drawable drawable = resources.getDrawable(resource);

        return drawable;
    }

    @Override
    public boolean isSimReady(boolean primary) {
        // Reflection failures inside the helper give false, so the slot reads as not ready.
        boolean ret = HuaweiS8600TelephonyManagerProxy
                .hasIccCard(primary ? 0 : 1);
        return ret;
    }

    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // Rows are collected into a new map and swapped in at the end, so lookups made during the
        // read see the old cache.
        HashMap<Long, Integer> newCallSims = new HashMap<Long, Integer>();
        try {
            cursor = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, projection, null, null, null);
            // An empty result replaces the cache with an empty map.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor
                            .getColumnIndex(projection[0]));
                    int sim = cursor.getInt(cursor
                            .getColumnIndex(projection[1]));

                    newCallSims.put(id, sim);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Unlike the row loop, the catch does not clear newCallSims, so rows read before the
            // error still replace the cache.
            Log.e(logTag,
                    "error reading call log");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (newCallSims != null) {
            synchronized (callSims) {
                callSims = newCallSims;
            }
        }
    }

    /**
     * The call-log subscription value stored for the primary slot. This is distinct from the 0 and
     * 1 slot index used when dialling.
     */
    private int primaryValue() {
        return 1;
    }

    private int secondaryValue() {
        return 4;
    }

    @Override
    public Sim getSimForCallLog(long id) {
        Sim result;

        Integer sim = callSims.get(id);
        if (sim != null) {
            // Integer is unboxed against the int, so for example a stored 1 gives PRIMARY, 4 gives
            // SECONDARY, and 0 or 2 give UNSPECIFIED.
            if (sim == primaryValue()) {
                result = Sim.PRIMARY;
            } else if (sim == secondaryValue()) {
                result = Sim.SECONDARY;
            } else {
                result = Sim.UNSPECIFIED;
            }
        } else {
            result = Sim.UNSPECIFIED;
        }

        return result;
    }

    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    @Override
    public void call(String number) {
        // getCallPref always returns UNSPECIFIED, so this always sends a plain call intent without
        // a slot extra.
        Sim pref = getCallPref();
        switch (pref) {
        case PRIMARY:
            call(number, true);
            break;
        case SECONDARY:
            call(number, false);
            break;
        default:
            Intent intent = createCallIntent(number);

            context.startActivity(intent);
        }
    }

    private Intent createCallIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", address, null));

        return intent;
    }

    @Override
    public void call(String number, boolean primary) {
        Intent intent = createCallIntent(number);
        // The extra carries the 0-based slot index: 0 for primary and 1 for secondary.
        int sub = primary ? 0 : 1;
        intent.putExtra("Subscription", sub);

        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setClassName("com.huawei.android.dsdscardmanager",
                "com.huawei.android.dsdscardmanager.HWCardManagerActivity");

        // The card manager is launched only when an activity resolves for the explicit component.
        // Otherwise the call silently does nothing.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    static class HuaweiS8600TelephonyManagerProxy {

        /**
         * Calls hasIccCard(int) on the manager returned by the static getDefault. Any exception,
         * including unboxing a null result, leaves the result false.
         */
        public static boolean hasIccCard(int slotId) {
            boolean ret = false;

            try {
                Class<?> telephonyManagerClass = Class
                        .forName("android.telephony.TelephonyManager");
                Method getDefaultMethod = telephonyManagerClass
                        .getMethod("getDefault");
                Object manager = getDefaultMethod
                        .invoke(telephonyManagerClass);

                Method hasIccCardMethod = telephonyManagerClass.getMethod(
                        "hasIccCard", int.class);

                Boolean result = (Boolean) hasIccCardMethod.invoke(manager, slotId);
                ret = result;

            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

        /**
         * Returns "" when any reflective step throws. The reflected method can still return null,
         * which reaches getName unchanged, where TextUtils.isEmpty treats it as missing.
         */
        static public String getOperatorName(Context context, int slotId) {
            String ret = "";

            try {
                Class<?> telephonyManagerClass = Class
                        .forName("android.telephony.TelephonyManager");
                Method getDefaultMethod = telephonyManagerClass
                        .getMethod("getDefault");
                Object manager = getDefaultMethod
                        .invoke(telephonyManagerClass);

                Method getDefaultMethod2 = telephonyManagerClass
                        .getMethod("getNetworkOperatorName", int.class);
                ret = (String) getDefaultMethod2.invoke(manager, slotId);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return ret;
        }

    }

}
