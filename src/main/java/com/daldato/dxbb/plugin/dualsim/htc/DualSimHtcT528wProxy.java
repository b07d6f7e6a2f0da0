/*
 * Maps the dual-SIM plugin calls onto a handset whose two slots carry phone type 1 (first) and 5
 * (second), the same codes found in call-log rows, card checks and call intents. HTC telephony and
 * settings classes are reached only by reflection, and any failure there becomes false or null, so
 * callers get a safe default rather than an exception. setContext must be called before the
 * methods that use the stored context or resources. loadCallLog fills the id-to-slot map that
 * getSimForCallLog reads, and until it succeeds every lookup answers UNSPECIFIED.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class DualSimHtcT528wProxy implements DualSimHtcProxy {
    /**
     * Column names for the call-log query; loadCallLog resolves each column index by name from
     * these entries.
     */
    private static final String[] projection = new String[] {CallLog.Calls._ID,
        "phone_type"};

    private Context context;
    private RemoteResources resources;

    /**
     * Call-log id to slot code; loadCallLog swaps in a complete new map instead of mutating this
     * one.
     */
    private HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();

    @Override
    public void setContext(Context context) {
        this.context = context;
        resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    /**
     * True only when slot 1 and slot 5 both report a card; one empty slot or a reflection error
     * makes it false.
     */
    @Override
    public boolean isDualMode() {
        // phone type 1 is the first slot, 5 the second
        return HtcT528wTelephonyManagerProxy.hasIccCard(context,
                1) &&
                HtcT528wTelephonyManagerProxy.hasIccCard(context,
                        5);
    }

    @Override
    public String getName(boolean primary) {
        // check if there is a user-defined value for the slot
        String value = HtcT528dSystemSettingsProxy.getSystemSetting(
                context,
                primary ? "slot_1_user_text" : "slot_2_user_text");

        // The user's slot label wins when present; a null from a failed lookup or an empty string
        // falls back to slot1_name or slot2_name from the bundled resources.
        if (TextUtils.isEmpty(value))
            value = resources.getString(primary ? "R.string.slot1_name" : "R.string.slot2_name");

        return value;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String name = null;

        // Every listed type picks a per-slot image except CALL_BUTTON_BG_DISABLED, which is shared
        // by both slots; an unlisted type leaves name null.
        switch (type) {
        case CALL_LOG:
            name = primary ? "R.drawable.dual_sim_list_icon_1_primary" : "R.drawable.dual_sim_list_icon_2_secondary";
            break;
        case SIM:
            name = primary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
            break;

        case CALL_BUTTON:
            name = primary ? "R.drawable.dual_sim_call_button_1_primary" : "R.drawable.dual_sim_call_button_2_secondary";
            break;
        case CALL_BUTTON_BG:
            name = primary ? "R.drawable.dual_sim_call_button_bg_primary" : "R.drawable.dual_sim_call_button_bg_secondary";
            break;
        case CALL_BUTTON_BG_NORMAL:
            name = primary ? "R.drawable.dual_sim_call_button_bg_normal_primary" : "R.drawable.dual_sim_call_button_bg_normal_secondary";
            break;
        case CALL_BUTTON_BG_PRESSED:
            name = primary ? "R.drawable.dual_sim_call_button_bg_pressed_primary" : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            break;
        case CALL_BUTTON_BG_DISABLED:
            name = "R.drawable.dual_sim_call_button_bg_disabled";
            break;
        }

        return resources.getDrawable(name);
    }

    @Override
    public boolean isSimReady(boolean primary) {
        // Slot code 1 for primary and 5 for secondary, matching isDualMode and the call-log
        // column.
        int type = primary ? 1 : 5;

        return HtcT528wTelephonyManagerProxy.hasIccCard(context, type);
    }

    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        HashMap<Long, Integer> map = null;
        // Reading into a separate map means a failure mid-cursor leaves map null, so the map from
        // the previous successful load stays in use.
        HashMap<Long, Integer> loaded = new HashMap<Long, Integer>();

        try {
            // Reads all call-log rows with no filter or ordering.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, projection,
                    null, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    // For example, id 7 with phone_type 1 is stored as 7 -> 1 and later reported
                    // as PRIMARY.
                    int type = cursor.getInt(cursor.getColumnIndex(projection[1]));

                    loaded.put(id, type);
                } while (cursor.moveToNext());
            }
            map = loaded;
        } catch (Exception e) {
            Log.e("DualSimHtcT528wProxy", "error reading call log");
        } finally {
            // The finally block closes the cursor whether the loop finished or threw.
            if (cursor != null) {
                cursor.close();
            }
        }

        if (map != null) {
            synchronized (simByCallId) {
                simByCallId = map;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // Returns UNSPECIFIED for ids not seen in the last load and for any slot code other than 1
        // or 5.
        Integer value = simByCallId.get(id);
        if (value != null) {
            if (value == 1)
                return Sim.PRIMARY;
            else if (value == 5)
                return Sim.SECONDARY;
        }

        return Sim.UNSPECIFIED;
    }

    @Override
    public Sim getCallPref() {
        // Because this is fixed at UNSPECIFIED, call() never reaches its PRIMARY or SECONDARY
        // branches.
        return Sim.UNSPECIFIED;
    }

    public Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is required to start an activity from a non-activity context; the number is
        // placed in a tel: URI without parsing.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    @Override
    public void call(String number) {
        switch (getCallPref()) {
        case UNSPECIFIED:
        default:
            Intent intent = createCallIntent(number);
            context.startActivity(intent);
            break;
        case PRIMARY:
            callOnSim(number, true);
            break;
        case SECONDARY:
            callOnSim(number, false);
        }
    }

    @Override
    public void callOnSim(String number, boolean primary) {
        Intent intent = createCallIntent(number);
        int type = primary ? 1 : 5;
        // Adds the slot code under the same column name the call log uses.
        intent.putExtra("phone_type", type);
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.phone", "com.android.phone.dualsim.DualSetting");

        // Checking that the phone app's dual-SIM setting activity resolves avoids
        // ActivityNotFoundException on devices without it.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

        if (list.size() > 0)
            context.startActivity(intent);
    }

    /**
     * Fetches a named HTC system setting by reflection and returns null when any step fails.
     */
    static class HtcT528dSystemSettingsProxy {
        public static String getSystemSetting(Context context, String key) {
            String value = null;
            try {
                Class< ? > cls = Class.forName("com.htc.wrap.android.provider.HtcWrapSettings$System");
                Method method = cls.getMethod("getString", ContentResolver.class, String.class);
                // The receiver argument is ignored because getString is static.
                value = (String) method.invoke(cls, context.getContentResolver(), key);
            } catch (Exception e) {
                Log.e("HtcSystemSettingsProxy", "error reading system settings");
            }

            return value;
        }
    }

    static class HtcT528wTelephonyManagerProxy {
        /**
         * Returns false when the HTC class or method is missing or the call throws, so on
         * unsupported firmware both slots look empty.
         */
        public static boolean hasIccCard(Context context, int phoneType) {
            boolean hasCard = false;

            try {
                Class< ? > cls = Class.forName("com.htc.service.HtcTelephonyManager");
                Method mDefault = cls.getMethod("getDefault");
                // getDefault is static and returns the manager instance used for hasIccCardExt.
                Object htcTelMgrObj = mDefault.invoke(cls);
                Method cardMethod = cls.getMethod("hasIccCardExt", int.class);
                Object ret = cardMethod.invoke(htcTelMgrObj, phoneType);
                // A null return fails on unboxing inside the try, so hasCard stays false.
                hasCard = (Boolean) ret;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return hasCard;
        }
    }
}
