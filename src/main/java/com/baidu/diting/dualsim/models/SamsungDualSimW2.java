/*
 * Adapts a dual-SIM phone that gives each slot its own standard TelephonyManager ("phone1" and
 * "phone2" system services) and its own ITelephony and ISms binders, so calls do not pass a slot
 * index. Binder calls such as endCall and isRadioOn are made by name through ReflecterHelper with
 * no arguments. Incoming intents name the slot with a "simId" extra whose string form is "ID_ZERO"
 * or "ID_ONE", the same names as the RILConstants$SimCardID enum constants this class attaches
 * when placing a call.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

public class SamsungDualSimW2 extends AbsDaulSim {
    /**
     * A two-element array indexed by slot, built once from the application context; after an
     * exception it stays non-null with possibly null entries and is not rebuilt.
     */
    private TelephonyManager[] mMSimTelephonyManager = null;

    @Override
    public int getDetectorId() {
        return 44;
    }

    /**
     * Slots 2 and above get null; the subscription must not be negative, because -1 passes the
     * length check and then fails on indexing.
     */
    @Override
    protected TelephonyManager getMSimTelephonyManager(int subscription) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone1");
                mMSimTelephonyManager[1] = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone2");
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        if (mMSimTelephonyManager != null) {
            if (mMSimTelephonyManager.length > subscription) {
                return mMSimTelephonyManager[subscription];
            }
        }
        return null;
    }

    /**
     * Slot 1 selects "phone2", and every other value, including 0 and negative numbers, selects
     * "phone1"; the service is looked up again on each call.
     */
    @Override
    protected ITelephony getITelephonyMSim(int subscription) {

        ITelephony service = null;
        if (subscription == 1) {
            service = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone2"));
        } else {
            service = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone1"));
        }
        return service;
    }
    
    /**
     * Follows the same slot rule as getITelephonyMSim: slot 1 selects "isms2", and any other value
     * selects "isms".
     */
    @Override
    public ISms getmMSimSmsManager(int subscription) {
        ISms service = null;
        if (subscription == 1) {
            service = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms2"));
        } else {
            service = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
        }
       return service;
    }

    /**
     * There is no null check, so a missing manager throws a NullPointerException, which the catch
     * turns into a null result.
     */
    @Override
    public String getIMSI(int subscription, Context context) {
        TelephonyManager mgr = getMSimTelephonyManager(subscription);
        String ret = null;
        try {
            ret = mgr.getSubscriberId();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Reads the enum constant by name: slot 0 or below gives ID_ZERO, and any higher slot gives
     * ID_ONE.
     */
    private Enum getSimCardID(int subscription) {
        if (subscription <= 0) {
            return (Enum) ReflecterHelper.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ZERO");
        } else {
            return (Enum) ReflecterHelper.getStaticProperty("com.android.internal.telephony.RILConstants$SimCardID", "ID_ONE");
        }
    }

    /**
     * A missing manager ends in the catch and reports CALL_STATE_IDLE.
     */
    @Override
    public int getPhoneState(Context context, int subscription) {
        TelephonyManager mgr = getMSimTelephonyManager(subscription);
        int ret = TelephonyManager.CALL_STATE_IDLE;
        try {
            ret = mgr.getCallState();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    @Override
    protected void init() {
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        mCallLogExtraField = "sim_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    /**
     * Returns null when there is no manager; unlike the other getters, exceptions from
     * getLine1Number are not caught.
     */
    @Override
    public String getSimPhoneNumber(int subscription) {
        TelephonyManager mgr = getMSimTelephonyManager(subscription);
        return mgr != null ? mgr.getLine1Number() : null;
    }

    /**
     * The binder already belongs to one slot, so endCall is invoked without arguments; a null
     * reflective result or a failure gives false.
     */
    @Override
    protected boolean endCall(int subscription) {
        boolean ret = false;
        try {
            ret = (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(subscription), "endCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    @Override
    protected void answerRingingCall(int subscription) {
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(subscription), "answerRingingCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Reports -1 without opening a connection.
     */
    @Override
    public int beginMmsConnectivity(int subscription) {
        return -1;
    }

    @Override
    public String getMmsNetworkFeature(int subscription) {
        return "enableMMS";
    }

    /**
     * Not gated by SDK: any slot above 0 gives 10, and every other slot gives 0.
     */
    @Override
    public int getMobileType(int subscription) {
        if (subscription > 0) {
            return 10;
        }
        return 0;
    }

    /**
     * Each slot has its own provider authority: "icc" for slot 0 or below, and "icc2" for any
     * higher slot.
     */
    @Override
    public Uri getSimContactUriBySimslot(int subscription) {
        Uri uri = Uri.parse("content://icc/adn");
        if (subscription > 0) {
            uri = Uri.parse("content://icc2/adn");
        }
        return uri;
    }

    /**
     * Returns DATA_DISCONNECTED when the slot has no manager.
     */
    @Override
    public int getDataState(int subscription) {
        TelephonyManager mgr = getMSimTelephonyManager(subscription);
        return mgr != null ? mgr.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    /**
     * Returns 11 only for a slot above 0 on SDK 8 or later; every other case gives 0.
     */
    @Override
    public int getMmsType(int subscription) {
        if (DualSimUtils.getSDKVersion() >= 8) {
            if (subscription > 0) {
                return 11;
            }
        }
        return 0;
    }

    /**
     * Clears slot 0 and then slot 1 through their own binders; if the first throws, the second is
     * skipped and false is returned.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean ret = true;
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotification");
            ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotification");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * Returns false when the binder is null or the reflective isRadioOn call fails.
     */
    @Override
    public boolean isServiceAvaliable(int subscription) {
        boolean ret = false;

        try {
            ITelephony telephony = getITelephonyMSim(subscription);
            if (telephony != null) {
                ret = (Boolean) ReflecterHelper.invokeMethod(telephony, "isRadioOn");
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Names the intent extra that carries the slot identity.
     */
    @Override
    public String getPushReceiverFromString() {
        return "simId";
    }

    /**
     * Whatever the extra holds, an enum or a string, is compared by its string form; only "ID_ONE"
     * gives "1", and a missing or unrecognised value gives "0".
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        if (intent.getExtras() != null) {
            String simCardId = String.valueOf(intent.getExtras().get("simId"));
            if (TextUtils.equals(simCardId, "ID_ONE")) {
                return "1";
            }
        }

        return "0";
    }

    /**
     * Unlike the SMS variant, an unrecognised or missing value gives -1 instead of defaulting to
     * slot 0.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        if (intent.getExtras() != null) {
            String simCardId = String.valueOf(intent.getExtras().get("simId"));
            if (TextUtils.equals(simCardId, "ID_ONE")) {
                return 1;
            } else if (TextUtils.equals(simCardId, "ID_ZERO")) {
                return 0;
            }
        }
        return -1;
    }

    @Override
    public boolean isSimStateIsReady(int subscription) {
        TelephonyManager mgr = getMSimTelephonyManager(subscription);
        boolean ret = false;
        if (mgr != null) {
            ret = (mgr.getSimState() == TelephonyManager.SIM_STATE_READY);
        }
        return ret;
    }

    /**
     * The "simId" extra is the SimCardID enum constant rather than an int; a failure in lookup or
     * launch is logged and returns false.
     */
    @Override
    public boolean directCall(Context context, String number, int subscription) {
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        boolean ret = true;
        try {
            intent.putExtra("simId", getSimCardID(subscription));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * Registers the same listener with each slot's manager in turn; if slot 0 has no manager, the
     * NullPointerException skips slot 1 as well.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            TelephonyManager tm = getMSimTelephonyManager(0);
            tm.listen(listener, events);
            tm = getMSimTelephonyManager(1);
            tm.listen(listener, events);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }
    
    /**
     * Always reports MMS networking as available, whatever the slot.
     */
    @Override
    public boolean isMmsNetworkAvailable(int subscription) {
        return true;
    }

}
