/*
 * Implements dual-SIM support for a device whose second card is exposed as a separate phone2
 * system service. Card presence comes from hasIccCard on each service, slot names from system
 * settings with resource fallbacks, and drawables from resources looked up by name through
 * RemoteResources. setContext must run first, because most other methods read context or
 * resources. Call-log SIMs are loaded from the zero-based sim_id column into a map for
 * getSimForCallLog, and calls to a chosen slot pass an internal SimCardID enum constant as the
 * simId extra.
 */
package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Field;
import java.util.HashMap;

public class DualSimSamsungGTS6352Proxy implements DualSimExtension {

    /**
     * Both fields are set only by setContext and stay null until it has been called.
     */
    private Context context;
    private RemoteResources resources;

    @Override
    public void setContext(Context context) {
        this.context = context;
        this.resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    /**
     * Reports dual mode unconditionally, without checking whether both cards are present.
     */
    @Override
    public boolean isDualMode() {
        return true;
    }

    /**
     * true selects slot 0 and the select_name_1 setting, false selects slot 1 and select_name_2; a
     * null or empty setting falls back to the slot1_name or slot2_name resource.
     */
    @Override
    public String getName(boolean b) {
        int simId = 0;

        if (b) {
            simId = 0;
        } else {
            simId = 1;
        }

        String name = null;
        if (simId == 0) {
            name = android.provider.Settings.System.getString(context.getContentResolver(), "select_name_1");
        } else if (simId == 1) {
            name = android.provider.Settings.System.getString(context.getContentResolver(), "select_name_2");
        }
        return TextUtils.isEmpty(name) ? resources.getString(b ? "R.string.slot1_name" : "R.string.slot2_name") : name;
    }

    /**
     * Maps each drawable type to a resource name for the requested slot; CALL_BUTTON_BG_DISABLED
     * uses one resource for both slots.
     */
    @Override
    public Drawable getDrawable(DrawableType drawableType, boolean isPrimary) {
        String remoteId = null;
        switch (drawableType) {
            case CALL_BUTTON:
                remoteId = isPrimary ? "R.drawable.dual_sim_call_button_c_primary" : "R.drawable.dual_sim_call_button_g_secondary";
                break;
            case CALL_BUTTON_BG:
                remoteId = isPrimary ? "R.drawable.dual_sim_call_button_bg_primary" : "R.drawable.dual_sim_call_button_bg_secondary";
                break;
            case CALL_BUTTON_BG_NORMAL:
                remoteId = isPrimary ? "R.drawable.dual_sim_call_button_bg_normal_primary" : "R.drawable.dual_sim_call_button_bg_normal_secondary";
                break;
            case CALL_BUTTON_BG_PRESSED:
                remoteId = isPrimary ? "R.drawable.dual_sim_call_button_bg_pressed_primary" : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
                break;
            case CALL_BUTTON_BG_DISABLED:
                remoteId = "R.drawable.dual_sim_call_button_bg_disabled";
                break;
            case CALL_LOG:
                remoteId = isPrimary ? "R.drawable.dual_sim_list_icon_c_primary" : "R.drawable.dual_sim_list_icon_g_secondary";
                break;
            case SIM:
                remoteId = isPrimary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
                break;
        }

        return resources.getDrawable(remoteId);
    }

    @Override
    public boolean isSimReady(boolean b) {
        return SamsungGTS6352TelephonyManagerProxy.isIccCardPresent(context, b);
    }

    /**
     * Maps call-log row _ID to its zero-based sim_id value; replaced as a whole by each
     * loadCallLog.
     */
    private HashMap<Long, Integer> callLogSims = new HashMap<Long, Integer>();
    private static final String[] callLogColumns = new String[] {
            CallLog.Calls._ID,
            "sim_id"
    };

    /**
     * Rows are collected into a local map before it is published, so a query failure still
     * replaces the old map with the rows read before the exception, and a null cursor yields an
     * empty map.
     */
    @Override
    public void loadCallLog() {
        HashMap<Long, Integer> logSims = new HashMap<Long, Integer>();
        Cursor c = null;
        try {
            c = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                    null, null, null);
            if (c != null && c.moveToFirst()) {
                do {
                    long id = c.getLong(c.getColumnIndex(callLogColumns[0]));
                    int card = c.getInt(c.getColumnIndex(callLogColumns[1]));
                    logSims.put(id, card);
                } while (c.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        if (logSims != null) {
            synchronized (callLogSims) {
                callLogSims = logSims;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        // sim_id is zero-based here, unlike simnum elsewhere: 0 maps to PRIMARY and 1 to
        // SECONDARY; other values or ids not loaded give UNSPECIFIED.
        Integer simNum = callLogSims.get(id);
        if (simNum != null) {
            if (simNum == 0) {
                return Sim.PRIMARY;
            } else if (simNum == 1) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;
    }

    /**
     * Always UNSPECIFIED, so call(String) always takes its default branch.
     */
    @Override
    public Sim getCallPref() {
        return Sim.UNSPECIFIED;
    }

    /**
     * Dispatches on the preferred SIM; with no preference it starts a plain ACTION_CALL intent
     * that carries no simId extra.
     */
    @Override
    public void call(String num) {
        Sim pref = getCallPref();
        switch (pref) {
            case PRIMARY:
                call(num, true);
                break;
            case SECONDARY:
                call(num, false);
                break;
            default:
                Intent intent = createCallIntent(num);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                break;
        }
    }

    /**
     * Returns the intent without flags; callers add FLAG_ACTIVITY_NEW_TASK before starting it.
     */
    public Intent createCallIntent(String num) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.fromParts("tel", num, null));
        return intent;
    }

    /**
     * Looks up the SimCardID enum by reflection and puts ID_ZERO for the primary slot or ID_ONE
     * for the secondary one as the simId extra, passed as a Serializable. Field.get ignores its
     * argument for static fields. If the enum class or a constant is missing, the exception is
     * printed and no call is started.
     */
    @Override
    public void call(String phoneNumber, boolean isPrimary) {
        try {
            Intent i = createCallIntent(phoneNumber);
            Class simCardIDClass = Class.forName("com.android.internal.telephony.RILConstants$SimCardID");

            Field simCardID_1 = simCardIDClass.getField("ID_ONE");
            Field simCardID_0 = simCardIDClass.getField("ID_ZERO");
            i.putExtra("simId", isPrimary ? (Enum) simCardID_0.get(simCardIDClass) : (Enum) simCardID_1.get(simCardIDClass));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The activity is started only if it resolves, so on a device without it nothing happens
     * instead of an ActivityNotFoundException being thrown.
     */
    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.settings",
                "com.android.settings.NetworkManagement");
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0
                ) {
            context.startActivity(intent);
        }
    }

    static class SamsungGTS6352TelephonyManagerProxy {

        /**
         * The primary card is queried through the phone service and the secondary through phone2,
         * calling hasIccCard by reflection on each. If phone2 does not exist, getSystemService
         * returns null, the invocation throws, and the result is false.
         */
        public static boolean isIccCardPresent(Context context, boolean isPrimary) {
            boolean isReady = false;

            try {
                if (isPrimary) {
                    //主卡，phone
                    Object telephonyManager_first = context.getSystemService("phone");

                    isReady = ((Boolean) telephonyManager_first.getClass().getMethod("hasIccCard").invoke(telephonyManager_first)).booleanValue();
                } else {
                    //辅卡，Phone2
                    Object telephonyManager_Second = context.getSystemService("phone2");

                    isReady = ((Boolean) telephonyManager_Second.getClass().getMethod("hasIccCard").invoke(telephonyManager_Second)).booleanValue();
                }
            } catch (Exception e) {
                e.printStackTrace();
                isReady = false;
            }
            return isReady;
        }
    }
}
