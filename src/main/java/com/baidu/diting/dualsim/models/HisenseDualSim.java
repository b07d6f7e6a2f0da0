/*
 * Adapts the dual-SIM abstraction of AbsDaulSim to phones where one system TelephonyManager and
 * the single "phone" ITelephony service take the slot index as an extra argument, reached through
 * ReflecterHelper. detect keeps the base match only if a slot-indexed getSubscriberId exists.
 * After that, the per-slot queries (IMSI, call state, SIM state, USIM check, radio state) all go
 * through the same cached handles and pass the slot number on each call. Handles are looked up
 * lazily and kept in fields, so later calls reuse them. Most failures are logged and reduced to
 * neutral results such as null, idle or false instead of being thrown.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HisenseDualSim extends AbsDaulSim {
    /**
     * Binder proxy for the "phone" service, created on first use and shared by both slots.
     */
    private ITelephony mTelephonyMSim = null;
    /**
     * System TelephonyManager shared by both slots; the slot is passed to each reflective call
     * instead of picking a per-slot instance.
     */
    private TelephonyManager mMSimTelephonyManager = null;
    /**
     * Result of the reflective MSimSmsManager.getDefault(); it stays null while that lookup fails,
     * so the next call tries again.
     */
    private Object mMSimSmsManager = null;

    /**
     * Confirms the base detection by calling getSubscriberId(int) with slot 1 on the shared
     * manager and ignoring the value, because only the method's presence matters. A
     * NoSuchMethodException returns null and rejects this model. Any other failure thrown by the
     * call is only logged, and the match is kept.
     */
    @Override
    public ISimInterface detect(Context ctx, boolean checkInterval) {
        ISimInterface result = super.detect(ctx, checkInterval);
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
     * Starts ACTION_CALL for a tel: URI and puts the slot under both "Subscription" and
     * "subscription" extras. FLAG_ACTIVITY_NEW_TASK lets a non-Activity context launch it. A
     * return of true only means startActivity did not throw, for example with
     * ActivityNotFoundException or SecurityException. It does not mean the call connected.
     */
    @Override
    public boolean directCall(Context context, String phoneNumber, int simSlotPos) {
        boolean directCall = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts(
                "tel", phoneNumber, null));
        intent.putExtra("Subscription", simSlotPos);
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
     * Passes the slot to getSubscriberId(int) on the shared manager and returns null if the
     * manager is missing or the call throws.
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
     * simSlot is ignored, and the same proxy is returned for both slots.
     */
    @Override
    public ITelephony getITelephonyMSim(int simSlot) {
        if (mTelephonyMSim == null) {
            mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat
                    .getService("phone"));
        }
        return mTelephonyMSim;
    }

    /**
     * simSlot is ignored. DualSimUtils.APPLICATION_CONTEXT must be set before the first call. If
     * getSystemService throws, the field stays null and the next call tries again.
     */
    @Override
    public TelephonyManager getMSimTelephonyManager(int simSlot) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = (TelephonyManager)
                        DualSimUtils.APPLICATION_CONTEXT
                                .getSystemService(Context.TELEPHONY_SERVICE);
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
     * Falls back to CALL_STATE_IDLE when getCallState(int) cannot be invoked. A failed lookup is
     * therefore indistinguishable from an idle line.
     */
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
     * Names the intent extra, "sub_id", that this model uses for push or message slot data.
     */
    @Override
    public String getPushReceiverFromString() {
        return "sub_id";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPostion) {
        Uri uri = null;
        Object tm = getMSimTelephonyManager(simSlotPostion);

        StringBuilder sb = new StringBuilder();
        sb.append("content://icc/");

        if (tm != null) {
            boolean isUSim = false;
            try {
                isUSim = (Boolean) ReflecterHelper.invokeMethod(tm,
                        "isUsimCard", new Object[]{simSlotPostion});
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (isUSim) {//判断是否是USim
                sb.append("adn_usim");
            } else {
                sb.append("adn_sim");
            }
        } else {
            sb.append("adn_sim");
        }

        sb.append("?sub=");
        uri = Uri.parse(sb.toString() + simSlotPostion);

        return uri;
    }

    /**
     * Any positive "Subscription" extra maps to slot 1; zero, a negative value or a missing extra
     * maps to slot 0.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        return intent.getIntExtra("Subscription", 0) > 0
                ? 1 : 0;
    }

    /**
     * Returns the larger of the "sub_id" and "subscription" extras as a string. For example,
     * sub_id 0 and subscription 1 give "1", and both missing give "0".
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        int subId = intent.getIntExtra("sub_id", 0);
        int subscription = intent.getIntExtra("subscription", 0);
        return String.valueOf(subscription > subId ? subscription : subId);
    }

    /**
     * simSlotPos is ignored; one MSimSmsManager instance from the static getDefault() is cached
     * for both slots.
     */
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
     * Slot 0 is tagged "0" and slot 1 "1" for calls, SMS and MMS. The call log reads the slot from
     * column "subtype", and messages read it from "sub_id".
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
     * Calls isRadioOnOnSubscription(int) reflectively on the shared proxy. The result is false
     * when the proxy is null or the call throws.
     */
    @Override
    public boolean isServiceAvaliable(int simPosition) {
        boolean isServiceAvaliable = false;
        ITelephony itelephonyMSim = getITelephonyMSim(simPosition);
        if (itelephonyMSim != null) {
            try {
                isServiceAvaliable = (Boolean) ReflecterHelper
                        .invokeMethod(itelephonyMSim, "isRadioOnOnSubscription",
                                new Object[]{simPosition});
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simPosition, e});
            }
        }

        return isServiceAvaliable;
    }

    /**
     * Only SIM_STATE_READY counts as ready. Other states and any Exception from the reflective
     * getSimState(int) give false.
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
     * Sends nothing. It resolves simCardType to a slot index. simCardType must not be null,
     * because equals is called on it.
     */
    @Override
    public int sendMultipartTextMessage(int what, String simCardType, String destinationAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        int i = 1;

        // Without slot reversal, "0" maps to 0 and "1" maps to 1. With isCallSlotRevert() true,
        // the two are swapped, so "0" gives 1.
        if (!isCallSlotRevert()) {
            if (simCardType.equals(mCallNetwork1)) {
                // Sim Slot 0
                return 0;
            } else if (simCardType.equals(mCallNetwork2)) {
                // Sim Slot 1
                return i;
            }
        }else{
            if (simCardType.equals(mCallNetwork1)) {
                return i;
            } else if (simCardType.equals(mCallNetwork2)) {
                return 0;
            }
        }

        // Other values come from the call-log id table, with negative slots clamped to 0. For
        // example, a mapped value of -1 returns 0.
        if (mCallLogSimIdToSlot != null) {
            Integer slot = (Integer) mCallLogSimIdToSlot.get(simCardType);
            if (slot != null) {
                return slot < 0 ? 0 : slot;
            }
        }
        // Used when simCardType matches neither network tag nor any table entry.
        return getDefaultSimPos();
    }

    @Override
    public int getDetectorId() {
        // Fixed id for this adapter, distinct from the 16 and 17 returned by the sibling adapters.
        return 15;
    }

}
