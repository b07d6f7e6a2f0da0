/*
 * Dual-SIM support for Moto devices other than the XT928. Dual mode comes from a system property.
 * SIM readiness comes from the "phonemodeinfo" binder's default phone type plus the primary
 * TelephonyManager and the "phone2" service. Call-log rows are cached by id with their network
 * type, and calls go out as ACTION_CALL intents with a "phone" extra. setContext must run before
 * anything else. loadCallLog fills the cache that getSimForCallLog reads; until it succeeds, every
 * lookup gives UNSPECIFIED. SystemProxy reaches hidden platform classes by reflection and returns
 * null on any failure.
 */
package com.daldato.dxbb.plugin.dualsim.moto;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.IPhoneModeInfo;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

public class DualSimMotoXT800Proxy implements DualSimMotoProxy {
    /**
     * Order matters: index 0 is the call id and index 1 the network type, both read by position in
     * loadCallLog.
     */
    private static final String[] callLogColumns = new String[] { "_id", "network" };
    /**
     * Maps call-log id to network type. It starts empty and is only ever replaced wholesale by
     * loadCallLog.
     */
    private HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();
    private Context context;
    private RemoteResources resources;

    public void setContext(Context context) {
        this.context = context;
        // Resources are looked up by name strings at runtime, so getName and getDrawable need this
        // to have run.
        resources = RemoteResources.create(context, this);
    }

    public boolean isCompatible() {
		return true;
	}
    
    public boolean isDualMode() {
        // getSystemProperty returns null on failure, and "yes".equals(null) is false, so an
        // unreadable property means single mode.
        return "yes".equals(SystemProxy.getSystemProperty("ro.telephony.dualmode"));
    }

    public String getName(boolean isPrimary) {
        String resName = isPrimary ? "R.string.primary_name" : "R.string.secondary_name";
        return resources.getString(resName);
    }

    public Drawable getDrawable(DrawableType drawableType, boolean isPrimary) {
        String resName = null;
        // Each case picks the primary or secondary resource name. CALL_BUTTON_BG_DISABLED uses one
        // name for both SIMs.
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
        boolean isSuccess = false;
        IPhoneModeInfo phoneModeInfo = getPhoneModeInfo();
        if (phoneModeInfo != null) {
            try {
                // The API's primary and secondary are mapped onto physical slots by the default
                // phone type. With CDMA as the default, primary asks TelephonyManager and
                // secondary asks "phone2"; otherwise the two swap. For example, with GSM as the
                // default, isPrimary true calls isSecondarySimReady.
                boolean isDefaultCdma = phoneModeInfo
                        .getDefaultPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
                isSuccess = isPrimary ? (isDefaultCdma ? isPrimarySimReady()
                        : isSecondarySimReady()) : (isDefaultCdma ? isSecondarySimReady()
                        : isPrimarySimReady());
            } catch (Exception e) {
                // Any remote or reflection error leaves the result false.
                Log.e("DualSimMotoXT800Proxy", "error reading sim state");
            }
        }
        return isSuccess;
    }

    private IPhoneModeInfo getPhoneModeInfo() {
        // Returns null when the service is absent or reflection fails, in which case isSimReady
        // reports false.
        IBinder iBinder = SystemProxy.getService("phonemodeinfo");
        return iBinder == null ? null : IPhoneModeInfo.Stub.asInterface(iBinder);
    }

    private boolean isPrimarySimReady() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm != null && tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    private boolean isSecondarySimReady() {
        // The "phone2" service object is queried through getSimState, declared on the Motorola
        // secondary manager class and invoked reflectively.
        Object tm = context.getSystemService("phone2");
        boolean isSuccess = false;
        if (tm != null) {
            try {
                Method getSimState = Class.forName(
                        "com.motorola.telephony.SecondaryTelephonyManager").getDeclaredMethod(
                        "getSimState");
                // A missing class, a missing method, a wrong return type or a null result all land
                // in the catch, giving false.
                isSuccess = ((Integer)getSimState.invoke(tm)) == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                Log.e("DualSimMotoXT800Proxy", "error reading secondary sim state");
            }
        }
        return isSuccess;
    }

    public void loadCallLog() {
        // The new map is built separately, so readers keep seeing the old cache until the swap
        // below.
        HashMap<Long, Integer> newSimByCallId = new HashMap<Long, Integer>();
        Cursor cursor = null;
        try {
            // Reads every call-log row, with no selection and no sort order.
            cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, callLogColumns,
                    null, null, null);
            // A null or empty cursor leaves an empty map, which still replaces the cache.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(callLogColumns[0]));
                    int network = cursor.getInt(cursor.getColumnIndex(callLogColumns[1]));
                    newSimByCallId.put(id, network);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            Log.e("DualSimMotoXT800Proxy", "error reading call log");
            // Null marks failure so the previous cache is kept.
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
            // Network type decides the SIM: PHONE_TYPE_CDMA (2) gives PRIMARY and PHONE_TYPE_GSM
            // (1) gives SECONDARY. Other values or an id not in the cache fall through to
            // UNSPECIFIED. For example, a row stored with network 1 returns SECONDARY.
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
        // No preference is ever reported, so call(number) always takes its default branch.
        return Sim.UNSPECIFIED;
    }

    public void call(String number) {
        // The default branch sends a plain call intent without the "phone" extra, leaving the SIM
        // choice to the dialer.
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
        // NEW_TASK lets startActivity work from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.fromParts("tel", number, null));
        return intent;
    }

    public void callWithType(String number, boolean isPrimary) {
        Intent intent = createCallIntent(number);
        // Primary is tagged "CDMA" and secondary "GSM", the same pairing getSimForCallLog uses for
        // call-log rows.
        intent.putExtra("phone", isPrimary ? "CDMA" : "GSM");
        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String packageName = "com.android.phone";
        String activityName = "com.android.phone.DualSimSetting";
        intent.setClassName(packageName, activityName);

        // The settings activity is started only when it resolves on this device; otherwise the
        // method does nothing.
        List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
        if (activities.size() > 0) {
            context.startActivity(intent);
        }
    }
    
    /**
     * Static reflective helpers for hidden platform classes. Each logs on failure and returns
     * null.
     */
    static class SystemProxy {
        public static String getSystemProperty(String name) {
            String property = null;
            try {
                Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
                Method get = SystemProperties.getMethod("get", String.class);
                // The receiver passed to invoke is ignored because get is static.
                property = (String)get.invoke(SystemProperties, name);
            } catch(Exception e) {
                Log.e("SystemProxy", "error reading system property");
            }
            return property;
        }

        public static IBinder getService(String name) {
            IBinder service = null;
            try {
                Class<?> ServiceManager = Class.forName("android.os.ServiceManager");
                Method getService = ServiceManager.getMethod("getService", String.class);
                service = (IBinder)getService.invoke(ServiceManager, name);
            } catch (Exception e) {
                Log.e("SystemProxy", "error getting service " + name);
            }
            return service;
        }
    }
}
