/*
 * Adapts a second HTC dual-SIM model to the dual-SIM extension interface. It reads slot labels
 * from HTC settings, reads SIM state from the HTC telephony service, and resolves icons and
 * default names as remote resources by name. setContext has to come first for the methods that use
 * the context or resources. loadCallLog snapshots each call log row's phone_type by id, and
 * getSimForCallLog decodes that snapshot into a Sim. Outgoing calls use ACTION_CALL intents,
 * carrying a phone_type extra when a slot is chosen, and failed reflective HTC lookups degrade to
 * defaults rather than exceptions.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.DualSimExtension.Sim;
import com.daldato.extension.RemoteResources;

import java.lang.reflect.Method;
import java.util.HashMap;

public class DualSimHtcT328wProxy implements DualSimHtcProxy {

    /**
     * Null until setContext assigns it; settings reads, call log queries and activity launches all
     * go through it.
     */
    private Context context;
    private RemoteResources remoteResources;
    /**
     * Snapshot of call log id to phone_type, swapped whole by loadCallLog; before the first
     * successful load it is empty, so every lookup gives UNSPECIFIED.
     */
    private HashMap<Long, Integer> simByCallId = new HashMap<Long, Integer>();

    /**
     * The query reads only these two columns, looked up by name in loadCallLog.
     */
    private static final String[] CALL_LOG_COLUMNS = {
        CallLog.Calls._ID, "phone_type"
    };
    
    @Override
    public void setContext(Context context) {
        this.context = context;
        remoteResources = RemoteResources.create(context, this);
    }
    
    @Override
    public boolean isCompatible() {
        return true;
    }
    
    @Override
    public boolean isDualMode() {
        return true;
    }

    @Override
    public String getName(boolean forPrimary) {
        // Gives null when the HTC settings wrapper is unreachable, and the check below then
        // supplies the default.
        String name = HtcT328wSystemSettingsProxy.getSystemSetting(
                context, forPrimary ? "slot_1_user_text" : "slot_2_user_text");

        // Both a null and an empty label fall back to the bundled slot1_name or slot2_name string.
        if(TextUtils.isEmpty(name)) {
            name = remoteResources.getString(
                    forPrimary ? "R.string.slot1_name" : "R.string.slot2_name");
        }
        
        return name;
    }

    @Override
    public Drawable getDrawable(DrawableType type, boolean forPrimary) {
        String res = null;
        // Picks a resource name per slot; this model's call button and list icon names carry 1 and
        // 2, and the disabled background ignores forPrimary.
        switch(type) {
        case CALL_BUTTON:
            res = forPrimary 
                    ? "R.drawable.dual_sim_call_button_1_primary"
                    : "R.drawable.dual_sim_call_button_2_secondary";
            break;
            
        case CALL_BUTTON_BG:
            res = forPrimary 
                    ? "R.drawable.dual_sim_call_button_bg_primary"
                    : "R.drawable.dual_sim_call_button_bg_secondary";
            break;

        case CALL_BUTTON_BG_NORMAL:
            res = forPrimary
                    ? "R.drawable.dual_sim_call_button_bg_normal_primary"
                    : "R.drawable.dual_sim_call_button_bg_normal_secondary";
            break;

        case CALL_BUTTON_BG_PRESSED:
            res = forPrimary
                    ? "R.drawable.dual_sim_call_button_bg_pressed_primary"
                    : "R.drawable.dual_sim_call_button_bg_pressed_secondary";
            break;
            
        case CALL_BUTTON_BG_DISABLED:
            res = "R.drawable.dual_sim_call_button_bg_disabled";
            break;
            
        case CALL_LOG:
            res = forPrimary 
                    ? "R.drawable.dual_sim_list_icon_1_primary"
                    : "R.drawable.dual_sim_list_icon_2_secondary";
            break;

        case SIM:
            res = forPrimary 
                    ? "R.drawable.dual_sim_primary"
                    : "R.drawable.dual_sim_secondary";
            break;
        }
        
        return remoteResources.getDrawable(res);
    }

    @Override
    public boolean isSimReady(boolean forPrimary) {
        // Slot index for getIccState is 1 for the primary slot but 3 for the secondary one, e.g.
        // isSimReady(false) queries phone 3.
        int phone = forPrimary ? 1 : 3;
        // True only for SIM_STATE_READY; the UNKNOWN fallback on reflection failure gives false.
        return HtcT328wTelephonyManagerProxy.getIccState(context, phone) 
                == TelephonyManager.SIM_STATE_READY;
    }


    @Override
    public void loadCallLog() {
        Cursor cursor = null;
        // Filled separately so the existing cache stays visible until this read completes.
        HashMap<Long, Integer> log = new HashMap<Long, Integer>();

        try {
            cursor = context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI,
                    CALL_LOG_COLUMNS,
                    null, 
                    null, 
                    null);

            // An empty result skips the loop, and the empty map then replaces the cache.
            if(cursor != null && cursor.moveToFirst()) {
                do {
                    final long id = cursor.getLong(
                            cursor.getColumnIndex(CALL_LOG_COLUMNS[0]));

                    final int source = cursor.getInt(
                            cursor.getColumnIndex(CALL_LOG_COLUMNS[1]));

                    log.put(id, source);
                } while(cursor.moveToNext());
            }
        }
        catch(Exception e) {
            Log.e("DualSimHtcT328wProxy", "error reading call log");
            // The partial map is discarded, so the last good cache survives a failed read.
            log = null;
        }
        finally {
            // The cursor is closed whether the read succeeded or failed.
            if(cursor != null) {
                cursor.close();
            }
        }
        
        if(log != null) {
            // Replacement happens only when no exception occurred during the read.
            synchronized(simByCallId) {
                simByCallId = log;
            }
        }
    }

    @Override
    public Sim getSimForCallLog(long callId) {
        // Null for ids missing from the snapshot, which covers every id until loadCallLog has
        // succeeded once.
        Integer source = simByCallId.get(callId);

        // on this model phone_type 1 marks the primary slot and 5 the secondary one
        if(source != null) {
            if(source == 1) return Sim.PRIMARY;
            else if(source == 5) return Sim.SECONDARY;
            else return Sim.UNSPECIFIED;
        }
        else {
            return Sim.UNSPECIFIED;
        }
    }

    @Override
    public Sim getCallPref() {
        // Fixed at UNSPECIFIED, so call() always starts an untagged intent.
        return Sim.UNSPECIFIED;
    }

    public Intent createCallIntent(String address) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        // Needed so the intent can be started from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The address becomes the encoded scheme-specific part, so # or * in it is not read as URI
        // syntax.
        Uri uri = Uri.fromParts("tel", address, null);
        intent.setData(uri);
        
        return intent;
    }

    @Override
    public void call(String address) {
        // With the preference constant, the PRIMARY and SECONDARY branches are not reached from
        // here.
        switch(getCallPref()) {
        case PRIMARY:
            callOnSim(address, true);
            break;
        case SECONDARY:
            callOnSim(address, false);
            break;
        case UNSPECIFIED:
        default:
            Intent intent = createCallIntent(address);
            context.startActivity(intent);
            break;
        }
    }

    @Override
    public void callOnSim(String address, boolean forPrimary) {
        Intent intent = createCallIntent(address);
        // Codes 1 and 5 must match those getSimForCallLog decodes.
        intent.putExtra("phone_type", forPrimary ? 1 : 5);

        context.startActivity(intent);
    }

    @Override
    public void launchSettings() {
        Intent intent=new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       intent.setClassName("com.android.phone", "com.android.phone.dualsim.DualSetting");
       // Starts the explicit settings activity only when it resolves; otherwise nothing happens,
       // rather than startActivity throwing ActivityNotFoundException.
       if (context.getPackageManager().queryIntentActivities(intent, 0).size()>0){
           context.startActivity(intent);
       }
    }

    /**
     * Reaches the HTC settings wrapper by reflection so this class loads even where the wrapper
     * does not exist.
     */
    static class HtcT328wSystemSettingsProxy {
        public static String getSystemSetting(Context context, String key) {
            String value = null;
            try {
                Class<?> setting = Class.forName(
                        "com.htc.wrap.android.provider.HtcWrapSettings$System");
                
                Method m = setting.getMethod(
                        "getString", ContentResolver.class, String.class);
                
                // Any exception, from class lookup through the invocation, is caught below and
                // leaves value null.
                value = (String)m.invoke(
                        setting, context.getContentResolver(), key);
            }
            catch (Exception e) {
                Log.e("HtcSystemSettingsProxy", "error reading system settings");
            }
            
            return value;
        }
    }

    static class HtcT328wTelephonyManagerProxy {
        /**
         * Returns SIM_STATE_UNKNOWN when the HTC service class, the method or the system service is
         * unavailable or the call fails, so isSimReady reports false.
         */
        public static int getIccState(Context context, int phone) {
            int state = TelephonyManager.SIM_STATE_UNKNOWN;
            
            try {
                Class<?> htcTelephony = Class.forName("com.htc.service.HtcTelephonyManager");
          
                // Finds getIccState(int) on the HTC class, then calls it on the htctelephony
                // system service object.
                Method getIccState =  htcTelephony.getMethod("getIccState", int.class);

                Object manager = context.getSystemService("htctelephony");

                // Unboxes the result into state; an earlier failure leaves the UNKNOWN default in
                // place.
                state = (Integer)getIccState.invoke(manager, phone);
            }
            catch(Exception e) {
                Log.e("HtcTelephonyManagerProxy", "error getting icc state for phone " + phone);
            }
          
            return state;
        }
    }
}
