/*
 * Dual-SIM adapter for phones with a separate multi-SIM stack: the "phone_msim" ITelephonyMSim
 * binder plus android.telephony.MSimTelephonyManager and MSimSmsManager, which take a subscription
 * index on each call. The handles are fetched lazily through ServiceManagerCompat and
 * ReflecterHelper and cached in fields, and one instance of each serves both slots. detect keeps
 * the base match only when getSubscriberId(int) exists. Call control (answer, end, clearing
 * missed-call notices) goes through the binder, while state queries go reflectively through the
 * manager. Most failures are logged or printed and turned into defaults such as null, -1, false or
 * an empty string.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HisenseDualSimW extends AbsDaulSim {
    /**
     * Typed proxy for the "phone_msim" service, cached on first successful lookup and shared by
     * both slots.
     */
    private ITelephonyMSim mTelephonyMSim = null;
    /**
     * MSimTelephonyManager from its static getDefault(), kept as Object because it is only reached
     * by reflection.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * MSimSmsManager from its static getDefault(); it stays null while the lookup fails, so later
     * calls try again.
     */
    private Object mMSimSmsManager = null;


    /**
     * Answers on the given subscription through the binder. A RemoteException is printed and
     * swallowed, so the caller gets no failure signal.
     */
    @Override
    protected void answerRingingCall(int subscription) {
        try {
            getITelephonyMSim(subscription).answerRingingCall(subscription);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reports -1 without opening an MMS connection.
     */
    @Override
    public int beginMmsConnectivity(int simSlotPosition) {
        return -1;
    }

    /**
     * Clears missed-call notices for subscription 0 only. It returns false on any Throwable,
     * including when the binder lookup produced no proxy.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean res = true;
        try {
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", e});
            res = false;
        }
        return res;
    }

    /**
     * Probes getSubscriberId(int) with slot 1. Only a NoSuchMethodException rejects the model by
     * returning null; other errors are logged and the base match stands.
     */
    @Override
    public ISimInterface detect(Context context, boolean checkInterval) {
        ISimInterface result = super.detect(context, checkInterval);
        if (result != null) {
            // 不支持按卡槽查询 getSubscriberId 的机型不适用
            try {
                ReflecterHelper.invokeMethod(
                        getMSimTelephonyManager(0),
                        "getSubscriberId", new Object[]{1});

            } catch (java.lang.NoSuchMethodException e) {
                Log.w(TAG, new Object[]{"detect NoSuchMethodException e=" + e});
                result = null;
            } catch (Throwable e) {
                Log.w(TAG, new Object[]{"detect exception e=" + e});
            }
        }
        return result;
    }

    /**
     * Tags the call intent with the lowercase "subscription" extra only, and starts it in a new
     * task so a non-Activity context works. It returns false only if startActivity throws.
     */
    @Override
    public boolean directCall(Context context, String phoneNumber, int simSlotPos) {
        boolean directCall = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
                "tel", phoneNumber, null));
        intent.putExtra("subscription", simSlotPos);
        Log.d("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos});
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos, e});
            directCall = false;
        }
        return directCall;
    }

    /**
     * Returns the binder's endCall result for the subscription. It is false when a RemoteException
     * occurs.
     */
    @Override
    protected boolean endCall(int subscription) {
        boolean result = false;
        try {
            result = getITelephonyMSim(subscription).endCall(subscription);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The subscription argument is not used. It calls the no-argument getDataState on the shared
     * manager and returns -1 if that fails or the manager is missing.
     */
    @Override
    public int getDataState(int subscription) {
        int state = -1;
        try {
            Object time = getMSimTelephonyManager(0);
            state = ((Integer) ReflecterHelper.invokeMethod(time, "getDataState"));
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getDataState", e});
            state = -1;
        }

        return state;
    }

    /**
     * Passes the slot to getSubscriberId(int) and returns null when the call fails.
     */
    @Override
    public String getIMSI(int simSlot, Context ctx) {
        String subscriberId = null;
        Object time = getMSimTelephonyManager(simSlot);
        try {
            subscriberId = (String) ReflecterHelper.invokeMethod(time,
                    "getSubscriberId", new Object[]{simSlot});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlot, e});
        }
        return subscriberId;
    }

    /**
     * simSlot is ignored. A failed lookup is logged with the binder descriptor from DualSimUtils
     * and leaves the field null, so the next call retries.
     */
    @Override
    public ITelephonyMSim getITelephonyMSim(int simSlot) {
        if (mTelephonyMSim == null) {
            try {
                mTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat
                        .getService("phone_msim"));
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim path=",
                        DualSimUtils.getMSimBinderDescriptor(), e});
            }
        }
        return mTelephonyMSim;
    }

    /**
     * simSlot is ignored, because every per-slot method passes the index to this one manager.
     */
    @Override
    public Object getMSimTelephonyManager(int simSlot) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", e});
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    /**
     * Reads the global setting "multi_sim_data_call". It returns 0 when it equals the subscription
     * and -2 otherwise, or when the setting does not exist. For example, a setting of 1 with
     * subscription 1 gives 0, while subscription 0 gives -2.
     */
    @Override
    public int getMmsType(int subscription) {
        try {
            if (Settings.System.getInt(DualSimUtils.APPLICATION_CONTEXT.getContentResolver(),
                    "multi_sim_data_call") == subscription) {
                return 0;
            }
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return -2;
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        Object time = getMSimTelephonyManager(simSlotPos);
        try {
            state = (Integer) ReflecterHelper.invokeMethod(time, "getCallState",
                    new Object[]{simSlotPos});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, e});
        }
        return state;
    }

    /**
     * Extra key that this model uses to carry the slot on pushed intents.
     */
    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    /**
     * Any positive slot selects the second card's list (adn_sub2); 0 or a negative slot selects
     * adn.
     */
    @Override
    public Uri getSimContactUriBySimslot(int simSlotPostion) {
        return simSlotPostion > 0 ?
                Uri.parse("content://iccmsim/adn_sub2")
                : Uri.parse("content://iccmsim/adn");
    }

    /**
     * Calls getLine1Number(int) reflectively. It returns "" when the call throws, but a null
     * returned by the method itself passes through unchanged.
     */
    @Override
    public String getSimPhoneNumber(int simSlotPosition) {
        String phoneNumber = "";
        Object tm = getMSimTelephonyManager(simSlotPosition);
        try {
            phoneNumber = (String) ReflecterHelper.invokeMethod(tm,
                    "getLine1Number", new Object[]{simSlotPosition});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getSimPhoneNumber", e});
            phoneNumber = "";
        }
        return phoneNumber;
    }

    /**
     * A positive "subscription" extra means slot 1; a missing extra defaults to 0 and gives slot
     * 0.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        return intent.getIntExtra("subscription", 0) > 0 ?
                1 : 0;
    }

    /**
     * Returns the raw "subscription" extra as text, or "0" when it is absent.
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    public Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimSmsManager",
                        "getDefault", null, null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", e});
            }
        }
        return mMSimSmsManager;
    }

    /**
     * Slot 0 uses tag "0" and slot 1 uses "1" for calls, SMS and MMS. The slot is read from
     * "subtype" in the call log and "sub_id" in messages.
     */
    @Override
    protected void init() {
        this.mCallLogExtraField = "subtype"; //历史通话记录
        this.mMsgExtraField = "sub_id"; //短信额外信息
        this.mMmsExtraField = "sub_id"; //彩信额外信息
        this.mMsgNetwork1 = "0"; //短信发送网络
        this.mMMsNetwork1 = "0"; //彩信发送网络
        this.mCallNetwork1 = "0"; //通话网络
        this.mMsgNetwork2 = "1"; //短信发送网络
        this.mMMsNetwork2 = "1"; //彩信发送网络
        this.mCallNetwork2 = "1"; //通话网络
    }

    /**
     * Calls isRadioOn(int) directly on the typed binder. It returns false when the proxy is null
     * or the call throws.
     */
    @Override
    public boolean isServiceAvaliable(int simPosition) {
        boolean isServiceAvaliable = false;
        ITelephonyMSim itelephonyMSim = getITelephonyMSim(simPosition);
        if (itelephonyMSim != null) {
            try {
                isServiceAvaliable = itelephonyMSim.isRadioOn(simPosition);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "isSimStateIsReady:simSlotPos", simPosition, e});
            }
        }

        return isServiceAvaliable;
    }

    /**
     * True only for SIM_STATE_READY from the reflective getSimState(int). Exceptions are printed
     * and give false.
     */
    @Override
    public boolean isSimStateIsReady(int simPosition) {
        boolean isReady = false;
        try {
            int iSimState = (Integer) ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(simPosition), "getSimState",
                    new Object[]{simPosition});
            isReady = iSimState == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isReady;
    }

    /**
     * Registers the same listener for both slots. Its private mSubscription field is set to 0,
     * then 1, just before each listen call, so the field holds 1 once both steps succeed. The two
     * try blocks are independent, so a failure for slot 0 does not stop registration for slot 1.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
                    new Object[]{listener, events});
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen",
                    new Object[]{listener, events});

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns -1 without sending.
     */
    @Override
    public int sendMultipartTextMessage(int what, String simCardType, String destinationAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {

        return -1;
    }

    /**
     * Fixed id for this adapter, distinct from 15 and 17 used by the siblings.
     */
    @Override
    public int getDetectorId() {
        return 16;
    }

}
