/*
 * Dual-SIM support for the XT928, using the same resource names, call-log cache and call intents
 * as the other Moto proxy. Here both SIMs are checked by reflectively calling getSimState on the
 * "phone" and "phone2" services. Dual mode means both are ready, and the settings screen is a
 * different activity. setContext must run first, and loadCallLog must succeed before
 * getSimForCallLog can return anything but UNSPECIFIED.
 */
package com.daldato.dxbb.plugin.dualsim.moto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

/**
 *  用于Moto XT928双卡检测
 */
public class DualSimMotoXT928Proxy implements DualSimMotoProxy {
    /**
     * Index 0 is the call id and index 1 the network type, both read by position below.
     */
    private static final String[] callLogColumns = new String[] { "_id", "network" };
    /**
     * Call-log id to network type, replaced as a whole by loadCallLog.
     */
    private HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();
    private Context context;
    private RemoteResources resources;

    public void setContext(Context context) {
        this.context = context;
        // getName and getDrawable use these resources, so this must run first.
        resources = RemoteResources.create(context, this);
    }

    public boolean isCompatible() {
		return true;
	}
    
    public boolean isDualMode() {
        // Dual mode requires both cards to report READY; one absent or locked card reads as single
        // mode.
        return isPrimarySimReady() && isSecondarySimReady();
    }

    public String getName(boolean isPrimary) {
        String resName = isPrimary ? "R.string.primary_name" : "R.string.secondary_name";
        return resources.getString(resName);
    }

    public Drawable getDrawable(DrawableType drawableType, boolean isPrimary) {
        String resName = null;
        // The selection is by name; the disabled background ignores isPrimary.
        switch (drawableType) {
        case SIM:
            resName = isPrimary ? "R.drawable.dual_sim_primary" : "R.drawable.dual_sim_secondary";
            break;
        case CALL_LOG:
            resName = isPrimary ? "R.drawable.dual_sim_list_icon_c_primary"
                    : "R.drawable.dual_sim_list_icon_g_secondary";
            break;
        case CALL_BUTTON:
            resName = isPrimary ? "R.drawable.dual_sim_call_button_c_primary"
                    : "R.drawable.dual_sim_call_button_g_secondary";
            break;
        case CALL_BUTTON_BG:
            resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_primary"
                    : "R.drawable.dual_sim_call_button_bg_secondary";
            break;
        case CALL_BUTTON_BG_NORMAL:
            resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                    : "R.drawable.dual_sim_call_button_bg_normal_secondary";
            break;
        case CALL_BUTTON_BG_PRESSED:
            resName = isPrimary ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                    : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            break;
        case CALL_BUTTON_BG_DISABLED:
            resName = "R.drawable.dual_sim_call_button_bg_disabled";
            break;
        }
        return resources.getDrawable(resName);
    }

    public boolean isSimReady(boolean isPrimary) {
        // Maps directly to the slots: primary is "phone", secondary is "phone2", with no
        // default-type swap.
        return isPrimary ? isPrimarySimReady() : isSecondarySimReady();
    }

    private boolean isPrimarySimReady() {
        Object tm = context.getSystemService("phone");
        boolean isSuccess = false;
        if (tm != null) {
            try {
                // getMethod looks up public methods on the service's runtime class. Any failure
                // prints a stack trace and leaves false.
                Method getSimState = tm.getClass().getMethod("getSimState");
                isSuccess = ((Integer)getSimState.invoke(tm)) == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    private boolean isSecondarySimReady() {
        Object tm = context.getSystemService("phone2");
        boolean isSuccess = false;
        if (tm != null) {
            try {
                Method getSimState = tm.getClass().getMethod("getSimState");
                isSuccess = ((Integer)getSimState.invoke(tm)) == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    public void loadCallLog() {
        // A fresh map is used so readers keep the old cache until the swap.
        HashMap<Long, Integer> newSimByCallId = new HashMap<Long, Integer>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(callLogColumns[0]));
                    int network = cursor.getInt(cursor.getColumnIndex(callLogColumns[1]));
                    newSimByCallId.put(id, network);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimMotoXT928Proxy", "error reading call log");
            // Null keeps the previous cache after a failed read.
            newSimByCallId = null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (newSimByCallId != null) {
            synchronized (simByCallId) {
                simByCallId = newSimByCallId;
            }
        }

    }

    public Sim getSimForCallLog(long id) {
        Integer network = simByCallId.get(id);
        if (network != null) {
            // CDMA (2) gives PRIMARY and GSM (1) gives SECONDARY. Any other value or an uncached
            // id gives UNSPECIFIED.
            if (network == TelephonyManager.PHONE_TYPE_CDMA) {
                return Sim.PRIMARY;
            }
            if (network == TelephonyManager.PHONE_TYPE_GSM) {
                return Sim.SECONDARY;
            }
        }
        return Sim.UNSPECIFIED;

    }

    public Sim getCallPref() {
        // Always UNSPECIFIED, so call(number) always sends a plain intent.
        return Sim.UNSPECIFIED;
    }

    public void call(String number) {
        switch (getCallPref()) {
        case PRIMARY:
            callWithType(number, true);
            break;
        case SECONDARY:
            callWithType(number, false);
            break;
        default:
            Intent intent = createCallIntent(number);
            context.startActivity(intent);
        }
    }

    private Intent createCallIntent(String number) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // NEW_TASK lets this start from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    public void callWithType(String number, boolean isPrimary) {
        Intent intent = createCallIntent(number);
        // The "phone" extra picks the radio: "CDMA" for primary, "GSM" for secondary.
        intent.putExtra("phone", isPrimary ? "CDMA" : "GSM");
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = "com.android.settings";
        // This device uses the dual-mode network screen in the settings package.
        String activityName = "com.android.settings.DualModeNetworkSettings";
        intent.setClassName(packageName, activityName);

        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        // The activity is launched only if it resolves; otherwise nothing happens.
        if (activities.size() > 0) {
            context.startActivity(intent);
        }
    }
    
}
