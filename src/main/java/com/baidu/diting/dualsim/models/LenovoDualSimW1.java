/*
 * Adapts dual-SIM operations to a telephony stack that exposes slot-aware variants with an "MSMS"
 * suffix on the telephony and connectivity managers, invoked by reflection with the slot index as
 * the last argument. Call control (answering, ending, radio state, clearing missed-call
 * notifications) uses the slot-less ITelephony methods instead, so those calls give the same
 * result for either slot. MMS connectivity first tries the MSMS variant and falls back to the
 * standard ConnectivityManager call. Intents carry the slot in a "linkID" extra. SMS, MMS and
 * call-log fields use "sim_id".
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class LenovoDualSimW1 extends AbsDaulSim {
    /**
     * Cached telephony system service, returned for every slot.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * Default SmsManager, cached on first request and shared by both slots.
     */
    private Object mMSimSmsManager = null;

    @Override
    protected void answerRingingCall(int simSlotPos) {
        ITelephony telephony = getITelephonyMSim(simSlotPos);
        try {
            // The slot-less answerRingingCall is used, so the slot only reaches getITelephonyMSim,
            // which ignores it.
            ReflecterHelper.invokeMethod(telephony, "answerRingingCall");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        // Requires DualSimUtils.APPLICATION_CONTEXT.
        ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        int returnValue = -1;
        try {
            // The MSMS variant takes the mobile type from the base class, "enableMMS" from
            // getMmsNetworkFeature and the slot index; any Throwable switches to the standard call
            // below.
            returnValue = (Integer) ReflecterHelper.invokeMethod(cm, "startUsingNetworkFeatureMSMS", new Object[] { getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos), simSlotPos });
        } catch (Throwable thr) {
            // fall back to the single-SIM API
            Log.w("DaulSim", new Object[] { TAG, "beginMmsConnectivity simPos=" + simSlotPos, thr });
            // This fallback call is not guarded, so an exception it throws reaches the caller.
            returnValue = cm.startUsingNetworkFeature(getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos));
        }
        return returnValue;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        // Each slot is cleared in its own null check and try, so a failure on one does not skip
        // the other; true is returned regardless.
        ITelephony telephony = getITelephonyMSim(0);
        try {
            if (telephony != null) {
                ReflecterHelper.invokeMethod(telephony, "cancelMissedCallsNotification");
            }
        } catch (final Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "endCall:simSlotPos 0", thr });
        }
        telephony = getITelephonyMSim(1);
        try {
            if (telephony != null) {
                ReflecterHelper.invokeMethod(telephony, "cancelMissedCallsNotification");
            }
        } catch (final Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "endCall:simSlotPos 1", thr });
        }
        return true;
    }

    @Override
    public boolean directCall(final Context ctx, final String number, final int simSlotPos) {
        boolean success = true;
        // The slot travels in the "linkID" extra; the call is reported failed only when
        // startActivity throws.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("linkID", simSlotPos);
        intent.putExtra("Bluetooth", "true");
        Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos", simSlotPos });
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Throwable thr) {
            success = false;
            Log.w("DaulSim", new Object[] { TAG, "directCall:simSlotPos", simSlotPos, thr });
        }
        return success;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        ITelephony telephony = getITelephonyMSim(simSlotPos);
        boolean isSuc = false;
        try {
            // The slot-less endCall is used; a failed call or a result that cannot be unboxed
            // leaves false.
            isSuc = (Boolean)ReflecterHelper.invokeMethod(telephony, "endCall");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isSuc;
    }

    @Override
    public int endMmsConnectivity(final int simSlotPos) {
        ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        int returnValue = -1;
        try {
            // Mirrors beginMmsConnectivity: on any Throwable the unguarded standard
            // stopUsingNetworkFeature is used.
            returnValue = (Integer) ReflecterHelper.invokeMethod(cm, "stopUsingNetworkFeatureMSMS", new Object[] { getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos), simSlotPos });
        } catch (Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "endMmsConnectivity simPos=" + simSlotPos, thr });
            returnValue = cm.stopUsingNetworkFeature(getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos));
        }
        return returnValue;
    }

    @Override
    public int getDataState(int simSlot) {
        // DATA_DISCONNECTED is returned when the reflective call fails.
        int resultValue = TelephonyManager.DATA_DISCONNECTED;
        Object tm = getMSimTelephonyManager(simSlot);
        try {
            resultValue = (Integer) ReflecterHelper.invokeMethod(tm, "getDataStateMSMS", new Object[] { simSlot });
        } catch(Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "getDataState:simPos", simSlot, thr });
        }
        return resultValue;
    }

    @Override
    public int getDetectorId() {
        // Fixed detector id for this implementation.
        return 32;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String result = null;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            // Null is returned when the call fails.
            result = (String) ReflecterHelper.invokeMethod(tm, "getSubscriberIdMSMS", new Object[] { simSlotPos });
        } catch (final Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos", simSlotPos, thr });
        }
        return result;
    }

    @Override
    protected ITelephony getITelephonyMSim(final int simSlotPos) {
        // No caching here: each call performs a fresh service lookup and may return null when
        // there is no binder.
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
    }

    @Override
    protected Object getMSimTelephonyManager(final int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (final Throwable thr) {
                Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager", thr });
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlot) {
        // Both slots request the same "enableMMS" feature; the slot reaches the connectivity call
        // only as its separate argument.
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context ctx, int simSlotPos) {
        Object tm = getMSimTelephonyManager(simSlotPos);
        int resultValue = TelephonyManager.CALL_STATE_IDLE;
        try {
            // CALL_STATE_IDLE is returned when the reflective call fails.
            resultValue = (Integer) ReflecterHelper.invokeMethod(tm, "getCallStateMSMS", new Object[] { simSlotPos });
        } catch(Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos", simSlotPos, thr });
        }
        return resultValue;
    }

    @Override
    public String getOperator(int simSlotPos) {
        String operator = null;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            // Uses getSimOperator(int) rather than an MSMS variant; only an Exception triggers the
            // base-class fallback.
            operator = (String) ReflecterHelper.invokeMethod(tm, "getSimOperator", new Object[]{simSlotPos});
        } catch (Exception e1) {
            operator = super.getOperator(simSlotPos);
        }
        return operator;
    }

    @Override
    public String getPushReceiverFromString() {
        return "sim_id";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlot) {
        return simSlot <= 0 ? Uri.parse("content://icc/adn")
                : Uri.parse("content://icc/adn/#");
    }

    @Override
    public String getSimPhoneNumber(int simSlot) {
        Object tm = getMSimTelephonyManager(simSlot);
        // The empty string is returned when the call throws.
        String phoneNumber = "";
        try {
            phoneNumber = (String) ReflecterHelper.invokeMethod(tm, "getLine1NumberMSMS", new Object[] { simSlot });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "getSimPhoneNumber", e });
        }
        return phoneNumber;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Returns -1 when the intent has no "linkID" extra.
        return intent.getIntExtra("linkID", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing "linkID" reads as 0, giving "0", the same as slot 0.
        int simId = intent.getIntExtra("linkID", 0);
        return String.valueOf(simId);
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = SmsManager.getDefault();
            } catch (Throwable thr) {
                Log.w("DaulSim", new Object[] { TAG, "getmMSimSmsManager", thr });
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Message and MMS network values match the slot indexes ("0", "1"), while call-log values
        // are one higher ("1", "2"), so slot 0's call log is compared against "1".
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        mCallLogExtraField = "sim_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
    }

    @Override
    public boolean isServiceAvaliable(final int simPos) {
        boolean result = false;
        // A null binder means no service.
        ITelephony iTelephony = getITelephonyMSim(simPos);
        if (iTelephony == null) {
            return false;
        }
        try {
            // Uses the slot-less isRadioOn, so both slots report the same radio state.
            result = (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
        } catch (Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos", simPos, thr });
        }
        return result;
    }
    @Override
    public boolean isSimStateIsReady(int simSlot) {
        boolean result;
        Object tm = getMSimTelephonyManager(simSlot);
        try {
            // True only when getSimStateMSMS(slot) equals SIM_STATE_READY; any exception gives
            // false.
            result = (Integer) ReflecterHelper.invokeMethod(tm, "getSimStateMSMS", new Object[] { simSlot }) == TelephonyManager.SIM_STATE_READY;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // Slot 0 sets the listener's "linkID" field to 0 and calls listen; slot 1 sets it to 1
            // and calls listenGemini. Each step has its own try, so a failure on one does not stop
            // the other.
            ReflecterHelper.setProperty(listener, "linkID", 0);
            Object tm =     getMSimTelephonyManager(0);
            ReflecterHelper.invokeMethod(tm,"listen", new Object[]{listener, events});
        } catch(Throwable e) {
            e.printStackTrace();
        }
        try {
            ReflecterHelper.setProperty(listener, "linkID", 1);
            Object tm =     getMSimTelephonyManager(1);
            ReflecterHelper.invokeMethod(tm,"listenGemini", new Object[]{listener, events});
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int sendMultipartTextMessage(int simId, String number, String text,
                                        ArrayList parts, ArrayList sentIntents,
                                        ArrayList deliveryIntents) {
        // Multipart sending is not supported here and always returns -1.
        return -1;
    }
}
