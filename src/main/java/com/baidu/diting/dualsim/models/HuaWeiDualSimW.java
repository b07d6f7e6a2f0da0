/*
 * Drives a dual-SIM phone through a multi-SIM telephony service and manager objects that are
 * looked up by name at run time, and reports detector id 21. Binder operations (answering, ending
 * calls, the radio check and cancelling missed calls) go through a lazily cached ITelephonyMSim
 * proxy for "phone_msim". Subscriber, operator, call, data, number and SIM-state queries are made
 * by method name through ReflecterHelper on a lazily cached MSimTelephonyManager. detect accepts
 * the device only if the base check passes and that manager exposes getSubscriberId. init sets the
 * extra field names and the "0"/"1" slot values inherited from AbsDaulSim.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HuaWeiDualSimW extends AbsDaulSim {

    /**
     * Binder proxy filled on the first getITelephonyMSim call; a failed lookup leaves it null, so
     * the next call tries again.
     */
    private ITelephonyMSim mTelephonyMSim;
    /**
     * Result of MSimTelephonyManager.getDefault(), cached after the first successful lookup; until
     * then every query below passes null to ReflecterHelper.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * Result of MSimSmsManager.getDefault(), cached the same way by getmMSimSmsManager.
     */
    private Object mMSimSmsManager = null;

    @Override
    protected void answerRingingCall(int simPos) throws RemoteException {
        // A RemoteException from the binder is not caught here and reaches the caller.
        getITelephonyMSim(simPos).answerRingingCall(simPos);
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        // Both slots are cleared inside one try block, so a failure on slot 0 (including a null
        // binder) skips slot 1 and returns false.
        boolean success = true;
        try {
            ITelephonyMSim telephonyMsim1 = getITelephonyMSim(0);
            telephonyMsim1.cancelMissedCallsNotification(0);

            ITelephonyMSim telephonyMsim2 = getITelephonyMSim(1);
            telephonyMsim2.cancelMissedCallsNotification(1);

        } catch (Throwable e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    @Override
    public ISimInterface detect(Context context, boolean debuggable) {
        // Confirms the base detection by calling getSubscriberId(0) on the manager. Only a
        // NoSuchMethodException rejects the device; any other failure keeps the detected
        // interface.
        ISimInterface simInterface = super.detect(context, debuggable);
        if (simInterface != null) {
            try {
                ReflecterHelper.invokeMethod(
                        getMSimTelephonyManager(0),
                        "getSubscriberId",
                        new Object[]{0});
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                simInterface = null;
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        return simInterface;
    }

    @Override
    public String getOperator(int simPos) {
        Object smm = getMSimTelephonyManager(simPos);
        String operator;
        try {
            // Any Exception, including a failed cast of the result, falls back to the base class
            // operator lookup.
            operator = (String) ReflecterHelper
                    .invokeMethod(
                            smm,
                            "getSimOperator",
                            new Object[]{simPos});
        } catch (Exception e) {
            operator = super.getOperator(simPos);
        }
        return operator;
    }

    @Override
    public boolean directCall(Context context, String phonenumber, int simSlotPos) {
        boolean result;
        // Starts a CALL activity for tel:<number> with the slot in the "subscription" extra.
        // FLAG_ACTIVITY_NEW_TASK is required when context is not an Activity. Anything thrown by
        // startActivity yields false.
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phonenumber, null));
        intent.putExtra("subscription", simSlotPos);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    protected boolean endCall(int simPos) throws RemoteException {
        return getITelephonyMSim(simPos).endCall(simPos);
    }

    @Override
    public int getDataState(int simSlotPos) {
        // Stays DATA_DISCONNECTED when the manager call throws or its result cannot be cast.
        int state = TelephonyManager.DATA_DISCONNECTED;
        try {
            Object tm = getMSimTelephonyManager(simSlotPos);
            state = (Integer) ReflecterHelper.invokeMethod(tm, "getDataState");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return state;
    }

    @Override
    public String getIMSI(int simPos, Context context) {
        // Returns null when the reflective getSubscriberId(slot) call throws.
        String imsi = null;
        Object simTelephonyManager = getMSimTelephonyManager(simPos);
        try {
            imsi = (String) ReflecterHelper
                    .invokeMethod(
                            simTelephonyManager,
                            "getSubscriberId",
                            new Object[]{simPos});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return imsi;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
        // The slot argument is unused; one "phone_msim" binder serves both SIMs. A failed lookup
        // is only logged, so callers then receive null.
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
    protected Object getMSimTelephonyManager(int simPos) {
        // Fetched once through the static getDefault(); the slot is ignored here because each
        // query passes it to the manager itself.
        if (mMSimTelephonyManager == null) {
            String className = "android.telephony.MSimTelephonyManager";
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        className,
                        "getDefault",
                        null,
                        null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        // Slot 0 maps to enableMMS_sub1; every other value, including -1, maps to enableMMS_sub2.
        return 0 == simPos ? "enableMMS_sub1" : "enableMMS_sub2";
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        // Falls back to CALL_STATE_IDLE when getCallState(slot) throws or its result cannot be
        // unboxed.
        int status = TelephonyManager.CALL_STATE_IDLE;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            status = (Integer) ReflecterHelper
                    .invokeMethod(
                            tm,
                            "getCallState",
                            new Object[]{simSlotPos});
        } catch (Throwable e) {
            e.printStackTrace();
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
        // "" is returned only when the call throws; a null from the manager is passed through.
        String line1number = "";
        try {
            Object mstm = getMSimTelephonyManager(simSlotPos);
            line1number = (String) ReflecterHelper.invokeMethod(mstm,
                    methodName,
                    new Object[]{simSlotPos});

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return line1number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // -1 marks an intent that has no "subscription" extra.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing extra reads as slot 0, giving "0", the same value as mMsgNetwork1.
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simPos) {
        if (mMSimSmsManager == null) {
            String className = "android.telephony.MSimSmsManager";
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        className,
                        "getDefault",
                        null,
                        null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Call log entries use "subscription" while SMS and MMS use "sub_id". Slots 0 and 1 are
        // written as "0" and "1" for all three.
        mCallLogExtraField = "subscription";

        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
        // A result other than RESULT_SUCCESS from hasField for "subscription" on the call log
        // switches the call-log field to "sub_id".
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                CallLog.Calls.CONTENT_URI, "subscription") != DetectorUtils.RESULT_SUCCESS) {
            mCallLogExtraField = "sub_id";
        }
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        // False when the binder is unavailable or isRadioOn throws.
        ITelephonyMSim msim = getITelephonyMSim(simPos);
        boolean status = false;
        if (msim != null) {
            try {
                status = msim.isRadioOn(simPos);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    @Override
    public boolean isSimStateIsReady(int simPos) {
        // Only SIM_STATE_READY counts as ready; a failed call, a null result or a failed cast all
        // reach the catch and return false.
        try {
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
            // Always registers on the slot-0 manager, which is the same cached instance for every
            // slot; errors are swallowed.
            Object mstm = getMSimTelephonyManager(0);
            ReflecterHelper.invokeMethod(mstm, "listen", new Object[]{listener, events});
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int getDetectorId() {
        // Distinguishes this model (21) from HuaWeiDualSimW1 (22).
        return 21;
    }

    @Override
    public int sendMultipartTextMessage(int subId, String destinationAddress, String scAddress,
                                        ArrayList parts, ArrayList sentIntents,
                                        ArrayList deliveryIntents) {
        return 0;
    }

}
