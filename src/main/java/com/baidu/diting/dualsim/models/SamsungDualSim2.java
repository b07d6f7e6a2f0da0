/*
 * Adapts the shared dual-SIM interface to handsets whose slots are reached through per-slot binder
 * services ("phone"/"phone2", "isms"/"ism2") and two MultiSimTelephonyManager instances looked up
 * by reflection. The constructor probes those managers and the PhoneConstants$SimId enum once and
 * stores the results in isDs and isEmSIM. Later calls branch on these flags to choose between the
 * reflective ...Ds methods, the MultiSimConnectivityManager lookups and plain TelephonyManager
 * calls. init fills the inherited slot codes "0" and "1" and the provider column names used to tie
 * SMS, MMS and call records to a slot. Most calls catch reflection failures, log them and return a
 * default such as false, null, idle or disconnected.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

/**
 * 
 * 用于处理基于Samsung原生客户端DualSim2的手机
 * 
 */
public class SamsungDualSim2 extends AbsDaulSim {
    /**
     * Cached pair of per-slot managers, filled on the first getMSimTelephonyManager call; once the
     * array exists it is never rebuilt, so a slot whose lookup failed stays null for the life of
     * the object.
     */
    private TelephonyManager[] mMSimTelephonyManager = null;
    /**
     * True when the two managers cannot be told apart (either is null or both are the same
     * object); it selects the reflective ...Ds methods that take an explicit slot index.
     */
    private boolean isDs = false;
    /**
     * True when both the SIM1 and SIM2 constants of PhoneConstants$SimId resolve; it enables the
     * MultiSimConnectivityManager network-type lookups.
     */
    private boolean isEmSIM = false;

    public SamsungDualSim2() {
        // This first call to getMSimTelephonyManager triggers the reflective lookup, so both flags
        // are fixed here and never updated afterwards.
        if (getMSimTelephonyManager(0) == null || getMSimTelephonyManager(1) == null
                   || getMSimTelephonyManager(0) == getMSimTelephonyManager(1)) {
            isDs = true;
        }
        if(getSimCardID(0) != null && getSimCardID(1) != null) {
            isEmSIM = true;
        }
    }

    private Enum getSimCardID(int position) {
        try {
            Enum sim = null;
            // Any position of zero or below maps to SIM1 and every other value to SIM2; a missing
            // class or field is logged and yields null, which the constructor and directCall treat
            // as no SimId support.
            if (position <= 0) {
                sim = (Enum) ReflecterHelper.
                            getStaticProperty("com.android.internal.telephony.PhoneConstants$SimId", "SIM1");
            } else {
                sim = (Enum) ReflecterHelper.
                            getStaticProperty("com.android.internal.telephony.PhoneConstants$SimId", "SIM2");
            }
            return sim;
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            return null;
        }
    }

    @Override
    protected void answerRingingCall(int position) {
        try {
            // Invoked reflectively on the slot's ITelephony binder; failures, including a missing
            // method or a null binder, are only logged.
            ReflecterHelper.invokeMethod(getITelephonyMSim(position), "answerRingingCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    @Override
    public int beginMmsConnectivity(int position) {
        return -1;
    }

    @Override
    public int getDetectorId() {
        return 42;
    }

    @Override
    protected boolean endCall(int position) {
        try {
            // A thrown exception or a null result ends as false, because unboxing null also throws
            // inside the try.
            return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(position), "endCall");
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected ISms getmMSimSmsManager(int position) {
        ISms iSMS = null;
        try {
            // Slot 0 uses the "isms" service and any other position "ism2"; lookup errors are
            // swallowed and null is returned.
            if (position == 0) {
                iSMS = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
            } else {
                iSMS = ISms.Stub.asInterface(ServiceManagerCompat.getService("ism2"));
            }
        } catch (Exception e) {

        }
        return iSMS;
    }

    @Override
    protected ITelephony getITelephonyMSim(int position) {
        // Only position 1 selects "phone2"; 0 and every other value fall back to the primary
        // "phone" service.
        if (position == 1) {
            return ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone2"));
        }
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
    }

    @Override
    protected TelephonyManager getMSimTelephonyManager(int position) {
        if (mMSimTelephonyManager == null) {
            try {
                // The array is assigned before the reflective calls, so a failure on either slot
                // still leaves a cached two-element array holding null entries.
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper.
                            invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
                mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper.
                            invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
            } catch (Exception e) {
            }
        }

        // Position must be non-negative; 2 and above return null.
        if (mMSimTelephonyManager != null && mMSimTelephonyManager.length > position) {
            return mMSimTelephonyManager[position];
        }

        return null;
    }

    @Override
    protected void init() {
        // Message, MMS and call slot codes are 0-based strings: slot 0 is "0" and slot 1 is "1".
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";

        mCallNetwork1 = "0";
        mCallNetwork2 = "1";

        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        mCallLogExtraField = "sim_id";

        // Messages and MMS switch to sim_slot only when hasField returns other than RESULT_SUCCESS
        // for sim_id on the SMS provider. The call log field stays sim_id in every case.
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, Uri.parse("content://sms"), "sim_id") != DetectorUtils.RESULT_SUCCESS) {
            mMsgExtraField = "sim_slot";
            mMmsExtraField = "sim_slot";
        }
    }

    @Override
    public String getPushReceiverFromString() {
        return "from";
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Returns the integer simSlot extra as text, defaulting to "0" when it is absent, which
        // matches the message codes set in init.
        return String.valueOf(intent.getIntExtra("simSlot", 0));
    }

    @Override
    public boolean isMmsNetworkAvailable(int position) {
        return true;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener phoneLis, int events) {
        // The plain listen calls run, for each non-null manager, when isDs is false or when either
        // listenDs call throws. If slot 0 succeeded and slot 1 threw, slot 0 is registered both ways.
        if (isDs) {
            try {
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listenDs", new Object[]{0, phoneLis, events});
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listenDs", new Object[]{1, phoneLis, events});
                return;
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        if (getMSimTelephonyManager(0) != null) {
            getMSimTelephonyManager(0).listen(phoneLis, events);
        }
        if (getMSimTelephonyManager(1) != null) {
            getMSimTelephonyManager(1).listen(phoneLis, events);
        }
    }

    @Override
    public int sendMultipartTextMessage(int position, String destinationAddress, String scAddress, ArrayList parts,
                   ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    @Override
    public int getMmsType(int simCardPosition) {
        // Result ladder: 0 below SDK 8, otherwise 2; with isEmSIM the reflected TYPE_MOBILE_MMS
        // value for this slot is returned directly, and only if that throws do 8558/g3502 models
        // get 21 for slot 1 and up. Example: SDK 10 with isEmSIM false gives 2.
        int result = 0;
        if (DualSimUtils.getSDKVersion() >= 8) {
            result = 2;
            if(isEmSIM) {
                try {
                    return (Integer) ReflecterHelper.invokeStaticMethod("android.net.MultiSimConnectivityManager",
                                   "getTypeMobileFromSimSlot",
                                   new Object[]{ConnectivityManager.TYPE_MOBILE_MMS, simCardPosition});
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                    String model = DualSimUtils.getModel().toLowerCase();
                    if ((model.indexOf("8558") > -1 || model.indexOf("g3502") > -1) 
                               && simCardPosition > 0) {
                        result = 21;
                    }
                }
            }
        }

        return result;
    }

    @Override
    public int getMobileType(int position) {
        // With isEmSIM a failed lookup falls through to TYPE_MOBILE; without it 8558/g3502 models
        // give TYPE_MOBILE for position 0 or below and 20 for any higher position, and other
        // models get TYPE_MOBILE.
        if (isEmSIM) {
            try {
                return (Integer) ReflecterHelper.invokeStaticMethod("android.net.MultiSimConnectivityManager",
                               "getTypeMobileFromSimSlot", new Object[]{ConnectivityManager.TYPE_MOBILE, position});
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        } else {
            String model = DualSimUtils.getModel().toLowerCase();
            if ((model.indexOf("8558") > -1 || model.indexOf("g3502") > -1)) {
                if (position <= 0) {
                    return ConnectivityManager.TYPE_MOBILE;
                } else {
                    return 20;
                }
            }
        }
        return ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public String getMmsNetworkFeature(int position) {
        return "enableMMS";
    }

    @Override
    public boolean directCall(Context context, String phoneNumber, int position) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        Enum simId;
        try {
            simId = getSimCardID(position);
        } catch (Exception e) {
            return false;
        }
        // Without a resolved SimId no slot extras are added and the call intent carries only the
        // number.
        if ((simId != null)) {
            intent.putExtra("simId", simId);
            intent.putExtra("simId", position);
            intent.putExtra("simSlot", position);
        }
        // FLAG_ACTIVITY_NEW_TASK is required when the context passed in is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    public int getPhoneState(Context context, int position) {
        try {
           // A null binder makes the call throw inside the try, so an unavailable slot reports
           // CALL_STATE_IDLE.
           return getITelephonyMSim(position).getCallState();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public int getDataState(int position) {
        try {
            // As with the call state, a missing binder or failed call reports DATA_DISCONNECTED.
            return getITelephonyMSim(position).getDataState();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return TelephonyManager.DATA_DISCONNECTED;
    }
    
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        if (intent.getExtras() != null) {
            // The simId extra is compared by its string form, so any extra whose text is "SIM1" or
            // "SIM2" resolves directly; other values fall through to the numeric extras.
            Object id = intent.getExtras().get("simId");
            String simId = id != null ? id.toString() : null;
            if (TextUtils.equals(simId, "SIM2")) {
                return 1;
            } else if (TextUtils.equals(simId, "SIM1")) {
                return 0;
            }
        }
        // The first non-negative of simSlot, phoneIndex and subscription wins, e.g. simSlot absent
        // and phoneIndex 1 give "1", which is then matched against the slot codes; -1 means no
        // slot information was found.
        int simSlot = intent.getIntExtra("simSlot",-1);
        if(simSlot < 0 ) {
            simSlot = intent.getIntExtra("phoneIndex", -1);
        }
        if(simSlot < 0 ) {
            simSlot = intent.getIntExtra("subscription", -1);
        }
        if(simSlot >= 0) {
            return getSimPosByCallAddedFiledValue(String.valueOf(simSlot));
        } else {
            return -1;
        }
    }

    @Override
    public boolean isServiceAvaliable(int position) {
        try {
            ITelephony iTelephony = getITelephonyMSim(position);
            if (iTelephony != null) {
                // Returns the reflected isRadioOn result; a null binder or any failure gives
                // false.
                return (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public boolean isSimStateIsReady(int position) {
        TelephonyManager telManager;
        try {
            telManager = getMSimTelephonyManager(position);
        } catch (Exception e1) {
            DXbbLog.logWarn(TAG, e1.getMessage());
            return false;
        }
        // Readiness is only checked when isDs is set: first getSimStateDs with the slot index,
        // then the manager's own getSimState, then isIccCardReady; with isDs false the method
        // returns false.
        if(isDs) {
            try {
                return (Integer) ReflecterHelper.invokeMethod(telManager, 
                            "getSimStateDs", new Object[]{position}) == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
                if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    return true;
                }
                try {
                    return (Boolean) ReflecterHelper.invokeMethod(telManager, "isIccCardReady");
                } catch (Exception e2) {
                    DXbbLog.logWarn(TAG, e2.getMessage());
                }
            }
        }
        return false;
    }

    @Override
    public Uri getCarriersUri(int position) {

        // Only models whose name contains i9192 use the separate secondary carriers provider for
        // slot 1 and up; other models use the inherited URI.
        if (DualSimUtils.getModel().toLowerCase().indexOf("i9192") > -1) {
            if (position == 0) {
                return Uri.parse("content://telephony/carriers");
            } else {
                return Uri.parse("content://telephony_secondary/carriers_secondary");
            }
        } else {
            return super.getCarriersUri(position);
        }
    }

    @Override
    public String getSimPhoneNumber(int position) {
        // A failed getLine1NumberDs call falls back to the plain getLine1Number on the same slot's
        // manager, which gives null when the manager is missing.
        if (isDs) {
            try {
                return (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(position), 
                              "getLine1NumberDs", new Object[]{position});
            } catch (Exception e1) {
                DXbbLog.logWarn(TAG, e1.getMessage());
            }
        }
        TelephonyManager telephonyMgr = getMSimTelephonyManager(position);
        return telephonyMgr != null ? telephonyMgr.getLine1Number() : null;
    }
    
    @Override
    public String getIMSI(int position, Context context) {
        TelephonyManager manager;
        try {
            manager = getMSimTelephonyManager(position);
            // With isDs the reflected getSubscriberIdDs result is returned as is; otherwise the
            // slot manager's own subscriber ID is used.
            if (isDs) {
                return (String) ReflecterHelper.invokeMethod(manager, "getSubscriberIdDs", new Object[]{position});
            }
        } catch (Exception e1) {
            DXbbLog.logWarn(TAG, e1.getMessage());
            return null;
        }
        return manager.getSubscriberId();
    }
    
    @Override
    public Uri getSimContactUriBySimslot(int position)
    {
        // Slot 0 reads the primary SIM phonebook and any higher position the second one.
        return position > 0?Uri.parse("content://icc2/adn"):Uri.parse("content://icc/adn");

    }

}
