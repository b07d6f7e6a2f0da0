/*
 * Adapts a two-slot phone to the shared dual-SIM interface through reflective calls on the
 * platform's multi-SIM telephony and SMS managers, and through the "phone_msim" binder for
 * answering, ending and radio queries. The managers and the binder proxy are fetched on first use
 * and cached in fields, so one instance serves both slots and the slot index travels as the
 * argument of each call. init fills the column names and slot values the base class uses for
 * call-log and message records, and detect accepts this adapter only when the slot-taking
 * getSubscriberId exists. Reflective calls are wrapped so their failures produce a logged or
 * printed default result.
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

/**
 * Detector id 29; the three cached fields start null and are filled lazily by their getters.
 */
public class LenovoDualSim1 extends AbsDaulSim {

    /**
     * Result of MSimTelephonyManager.getDefault(); stays null after a failed lookup, so the next
     * call tries again.
     */
    private Object mMSimTelephonyManager = null;
    private Object mMSimSmsManager = null;
    /**
     * Binder proxy kept only after a successful lookup; AIDL asInterface yields null for a null
     * binder, which also leaves the field open for a retry.
     */
    private ITelephonyMSim mTelephonyMSim = null;

    @Override
    protected void answerRingingCall(final int simSlotPos) {
        try {
            // The getter ignores the slot; the slot picks the line inside the binder call.
            getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int beginMmsConnectivity(final int simSlotPos) {
        // MMS connectivity is not opened here; -1 comes back for any slot.
        return -1;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean success = true;
        // Slots are cleared in order 0 then 1; a failure on slot 0 skips slot 1 and the method
        // reports false.
        try {
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(1).cancelMissedCallsNotification(1);
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", e});
            success = false;
        }

        return success;
    }

    @Override
    public ISimInterface detect(final Context context, final boolean skip) {
        // Base detection runs first, and only a non-null result is probed further.
        ISimInterface teleInteract = super.detect(context, skip);
        if (teleInteract != null) {
            final Object telephonyManager = getMSimTelephonyManager(0);
            try {
                // Only NoSuchMethodException rejects the adapter; any other error, such as a
                // failure inside the call itself, keeps it.
                ReflecterHelper.invokeMethod(telephonyManager, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (final NoSuchMethodException e) {
                Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, e});
                teleInteract = null;
            } catch (final Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, e});
            }
        }
        return teleInteract;
    }

    @Override
    public boolean directCall(final Context context, final String number, final int simSlotPos) {
        boolean success = true;
        // The slot index is written under three extra keys, with a force flag beside the last one.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("subscription", simSlotPos);
        intent.putExtra("SPECIFIED_SUB", simSlotPos);
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("com.android.phone.extra.slot", simSlotPos);
        intent.putExtra("Bluetooth", "true");
        Log.d("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos});
        // Android requires FLAG_ACTIVITY_NEW_TASK when the context passed in is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // A launch failure, for example a SecurityException without call permission, returns
            // false; true means only that the dial screen was started.
            context.startActivity(intent);
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos, e});
            success = false;
        }
        return success;
    }

    @Override
    protected boolean endCall(final int simSlotPos) {
        boolean res = false;
        try {
            // false when the binder throws RemoteException.
            res = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
        } catch (final RemoteException e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    public String getIMSI(final int simSlotPos, final Context context) {
        String imsi = null;
        final Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        try {
            // Returns null when the manager is missing or the call fails.
            imsi = (String) ReflecterHelper.invokeMethod(mSimTelephonyManager, "getSubscriberId",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlotPos, e});
        }
        return imsi;
    }

    @Override
    public String getOperator(final int simSlotPos) {
        final Object telephonyManager = getMSimTelephonyManager(simSlotPos);
        String result = null;
        try {
            // Only Exception is caught here; on failure the base class operator lookup supplies
            // the value.
            result = (String) ReflecterHelper
                    .invokeMethod(telephonyManager, "getSimOperator", new Object[]{Integer.valueOf(simSlotPos)});
        } catch (final Exception e) {
            result = super.getOperator(simSlotPos);
        }
        return result;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(final int simSlotPos) {
        // The slot is unused: one proxy serves both lines.
        if (mTelephonyMSim != null) {
            return mTelephonyMSim;
        }
        try {
            mTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat
                    .getService("phone_msim"));
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim path=", DualSimUtils.getMSimBinderDescriptor(), e});
            // The field stays null, so the next call repeats the lookup.
            return null;
        }
        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(final int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                // getDefault is static and slot-independent, so both slots share this object.
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (final Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", e});
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(final int simSlotPos) {
        // Models whose name contains "a660e" or "a820e" get the plain "enableMMS" feature;
        // elsewhere slot 0 maps to SUB1 and every other value, including -1, maps to SUB2.
        // Example: model "Lenovo A820e" lowercases to "lenovo a820e" and returns "enableMMS".
        if (DualSimUtils.getModel().toLowerCase().indexOf("a660e") > -1) {
            return "enableMMS";
        } else if (DualSimUtils.getModel().toLowerCase().indexOf("a820e") > -1) {
            return "enableMMS";
        } else if (simSlotPos == 0) {
            return "enableMMSSUB1";
        } else {
            return "enableMMSSUB2";
        }
    }

    @Override
    public int getPhoneState(final Context context, final int simSlotPos) {
        final Object telephonyManager = getMSimTelephonyManager(simSlotPos);
        // CALL_STATE_IDLE is reported when the reflective call fails.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        try {
            callState = (Integer) ReflecterHelper.invokeMethod(telephonyManager, "getCallState",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, e});
        }
        return callState;
    }

    @Override
    public String getPushReceiverFromString() {
        // Only the extra key's letter case depends on the model.
        if (DualSimUtils.getModel().toLowerCase().indexOf("a660e") > -1) {
            return "SUBSCRIPTION";
        } else {
            return "subscription";
        }
    }

    @Override
    public Uri getSimContactUriBySimslot(final int simSlotPos) {
        // Zero or any negative slot falls back to the first SIM's ADN table.
        if (simSlotPos <= 0) {
            return Uri.parse("content://iccmsim/adn");
        } else {
            return Uri.parse("content://iccmsim/adn_sub2");
        }
    }

    @Override
    public String getSimPhoneNumber(final int simSlotPos) {
        // Starts as "", but a successful call may still return null.
        String phoneNumber = "";
        try {
            phoneNumber = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos),
                    "getLine1Number", new Object[]{Integer.valueOf(simSlotPos)});
        } catch (final Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getLine1Number", e});
        }
        return phoneNumber;
    }

    @Override
    public int getSimPosByInComingIntent(final Intent intent) {
        // -1 signals that the intent carries no subscription extra.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(final Intent intent) {
        // The result is one-based to match mMsgNetwork1/2 from init: slot 0 or a missing extra
        // gives "1", slot 1 gives "2".
        final int slot = intent.getIntExtra("subscription", 0);
        return String.valueOf(slot + 1);
    }

    @Override
    protected Object getmMSimSmsManager(final int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (final Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", e});
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Call-log values stay zero-based ("0"/"1") while message and MMS values are one-based
        // ("1"/"2").
        mCallLogExtraField = "sim_slot_type";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";

        mCallNetwork1 = "0";
        mCallNetwork2 = "1";

        mMsgNetwork1 = "1";
        mMMsNetwork1 = "1";
        mMsgNetwork2 = "2";
        mMMsNetwork2 = "2";

        // Any result other than RESULT_SUCCESS from hasField for sim_slot_type switches the
        // call-log column to sub_id.
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI,
                "sim_slot_type") != DetectorUtils.RESULT_SUCCESS) {
            mCallLogExtraField = "sub_id";

        }
    }

    @Override
    public boolean isServiceAvaliable(final int simSlotPos) {
        boolean isServiceAvaliable = false;
        // Without a binder the radio is reported off and no call is made.
        final ITelephonyMSim mSimNumber = getITelephonyMSim(simSlotPos);
        if (mSimNumber != null) {
            try {
                isServiceAvaliable = mSimNumber.isRadioOn(simSlotPos);
            } catch (final Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simSlotPos, e});
            }
        }
        return isServiceAvaliable;
    }

    @Override
    public boolean isSimStateIsReady(final int simSlotPos) {
        boolean ready = false;
        try {
            // Any state other than SIM_STATE_READY, or a failed call, leaves ready false; a null
            // result fails the Integer unboxing and lands in the catch.
            final int simState = (Integer) ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(simSlotPos), "getSimState", new Object[]{Integer.valueOf(simSlotPos)});
            ready = simState == TelephonyManager.SIM_STATE_READY;
        } catch (final Exception e) {
            e.printStackTrace();
        }

        return ready;
    }

    @Override
    public void listenPhoneStateChange(final PhoneStateListener listener, final int events) {
        try {
            // The same listener is registered twice, its mSubscription field set to 0 and then 1
            // before each listen; afterwards the field holds 1, and a failure for slot 0 does not
            // stop the slot 1 registration.
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper
                    .invokeMethod(
                            getMSimTelephonyManager(0), "listen", new Object[]{listener,
                            Integer.valueOf(events)});

        } catch (final Throwable e) {
            e.printStackTrace();
        }
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            ReflecterHelper
                    .invokeMethod(
                            getMSimTelephonyManager(1), "listen", new Object[]{listener,
                            Integer.valueOf(events)});
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int sendMultipartTextMessage(final int simSlotPos, final String destinationAddress,
            final String scAddress, final ArrayList parts, final ArrayList sentIntents,
            final ArrayList deliveryIntents) {
        return 0;
    }

	@Override
	public int getDetectorId() {
		// Distinct from LenovoDualSim2, which reports 30.
		return 29;
	}

}
