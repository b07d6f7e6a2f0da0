/*
 * Implements dual-SIM access for devices that address each slot by a zero-based index. Telephony
 * binders are looked up as "phone0"/"phone1", and per-slot TelephonyManager and SmsManager objects
 * come from a reflective static getDefault(int) call. Call intents carry the slot in the
 * "phone_id" and "subscription" extras. Most operations first resolve the slot's ITelephony or
 * TelephonyManager through getITelephonyMSim or getMSimTelephonyManager, then call into it, often
 * by reflection to reach hidden methods. Failures are caught and turned into a fallback such as
 * null, false, CALL_STATE_IDLE or the inherited result.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

/**
 * 依据方式一 来检测双卡
 * 
 */
public class CommonDualSimW1 extends AbsDaulSim {

    /**
     * Answers the ringing call on the given slot by invoking the hidden answerRingingCall on that
     * slot's ITelephony; any failure is only logged as a warning, so the caller gets no signal
     * that the call was not answered.
     */
    @Override
    protected void answerRingingCall(int simPos) {
        ITelephony mITelephony = null;

        try {
            mITelephony = getITelephonyMSim(simPos);
            ReflecterHelper.invokeMethod(mITelephony, "answerRingingCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Starts an ACTION_CALL for the number with the slot index written under both "subscription"
     * and "phone_id", plus a SIM-selected flag; returns false only when startActivity throws.
     */
    @Override
    public boolean directCall(Context context, String phoneNumber, int simPos) {

        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                phoneNumber, null));
        try {
            intent.putExtra("subscription", simPos);
            intent.putExtra("phone_id", simPos);
            intent.putExtra("Bluetooth", "true");
            intent.putExtra("com.android.phone.extra.SIM_SELECTED", true);
            // NEW_TASK is required by Android when starting an activity from a context that is not
            // an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Hangs up on the given slot via reflection on ITelephony.endCall; a null interface, a failed
     * invocation or a null result all end in the catch and yield false.
     */
    @Override
    protected boolean endCall(int simPos) {
        try {
            ITelephony mITelephony = getITelephonyMSim(simPos);
            return (Boolean) ReflecterHelper.invokeMethod(mITelephony, "endCall");
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Reads the subscriber ID from the slot's TelephonyManager; if that manager could not be
     * obtained, the resulting NullPointerException is swallowed and null is returned.
     */
    @Override
    public String getIMSI(int simPosition, Context mContext) {
        String IMSIString = null;
        try {
            IMSIString = getMSimTelephonyManager(simPosition)
                    .getSubscriberId();
        } catch (Exception e) {

        }
        return IMSIString;
    }

    /**
     * Any positive slot maps to the "phone1" binder service and zero or negative slots to
     * "phone0", e.g. slot 1 → "phone1", slot -1 → "phone0".
     */
    @Override
    protected ITelephony getITelephonyMSim(int simPos) {
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService((simPos > 0 ?
                "phone1" :
                    "phone0").toString()));
    }

    /**
     * Calls the static TelephonyManager.getDefault(int) by reflection; on platforms without that
     * overload every Throwable is swallowed and null is returned, so callers must expect null.
     */
    @Override
    protected TelephonyManager getMSimTelephonyManager(int simPos) {
        TelephonyManager manager = null;
        try {
            manager = (TelephonyManager) ReflecterHelper
                    .invokeStaticMethod("android.telephony.TelephonyManager", "getDefault",
                            new Object[]{simPos});
        } catch (Throwable e) {
        }
        return manager;
    }

    /**
     * Asks the slot's manager for getSimOperator(int) by reflection and, on any exception
     * (including a null manager), falls back to the inherited implementation.
     */
    @Override
    public String getOperator(int simPos) {
        String operator = null;
        Object telephonyManager = getMSimTelephonyManager(simPos);
        try {
            operator = (String) ReflecterHelper.invokeMethod(telephonyManager,
                    "getSimOperator", new Object[]{simPos});
        } catch (Exception e) {
            operator = super.getOperator(simPos);
        }

        return operator;
    }

    /**
     * Prefers the hidden PhoneFactory.getFeature("enableMMS", slot); if that call fails, one
     * specific manufacturer and model pair gets "enableMMS1" for a non-zero slot, and every other
     * case falls back to plain "enableMMS".
     */
    @Override
    public String getMmsNetworkFeature(int simPosOfMms) {
        String feature = "enableMMS";
        try {
            feature = (String) ReflecterHelper.invokeStaticMethod(
                    "com.android.internal.telephony.PhoneFactory",
                    "getFeature", new Object[]{"enableMMS", simPosOfMms});
        } catch (Exception e) {
            String model = DualSimUtils.getModel();
            String manufaturer = DualSimUtils.getManufaturer();
            // Both strings are lowercased before the substring tests so the match ignores case; a
            // null model or manufacturer skips the special case entirely.
            if (null != model && null != manufaturer) {
                model = model.toLowerCase();
                manufaturer = manufaturer.toLowerCase();
                if (manufaturer.indexOf("lenovo") > -1 && model.indexOf("a376") > -1) {
                    if (simPosOfMms > 0) {
                        return "enableMMS1";
                    }

                }
            }
            feature = "enableMMS";
        }
        return feature;
    }

    /**
     * Uses the hidden ConnectivityManager.getMmsTypeByPhoneId when it exists, otherwise the
     * inherited mapping for the slot.
     */
    @Override
    public int getMmsType(int simPosOfMms) {
        int type;
        try {
            type = (Integer) ReflecterHelper.invokeStaticMethod(
                    "android.net.ConnectivityManager",
                    "getMmsTypeByPhoneId", new Object[]{simPosOfMms});
        } catch (Exception e) {
            type = super.getMmsType(simPosOfMms);
        }
        return type;
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        try {
            // Returns CALL_STATE_IDLE when the manager is null or the call fails.
            int currentState = TelephonyManager.CALL_STATE_IDLE;
            TelephonyManager manager = getMSimTelephonyManager(simPos);
            currentState = manager.getCallState();
            return currentState;
        } catch (Exception e) {
        }
        return TelephonyManager.CALL_STATE_IDLE;

    }

    /**
     * Names the extra that carries the slot index; it is the same "phone_id" key written by
     * directCall and read by getSimPosByInComingIntent.
     */
    @Override
    public String getPushReceiverFromString() {
        return "phone_id";
    }

    @Override
    public Uri getSimContactUriBySimslot(int currentSim) {
        return (currentSim <= 0 ? Uri.parse("content://icc/adn") : Uri
                .parse("content://icc2/adn"));
    }

    /**
     * Returns null instead of throwing when no per-slot manager could be obtained.
     */
    @Override
    public String getSimPhoneNumber(int simPos) {
        TelephonyManager manager = getMSimTelephonyManager(simPos);
        return manager != null ? manager.getLine1Number() : null;
    }

    /**
     * A missing "phone_id" extra yields -1 directly; otherwise the index is turned into a string,
     * e.g. 1 → "1", and passed to the inherited getSimPosByCallAddedFiledValue for translation to
     * a slot position.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int realSimPos = intent.getIntExtra("phone_id", -1);
        if (realSimPos >= 0) {
            return getSimPosByCallAddedFiledValue(String.valueOf(realSimPos));
        } else {
            return -1;
        }
    }

    /**
     * A missing "phone_id" defaults to "0", the value init assigns to the first slot's message
     * network.
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        return String.valueOf(intent.getIntExtra("phone_id", 0));
    }

    /**
     * Gets a slot-bound SmsManager through the static getDefault(int) overload by reflection; null
     * when the overload is absent or the call fails.
     */
    @Override
    protected SmsManager getmMSimSmsManager(int simPos) {
        SmsManager sms = null;
        try {
            // 分别获取两张sim的SmsManager
            sms = (SmsManager) ReflecterHelper.invokeStaticMethod(
                    "android.telephony.SmsManager", "getDefault", new Object[]{simPos});
        } catch (Exception e) {
        }
        return sms;
    }

    /**
     * Values here are zero-based ("0" and "1"), unlike CommonDualSimW2, which uses "1" and "2"
     * with different extra names.
     */
    @Override
    protected void init() {
        mCallLogExtraField = "phoneid";
        mMsgExtraField = "phone_id";
        mMmsExtraField = "phone_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork1 = "0";
        mCallNetwork2 = "1";
    }

    /**
     * Reports whether the slot's radio is on via the hidden isRadioOn; a null binder or any
     * reflection error counts as unavailable.
     */
    @Override
    public boolean isServiceAvaliable(int simPos) {
        try {
            ITelephony iTelephony = getITelephonyMSim(simPos);
            if (iTelephony != null) {
                return (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
            }
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean isSimStateIsReady(int simPos) {
        TelephonyManager manager = getMSimTelephonyManager(simPos);
        return manager.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * Registers the same listener on the slot 0 and slot 1 managers in turn; if the first
     * registration throws (for example on a null manager), the catch also skips the second slot.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener,
            int events) {
        try {
            TelephonyManager simSlot = getMSimTelephonyManager(0);
            simSlot.listen(listener, events);
            simSlot = getMSimTelephonyManager(1);
            simSlot.listen(listener, events);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the fixed code -4 without sending anything.
     */
    @Override
    public int sendMultipartTextMessage(int simSlotToSend, String destinationAddress,
            String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    /**
     * Fixed identifier for this detector; CommonDualSimW2 returns 8 and CoolPadDetector 9.
     */
    @Override
    public int getDetectorId() {
        return 7;
    }

}
