/*
 * Implements dual-SIM access for devices that expose the second slot as separate services named
 * "phone2" (telephony manager and ITelephony) and "isms2" (SMS), while the first slot uses the
 * standard services. The two telephony managers are fetched once into a lazily filled two-element
 * cache and handed out by getMSimTelephonyManager(int). Most queries then call the needed method
 * on that object by reflection. Incoming intents mark the second slot with the boolean extra
 * "android.phone.extra.slot2", and SMS intents use a "from" string, with "GSM2" meaning the second
 * card. Failures are caught and logged, and callers receive null, false, -1 or an idle state.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

/**
 * 依据方式二来检测双卡
 * 
 */
public class CommonDualSimW2 extends AbsDaulSim {
    private final String TAG = "CommonDualSimW2";
    /**
     * Lazily filled cache: index 0 holds the default telephony service, index 1 whatever
     * getSystemService("phone2") returned, which may be null.
     */
    private Object[] mMSimTelephonyManager = null;

    public CommonDualSimW2() {
        super();
    }

    /**
     * Fills the cache on first use from the application context held in DualSimUtils. The array is
     * assigned before the lookups, so if a lookup throws, the partly filled array stays cached and
     * is not rebuilt on later calls.
     */
    private Object[] getMSimTelephonyManager() {

        if (null == mMSimTelephonyManager) {
            try {

                mMSimTelephonyManager = new Object[2];
                mMSimTelephonyManager[0] = DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
                mMSimTelephonyManager[1] = DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone2");

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimTelephonyManager;

    }

    /**
     * Does nothing when the slot has no ITelephony, which is always the case for slots other than
     * 0 and 1; otherwise invokes the hidden answerRingingCall and only prints a failure.
     */
    @Override
    protected void answerRingingCall(int simPos) {
        ITelephony mITelephony = null;
        if (null != (mITelephony = getITelephonyMSim(simPos))) {
            try {
                ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "answerRingingCall");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int beginMmsConnectivity(int simPosOfMms) {
        return super.beginMmsConnectivity(simPosOfMms);
    }

    /**
     * Clears the missed-call notification on slot 0 and then slot 1; a failure on slot 0 skips
     * slot 1 and returns false.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(0),
                    "cancelMissedCallsNotification");
            ReflecterHelper.invokeMethod(getITelephonyMSim(1),
                    "cancelMissedCallsNotification");
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Any non-zero simPos sets the boolean extra "android.phone.extra.slot2" to true, so both 1
     * and -1 dial on the second slot, while 0 sets it false.
     */
    @Override
    public boolean directCall(Context context, String phoneNumber, int simPos) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        if (simPos != 0) {
            intent.putExtra("android.phone.extra.slot2", true);
        } else {
            intent.putExtra("android.phone.extra.slot2", false);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns false without reflection when the slot has no ITelephony; otherwise returns the
     * result of the hidden endCall, or false if the invocation throws.
     */
    @Override
    public boolean endCall(int simPos) {
        ITelephony iTelephony = null;
        if (null == (iTelephony = getITelephonyMSim(simPos))) {
            return false;
        }
        try {
            return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "endCall");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Stops the MMS feature on both slots regardless of the argument; only the result for slot 1
     * is returned, and -1 means the connectivity service was unavailable.
     */
    @Override
    public int endMmsConnectivity(int simPosOfMms) {
        ConnectivityManager mCm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mCm != null) {
            mCm.stopUsingNetworkFeature(getMobileType(0), getMmsNetworkFeature(0));
            return mCm.stopUsingNetworkFeature(getMobileType(1), getMmsNetworkFeature(1));
        }
        return -1;
    }

    /**
     * Resolves the slot's manager from the cache and reads its subscriber ID by reflection; a
     * failing call leaves the result null.
     */
    @Override
    public String getIMSI(int simPosition, Context mContext) {
        String result = null;
        Object mMSimTelephonyManager = null;
        mMSimTelephonyManager = getMSimTelephonyManager(simPosition);
        try {
            result = (String) ReflecterHelper.invokeMethod(mMSimTelephonyManager, "getSubscriberId");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Slot 0 uses the default ITelephony from DualSimUtils and slot 1 the "phone2" binder; any
     * other index logs a warning and returns null.
     */
    @Override
    protected ITelephony getITelephonyMSim(int simPos) {
        ITelephony iTelephony = null;
        if (simPos == 0) {
            iTelephony = DualSimUtils.getITelephony();
        } else if (simPos == 1) {
            iTelephony = ITelephony.Stub.asInterface(ServiceManagerCompat
                    .getService("phone2"));
        } else {
            Log.w("DaulSim", TAG + " + getITelephonyMSim is null");
        }
        return iTelephony;
    }

    /**
     * Any positive slot maps to cache index 1 and zero or negative slots to index 0, e.g. -1 → the
     * default manager. The result is an Object, so callers invoke its methods by reflection.
     */
    @Override
    protected Object getMSimTelephonyManager(int simPos) {
        Object[] manager = getMSimTelephonyManager();
        Object returnValue = null;
        if (manager != null) {
            returnValue = simPos > 0 ? manager[1] : manager[0];
        } else {
            Object[] objs = {TAG, "getMSimTelephonyManager null,simPos=" + simPos};
            com.baidu.diting.dualsim.commons.Log.w("DaulSim", objs);
        }
        return returnValue;
    }

    /**
     * Only slot 1 gets "enableMMS2"; every other index, including 2, uses "enableMMS".
     */
    @Override
    public String getMmsNetworkFeature(int simPosOfMms) {
        return simPosOfMms == 1 ? "enableMMS2" : "enableMMS";
    }

    /**
     * Slots below 1 use the standard TYPE_MOBILE_MMS; any other slot gets the fixed type 19.
     */
    @Override
    public int getMmsType(int simPosOfMms) {
        return (simPosOfMms < 1 ? ConnectivityManager.TYPE_MOBILE_MMS
                : 19);
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        Object mMSimTelephonyManager = getMSimTelephonyManager(simPos);
        // Stays CALL_STATE_IDLE when the manager is null or reflection fails.
        int phoneState = TelephonyManager.CALL_STATE_IDLE;
        try {
            phoneState = (Integer) ReflecterHelper.invokeMethod(mMSimTelephonyManager,
                    "getCallState");
        } catch (Throwable e) {
            Object[] objects = {TAG, "getPhoneState:simSlotPos", simPos, e};
            com.baidu.diting.dualsim.commons.Log.w("DaulSim", objects);
        }
        return phoneState;
    }

    /**
     * The push receiver reads the slot from the same boolean extra that directCall writes and
     * getSimPosByInComingIntent reads.
     */
    @Override
    public String getPushReceiverFromString() {
        return "android.phone.extra.slot2";
    }

    @Override
    public Uri getSimContactUriBySimslot(int currentSim) {
        return (currentSim <= 0 ? Uri.parse("content://icc/adn") : Uri
                .parse("content://icc2/adn"));
    }

    /**
     * Starts from an empty string, so a failed reflective call yields "" while a successful call
     * may still return null.
     */
    @Override
    public String getSimPhoneNumber(int simPos) {
        String result = "";
        try {
            result = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simPos),
                    "getLine1Number");
        } catch (Throwable e) {
            Object[] objects = {TAG, "getLine1Number", e};
            com.baidu.diting.dualsim.commons.Log.w("DaulSim", objects);
        }
        return result;
    }

    /**
     * Returns -1 when the slot2 extra is absent, 1 when it is present and true, and 0 when it is
     * present but false.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int pos = 0;
        boolean hasExtraField = intent.hasExtra("android.phone.extra.slot2");
        if (!hasExtraField) {
            pos = -1;
        } else {
            if (Boolean.valueOf(intent.getBooleanExtra("android.phone.extra.slot2", false))) {
                pos = 1;
            }
        }
        return pos;
    }

    /**
     * Translates the "from" extra to a one-based card number: "GSM2" gives "2", any other non-null
     * value "1", and a null intent or missing extra gives null. The intent and raw value are
     * logged at debug level first.
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        String networkMode = null;
        if (intent != null) {
            networkMode = intent.getStringExtra("from");
            Object[] objects = {TAG, "intent=" + intent + " networkMode=" + networkMode};
            com.baidu.diting.dualsim.commons.Log.d("DaulSim", objects);
            if (networkMode != null) {
                if (!networkMode.equals("GSM2")) {
                    networkMode = "1";
                } else {
                    networkMode = "2";
                }
            }
        }
        return networkMode;
    }

    /**
     * Returns the SMS binder interface rather than an SmsManager: slot 0 or below uses "isms" and
     * any positive slot "isms2"; a lookup exception is printed and null is returned.
     */
    @Override
    public ISms getmMSimSmsManager(int simPos) {
        ISms iSms = null;
        String serviceName = simPos <= 0 ? "isms" : "isms2";
        try {
            iSms = ISms.Stub.asInterface(ServiceManagerCompat.getService(serviceName));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iSms;
    }

    /**
     * One-based values ("1" and "2") paired with the "sim_id" and "slot" extra names;
     * CommonDualSimW1 uses zero-based values.
     */
    @Override
    protected void init() {
        mCallLogExtraField = "sim_id";
        mMsgExtraField = "slot";
        mMmsExtraField = "slot";
        mMsgNetwork1 = "1";
        mMMsNetwork1 = "1";
        mCallNetwork1 = "1";
        mMsgNetwork2 = "2";
        mMMsNetwork2 = "2";
        mCallNetwork2 = "2";
    }

    /**
     * A missing ITelephony (any slot besides 0 and 1) or a reflection failure reports the service
     * as unavailable.
     */
    @Override
    public boolean isServiceAvaliable(int simPos) {
        ITelephony iTelephony = getITelephonyMSim(simPos);
        if (iTelephony == null) {
            return false;
        }
        try {
            return (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * rtnValue starts at 0, which is not SIM_STATE_READY, so a null manager or a failed call
     * reports the SIM as not ready.
     */
    @Override
    public boolean isSimStateIsReady(int simPos) {
        Object obj = getMSimTelephonyManager(simPos);
        int rtnValue = 0;
        try {
            rtnValue = (Integer) ReflecterHelper.invokeMethod(obj, "getSimState");
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return rtnValue == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Registers on slot 0, then on slot 1 only when the two cached managers are different objects,
     * so the listener is not registered twice on one manager. An exception stops further
     * registration and is logged.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
                    new Object[]{listener, events});
            if (getMSimTelephonyManager(0) != getMSimTelephonyManager(1)) {
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen",
                        new Object[]{listener, events});
            }
        } catch (Throwable e) {
            Object[] objects = {TAG, "listenPhoneStateChange", e};
            com.baidu.diting.dualsim.commons.Log.w("DaulSim", objects);
        }
    }

    /**
     * Fixed identifier for this detector; CommonDualSimW1 returns 7.
     */
    @Override
    public int getDetectorId() {
        return 8;
    }

}
