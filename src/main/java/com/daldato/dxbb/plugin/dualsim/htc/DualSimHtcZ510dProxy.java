/*
 * Lets the host app work with a dual-SIM phone that has a primary C slot and a secondary G slot:
 * it labels each slot, picks its icons, checks whether a card is inserted and dials through a
 * chosen slot. Platform calls that the public SDK does not declare are reached by reflection, and
 * any failure falls back to a default value. loadCallLog reads a call-log provider once and caches
 * which phone type each call used, so getSimForCallLog must run after it. Both the slot checks and
 * the dialling encode the primary slot as 2 and the secondary slot as 1.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimHtcZ510dProxy implements DualSimHtcProxy {
    /**
     * The columns read from the call-log provider: the row id and the phone type of the call,
     * which is read as 2 for the C slot and 1 for the G slot.
     */
    private static final String[] projection = { "_id", "phone_type" };

    private Context context;

    private RemoteResources resources;

    /**
     * Maps each call-log row id to the raw phone type value. loadCallLog replaces the whole map,
     * and it stays empty until that call succeeds.
     */
    private HashMap<Long, Integer> callSims = new HashMap<Long, Integer>();

    @Override
    public void setContext(Context context) {
        this.context = context;
        // The resources must exist before getName or getDrawable runs, so setContext has to be
        // called first.
        resources = RemoteResources.create(context, this);
    }

    @Override
    public boolean isCompatible() {
        return true;
    }

    @Override
    public boolean isDualMode() {
        // Starts at true so that a device without the reflected method, or any reflection error,
        // is still treated as dual mode.
        boolean hasSubIDBySlot = true;
        try {
            Class<?> telephonyManagerClass = Class
                    .forName("android.telephony.TelephonyManager");
            // The method is static, so the receiver passed to invoke is ignored. A null result
            // would throw on unboxing, land in the catch, and keep the default of true.
            Boolean result = (Boolean) telephonyManagerClass
                    .getMethod("dualPhoneEnable").invoke(telephonyManagerClass);
            hasSubIDBySlot = result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasSubIDBySlot;
    }

    @Override
    public String getName(boolean primary) {
        String ret;

        if (primary) {
            ret = resources.getString("R.string.slotC_name");
        } else {
            ret = resources.getString("R.string.slotG_name");
        }

        return ret;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean primary) {
        String resource = null;

        // Every DrawableType case sets a name. The disabled background is shared by both slots, so
        // primary is ignored for that case.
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
        // phone type 2 is the primary (C) slot, 1 the secondary (G) slot
        int type;
        if (primary) {
            type = 2;
        } else {
            type = 1;
        }

        // Any reflection failure inside the helper reports the slot as not ready.
        return HtcZ510dTelephonyManagerProxy.hasIccCard(context, type);
    }

    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // Rows go into a fresh map so that readers keep seeing the previous complete map until the
        // read finishes.
        HashMap<Long, Integer> newCallSims = new HashMap<Long, Integer>();
        try {
            cursor = context.getContentResolver().query(
                    Uri.parse("content://call_log/calls_photo"), projection, null, null,
                    null);
            // moveToFirst returns false for an empty result. In that case an empty map replaces
            // the cache and every later lookup gives UNSPECIFIED.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(projection[0]));
                    int sim = cursor.getInt(cursor.getColumnIndex(projection[1]));
                    newCallSims.put(id, sim);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimHtcZ510dProxy", "error reading call log");
            // Setting the map to null marks the read as failed, so the cache from the last good
            // load is kept instead of a partial one.
            newCallSims = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (newCallSims != null) {
            // The lock is taken on the map currently cached, and then the field is pointed at the
            // new one.
            synchronized (callSims) {
                callSims = newCallSims;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long id) {
        Sim result;

        // An id that was not present at the last load, or a load that never ran, returns null and
        // maps to UNSPECIFIED.
        Integer sim = callSims.get(id);
        if (sim != null) {
            // The stored value is unboxed for the comparison. For example, a row with phone_type 2
            // gives PRIMARY, 1 gives SECONDARY, and any other value such as 0 gives UNSPECIFIED.
            if (sim == 2) {
                result = Sim.PRIMARY;
            } else if (sim == 1) {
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
        // No stored preference is read here, so call always takes the default branch.
        return Sim.UNSPECIFIED;
    }

    public Intent createCallIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Uri.fromParts escapes the number as the scheme-specific part of a tel: URI.
        intent.setData(Uri.fromParts("tel", address, null));

        return intent;
    }

    @Override
    public void call(String number) {
        Sim pref = getCallPref();
        // PRIMARY and SECONDARY cannot be reached while getCallPref returns UNSPECIFIED. The plain
        // ACTION_CALL intent leaves the choice of slot to the system.
        switch (pref) {
            case PRIMARY:
                callOnSim(number, true);
                break;
            case SECONDARY:
                callOnSim(number, false);
                break;
            default:
                Intent intent = createCallIntent(number);
                context.startActivity(intent);
        }
    }

    @Override
    public void callOnSim(String number, boolean primary) {
        Intent intent = createCallIntent(number);

        int type;
        if (primary) {
            type = 2;
        } else {
            type = 1;
        }

        // The extra uses the same encoding as isSimReady, so primary sends 2 and secondary sends
        // 1.
        intent.putExtra("phone_type", type);

        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClassName("com.android.phone", "com.android.phone.DualSetting");

        // The activity is started only if it resolves, because startActivity would throw for a
        // missing component. If it does not resolve, nothing happens.
        if (context.getPackageManager().queryIntentActivities(intent, 0).size() > 0) {
            context.startActivity(intent);
        }
    }

    static class HtcZ510dTelephonyManagerProxy {
        /**
         * Gets the default TelephonyManager through a static getDefault, then calls
         * hasIccCardExt(phoneType) on it. A missing method, an invocation error or a null result
         * all return false.
         */
        public static boolean hasIccCard(Context context, int phoneType) {
            boolean ret = false;

            try {
                Class telManagerClass = Class.forName("android.telephony.TelephonyManager");
                Method getDefaultMethod = telManagerClass.getMethod("getDefault");
                Object manager = getDefaultMethod.invoke(telManagerClass);

                Method hasIccCardMethod = telManagerClass.getMethod("hasIccCardExt", int.class);

                Boolean result = (Boolean) hasIccCardMethod.invoke(manager, phoneType);
                ret = result;
            } catch (Exception e) {
                Log.e("HtcTelephonyManagerProxy", "error getting icc state for phone " + phoneType);
            }

            return ret;
        }
    }
}
