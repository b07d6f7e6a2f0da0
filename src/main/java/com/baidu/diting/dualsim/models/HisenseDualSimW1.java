/*
 * Dual-SIM adapter for phones that expose one telephony stack per slot: binder services "phone0"
 * and "phone1", plus TelephonyManager and SmsManager instances from the reflective
 * getDefault(int). Each group is built lazily into a two-element array indexed by slot. Per-slot
 * queries pick an element and call the plain no-argument method on it (getSubscriberId,
 * getCallState, isRadioOn), while isUsimCard and getSimState still receive the slot as an
 * argument. Most failures are logged or printed and reduced to null, idle or false.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HisenseDualSimW1 extends AbsDaulSim {
    /**
     * Per-slot binder proxies, index 0 for "phone0" and 1 for "phone1".
     */
    private ITelephony[] mTelephonyMSim = null;
    /**
     * Per-slot managers from TelephonyManager.getDefault(0) and getDefault(1).
     */
    private TelephonyManager[] mMSimTelephonyManager = null;
    /**
     * Per-slot SMS managers from SmsManager.getDefault(0) and getDefault(1).
     */
    private SmsManager[] mMSimSmsManager = null;

    /**
     * Puts the slot under both "Subscription" and "subscription" extras and starts ACTION_CALL in
     * a new task. It returns false only when startActivity throws.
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
     * The slot selects the manager, and the no-argument getSubscriberId is called on it. The
     * result is null if that manager is null or the call fails.
     */
    @Override
    public String getIMSI(int simSlot, Context ctx) {
        String subscriberId = null;
        Object time = getMSimTelephonyManager(simSlot);
        try {
            subscriberId = (String) ReflecterHelper.invokeMethod(time,
                    "getSubscriberId");
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlot, e});
        }
        return subscriberId;
    }

    /**
     * The array is allocated before the lookups, so if the first getService throws, both entries
     * stay null and the non-null array stops any retry. simSlot must be 0 or 1, or indexing throws
     * ArrayIndexOutOfBoundsException.
     */
    @Override
    public ITelephony getITelephonyMSim(int simSlot) {
        if (mTelephonyMSim == null) {

            mTelephonyMSim = new ITelephony[2];

            try {
                mTelephonyMSim[0] = ITelephony.Stub.asInterface(ServiceManagerCompat
                        .getService("phone0"));

                mTelephonyMSim[1] = ITelephony.Stub.asInterface(ServiceManagerCompat
                        .getService("phone1"));
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim", e});
            }
        }
        return mTelephonyMSim[simSlot];
    }

    /**
     * The array is created before the two getDefault(int) calls, so a failure on slot 1 keeps slot
     * 0's manager, leaves slot 1 null, and is never retried. The length check makes slot 2 or
     * above return null instead of throwing.
     */
    @Override
    public TelephonyManager getMSimTelephonyManager(int simSlot) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                        .invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Object[]{0});

                mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
                        .invokeStaticMethod("android.telephony.TelephonyManager",
                                "getDefault", new Object[]{1});

            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", e});
            }
        }
        return mMSimTelephonyManager != null && mMSimTelephonyManager.length > simSlot ? mMSimTelephonyManager[simSlot] : null;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    /**
     * Calls the no-argument getCallState on the slot's own manager and falls back to
     * CALL_STATE_IDLE on failure.
     */
    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        Object time = getMSimTelephonyManager(simSlotPos);
        try {
            state = (Integer) ReflecterHelper.invokeMethod(time, "getCallState");
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, e});
        }
        return state;
    }

    /**
     * Extra key used for push or message slot data on this model.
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
     * Positive "subscription" extra means slot 1; zero or missing means slot 0.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        return intent.getIntExtra("subscription", 0) > 0 ?
                1 : 0;
    }

    /**
     * The larger of the "sub_id" and "subscription" extras wins. For example, sub_id 1 with no
     * subscription extra gives "1".
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        int subId = intent.getIntExtra("sub_id", 0);
        int subscription = intent.getIntExtra("subscription", 0);
        return String.valueOf(subscription > subId ? subscription : subId);
    }

    /**
     * Fills a two-element SmsManager array through getDefault(int). Because the array is allocated
     * first, a lookup that throws leaves null entries that are not retried.
     */
    @Override
    public Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = new SmsManager[2];
                mMSimSmsManager[0] = (SmsManager) ReflecterHelper.invokeStaticMethod(
                        "android.telephony.SmsManager",
                        "getDefault", new Object[]{0});

                mMSimSmsManager[1] = (SmsManager) ReflecterHelper.invokeStaticMethod(
                        "android.telephony.SmsManager",
                        "getDefault", new Object[]{1});

            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", e});
            }
        }
        return mMSimSmsManager;
    }

    /**
     * Slot 0 maps to "0" and slot 1 maps to "1" for every channel. Call-log rows carry the slot in
     * "subtype" and messages carry it in "sub_id".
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
     * Calls the no-argument isRadioOn on the slot's own binder. It returns false when that binder
     * is null or the call throws.
     */
    @Override
    public boolean isServiceAvaliable(int simPosition) {
        boolean isServiceAvaliable = false;
        ITelephony itelephonyMSim = getITelephonyMSim(simPosition);
        if (itelephonyMSim != null) {
            try {
                isServiceAvaliable = (Boolean) ReflecterHelper
                        .invokeMethod(itelephonyMSim, "isRadioOn");
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simPosition, e});
            }
        }

        return isServiceAvaliable;
    }

    /**
     * Passes the slot both by choosing the manager and as the argument to getSimState(int). Only
     * SIM_STATE_READY yields true.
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
     * Always returns -1 without sending.
     */
    @Override
    public int sendMultipartTextMessage(int what, String simCardType, String destinationAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {

        return -1;
    }

    /**
     * Fixed id for this adapter, distinct from 15 and 16 used by the siblings.
     */
    @Override
    public int getDetectorId() {
        return 17;
    }

}
