/*
 * Drives a dual-SIM phone in the same way as HuaWeiDualSimW, but binds to the ITelephonyMSim
 * interface from the msim package and reports detector id 22. Answering, ending calls, the radio
 * check and cancelling missed calls go through one lazily cached "phone_msim" binder proxy.
 * Subscriber, call, data, number and SIM-state queries are reflective calls on one lazily cached
 * MSimTelephonyManager. detect keeps the base result unless that manager lacks getSubscriberId.
 * Most failures are logged with Log.w and replaced by a default return value.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HuaWeiDualSimW1 extends AbsDaulSim {
    /**
     * Filled on the first getITelephonyMSim call; it stays null after a failed lookup, so later
     * calls retry.
     */
    private ITelephonyMSim mTelephonyMSim;
    /**
     * Cached result of MSimTelephonyManager.getDefault(); null until a lookup succeeds.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * Cached result of MSimSmsManager.getDefault(), filled by getmMSimSmsManager.
     */
    private Object mMSimSmsManager = null;

    @Override
    protected void answerRingingCall(int simPos) {
        ITelephonyMSim telephonyMSim;
        try {
            telephonyMSim = getITelephonyMSim(simPos);
            // A RemoteException is logged and swallowed, so the caller cannot tell whether the
            // call was answered.
            telephonyMSim.answerRingingCall(simPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        // Slot 0 is handled before slot 1 in a single try, so any failure on slot 0 leaves slot 1
        // untouched and returns false.
        boolean success = true;
        try {
            ITelephonyMSim telephonymMsim1 = getITelephonyMSim(0);
            telephonymMsim1.cancelMissedCallsNotification(0);
            ITelephonyMSim telephonymMsim2 = getITelephonyMSim(1);
            telephonymMsim2.cancelMissedCallsNotification(1);
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", t});
            success = false;
        }
        return success;
    }

    @Override
    public ISimInterface detect(Context context, boolean debuggable) {
        // Probes getSubscriberId(0) after the base check. A NoSuchMethodException means this
        // manager does not match and the device is rejected; other errors are only logged and the
        // interface is kept.
        ISimInterface simInterface = super.detect(context, debuggable);
        if (simInterface != null) {
            try {
                ReflecterHelper.invokeMethod(
                        getMSimTelephonyManager(0),
                        "getSubscriberId",
                        new Object[]{0});
            } catch (NoSuchMethodException e) {
                Log.w(TAG, new Object[]{"detect NoSuchMethodException e=" + e});
                simInterface = null;
            } catch (Throwable t) {
                Log.w(TAG, new Object[]{"detect exception e=" + t});
            }
        }
        return simInterface;
    }

    @Override
    public boolean directCall(Context context, String phonenumber, int simSlotPos) {
        boolean success = true;
        // Builds a CALL intent for tel:<number> carrying the slot as "subscription". The new-task
        // flag is needed when starting from a non-Activity context. Returns false if startActivity
        // throws.
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phonenumber, null));
        intent.putExtra("subscription", simSlotPos);
        Log.d("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos});
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos, t});
            success = false;
        }
        return success;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        ITelephonyMSim telephonyMSim;
        // False is returned when the binder throws a RemoteException.
        boolean result = false;
        try {
            telephonyMSim = getITelephonyMSim(simSlotPos);
            result = telephonyMSim.endCall(simSlotPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public int getDataState(int simSlotPos) {
        // Defaults to DATA_DISCONNECTED if the reflective call fails or its result cannot be cast.
        int state = TelephonyManager.DATA_DISCONNECTED;
        try {
            Object tm = getMSimTelephonyManager(simSlotPos);
            state = (Integer) ReflecterHelper.invokeMethod(tm, "getDataState");
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "getDataState", t});
        }
        return state;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        // Stays null when getSubscriberId(slot) throws.
        String imsi = null;
        Object mstm = getMSimTelephonyManager(simSlotPos);
        try {
            imsi = (String) ReflecterHelper
                    .invokeMethod(
                            mstm,
                            "getSubscriberId",
                            new Object[]{simSlotPos});
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlotPos, t});
        }
        return imsi;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
        // The slot is ignored: a single binder serves both SIMs. A lookup failure is logged with
        // the binder descriptor and leaves null for the caller.
        if (mTelephonyMSim == null) {
            String serviceName = "phone_msim";
            try {
                mTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService(serviceName));
            } catch (Throwable e) {
                Log.w("DaulSim",
                        new Object[]{TAG, "getITelephonyMSim path=", DualSimUtils.getMSimBinderDescriptor(), e});
            }
        }
        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        // Fetched once through the static getDefault(); the slot is supplied later to each
        // reflective query.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager",
                        "getDefault",
                        null,
                        null);
            } catch (Throwable t) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", t});
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        // 0 gives enableMMS_sub1; any other slot, for example 1 or -1, gives enableMMS_sub2.
        return 0 == simPos ? "enableMMS_sub1" : "enableMMS_sub2";
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        // Returns CALL_STATE_IDLE when getCallState(slot) throws or returns something that cannot
        // be unboxed.
        int status = TelephonyManager.CALL_STATE_IDLE;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            status = (Integer) ReflecterHelper
                    .invokeMethod(
                            tm,
                            "getCallState",
                            new Object[]{simSlotPos});
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, t});
        }
        return status;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        return simSlotPos <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
    }

    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        String methodName = "getLine1Number";
        // Only a thrown error leaves ""; a null result from the manager is returned as null.
        String line1number = "";
        try {
            Object mstm = getMSimTelephonyManager(simSlotPos);
            line1number = (String) ReflecterHelper.invokeMethod(mstm,
                    methodName,
                    new Object[]{simSlotPos});

        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getLine1Number", e});
        }
        return line1number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // -1 signals that the incoming intent carries no "subscription" extra.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Without the extra this yields "0", matching the slot-0 message network value set in
        // init.
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimSmsManager",
                        "getDefault",
                        null,
                        null);
            } catch (Throwable t) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", t});
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Call log uses "subscription", SMS and MMS use "sub_id", and slots 0 and 1 are encoded as
        // "0" and "1".
        mCallLogExtraField = "subscription";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";

        // A hasField result other than RESULT_SUCCESS for "subscription" in the call log switches
        // to "sub_id".
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                CallLog.Calls.CONTENT_URI, "subscription") != DetectorUtils.RESULT_SUCCESS) {
            mCallLogExtraField = "sub_id";
        }
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        // False when no binder was obtained or isRadioOn throws.
        ITelephonyMSim msim = getITelephonyMSim(simPos);
        boolean status = false;
        if (msim != null) {
            try {
                status = msim.isRadioOn(simPos);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simPos, e});
            }
        }
        return status;
    }

    @Override
    public boolean isSimStateIsReady(int simPos) {
        try {
            // Ready only for SIM_STATE_READY; a failed reflective call, a null result or a
            // non-Integer result is caught and gives false.
            Object tm = getMSimTelephonyManager(simPos);
            Object object = ReflecterHelper.invokeMethod(tm, "getSimState", new Object[]{simPos});
            int state = ((Integer) object).intValue();
            return state == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // Uses the slot-0 manager, the same cached object every slot uses, and passes only the
            // listener and event mask; failures are logged.
            Object mstm = getMSimTelephonyManager(0);
            ReflecterHelper.invokeMethod(mstm, "listen", new Object[]{listener, events});
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "listenPhoneStateChange", t});
        }
    }

    @Override
    public int sendMultipartTextMessage(int subId, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return 0;
    }

    @Override
    public int getDetectorId() {
        // Detector id 22 separates this model from HuaWeiDualSimW (21).
        return 22;
    }

}
