/*
 * Implements the dual-SIM interface of AbsDaulSim for a platform whose multi-SIM phone binder and
 * multi-SIM telephony manager take the slot index as an explicit argument. The binder, the
 * telephony manager and the SMS manager are each looked up on first use and cached in a field.
 * Every later call reuses the cached instance, and a failed lookup leaves the field null so it is
 * tried again next time. Most queries go through ReflecterHelper, swallow exceptions and return a
 * default value. detect() keeps this model only if the manager has a getSubscriberId(int) method.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class CoolPadDualSimV1 extends AbsDaulSim {
    /**
     * Binder proxy for the phone_msim service, filled by getITelephonyMSim and null until a lookup
     * succeeds.
     */
    private ITelephonyMSim mTelephonyMSim = null;
    /**
     * Result of MSimTelephonyManager.getDefault(), held as Object because the class is reached
     * only by reflection.
     */
    private Object mMSimTelephonyManager = null;
    private Object mMSimSmsManager = null;

    @Override
    protected void answerRingingCall(int simSlotPos) {

        try {
            // A null proxy raises NullPointerException here, which is swallowed, so the call then
            // does nothing.
            this.getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
        } catch (Exception e1) {
        }

    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        // MMS connectivity is not started; 0 is returned for every slot.
        return 0;
    }

    /**
     * 取消未接电话信息
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = true;
        final int simSlotPos = 0;
        try {
            int newsimSlotPos = simSlotPos;
            // Clears slot 0 and then slot 1 inside one try block. A failure on slot 0 therefore
            // skips slot 1 and makes the result false.
            this.getITelephonyMSim(simSlotPos).cancelMissedCallsNotification(newsimSlotPos);

            newsimSlotPos = simSlotPos + 1;
            this.getITelephonyMSim(simSlotPos).cancelMissedCallsNotification(newsimSlotPos);
        } catch (Exception e) {
            result = false;
        }

        return result;
    }

    @Override
    public ISimInterface detect(Context context, boolean usedDefault) {
        ISimInterface api = super.detect(context, usedDefault);

        if (api != null) {
            Object manager = this.getMSimTelephonyManager(0);

            try {
                // This is a probe call. Only NoSuchMethodException rejects the model; any other
                // exception keeps the api found by the base class.
                ReflecterHelper.invokeMethod(manager, "getSubscriberId", new Object[] { 0 });
            } catch (NoSuchMethodException e) {
                api = null;
            } catch (Exception e) {
            }
        }

        return api;
    }

    @Override
    public boolean directCall(Context context, String number, int simSlot) {
        boolean result = false;

        // The slot goes in the subscription extra. FLAG_ACTIVITY_NEW_TASK is required because the
        // context may not be an Activity.
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));

        intent.putExtra("subscription", simSlot);
        intent.putExtra("Bluetooth", "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            // Any Throwable, for example a SecurityException when call permission is missing,
            // leaves the result false.
            context.startActivity(intent);
            result = true;
        } catch (Throwable e) {
        }
        return result;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        boolean result = false;

        try {
            // Returns false when the proxy is null or the remote call throws.
            result = this.getITelephonyMSim(simSlotPos).endCall(simSlotPos);
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        Object manager = this.getMSimTelephonyManager(simSlotPos);
        String result = null;

        try {
            // Returns null on any failure, while getSimPhoneNumber returns an empty string on
            // failure.
            result = (String) ReflecterHelper.invokeMethod(manager, "getSubscriberId",
                    new Object[] { simSlotPos });
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {

        // The slot argument is ignored because one proxy serves both slots.
        if (this.mTelephonyMSim == null) {

            try {
                this.mTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat
                        .getService("phone_msim"));
            } catch (Exception e1) {
            }
        }

        return this.mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (this.mMSimTelephonyManager == null) {

            try {
                this.mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (final Exception e) {
            }
        }

        return this.mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {

        Object manager = this.getMSimTelephonyManager(simSlotPos);

        // Defaults to idle, so a failed reflective call reports that no call is in progress.
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            state = (Integer) ReflecterHelper.invokeMethod(manager, "getCallState",
                    new Object[] { simSlotPos });
        } catch (Exception e) {
        }
        return state;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri uri = null;

        // Slot 0 and any negative slot map to the first SIM's ADN table; every positive slot maps
        // to the second SIM's table.
        if (simSlotPos <= 0) {
            uri = Uri.parse("content://icc/adn");
        } else {
            uri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return uri;
    }

    /**
     * 获取号码
     */
    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        Object manager = this.getMSimTelephonyManager(simSlotPos);

        String result = "";
        try {
            result = (String) ReflecterHelper.invokeMethod(manager, "getLine1Number",
                    new Object[] { simSlotPos });
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 取通知的SIM的位置，也就是第几个(第一个，第二个)
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {

        // Normalises the subscription extra to 0 or 1. For example, 2 becomes 1, and a missing
        // extra becomes 0.
        return (intent.getIntExtra("subscription", 0) > 0) ? 1 : 0;
    }

    /**
     * 取短信插入的SIM位置是第几个卡，推送是获取的是索引，也就是SIM的位置是第几个SIM卡
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Returns the raw extra as text without clamping, so subscription 1 gives "1" and 2 gives
        // "2".
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (this.mMSimSmsManager == null) {
            try {
                this.mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Exception e) {
            }
        }

        return this.mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Records use the sub_id column with zero-based values, so slot 0 is stored as "0" and
        // slot 1 as "1".
        this.mMsgExtraField = "sub_id";
        this.mMmsExtraField = "sub_id";
        this.mCallLogExtraField = "sub_id";

        this.mMsgNetwork1 = "0";
        this.mMMsNetwork1 = "0";
        this.mCallNetwork1 = "0";

        this.mMsgNetwork2 = "1";
        this.mMMsNetwork2 = "1";
        this.mCallNetwork2 = "1";
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean result = false;

        ITelephonyMSim iTmn = this.getITelephonyMSim(simSlotPos);
        if (iTmn != null) {
            try {
                // The service counts as available when the radio of that slot is on; a null proxy
                // or a failure gives false.
                result = iTmn.isRadioOn(simSlotPos);
            } catch (Exception e) {
            }
        }

        return result;
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        try {
            Object manager = this.getMSimTelephonyManager(simSlotPos);
            if (manager != null) {
                Object obj = ReflecterHelper.invokeMethod(manager, "getSimState",
                        new Object[] { simSlotPos });
                // A null result fails on unboxing, is caught, and gives false.
                int result = ((Integer) obj).intValue();
                return (result == TelephonyManager.SIM_STATE_READY);
            }
        } catch (Exception e) {
        }

        return false;
    }

    @Override
    public String getOperator(int slot) {
        Object manager = this.getMSimTelephonyManager(slot);

        String result;
        try {
            result = (String) ReflecterHelper.invokeMethod(manager, "getSimOperator",
                    new Object[] { slot });
        } catch (Exception e) {
            // Falls back to the base-class lookup when the reflective call fails.
            result = super.getOperator(slot);
        }

        return result;

    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {

            int newsimSlotPos = 0;
            // Registers the same listener twice. Its mSubscription field is set to 0 and it is
            // registered, then the field is set to 1 and it is registered again. Both
            // registrations use the one shared manager, and the listener ends with mSubscription
            // set to 1. A failure during the slot 0 step skips slot 1.
            ReflecterHelper.setProperty(listener, "mSubscription", newsimSlotPos);
            ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events });

            newsimSlotPos = 1;
            ReflecterHelper.setProperty(listener, "mSubscription", newsimSlotPos);
            ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events });
        } catch (Throwable e) {
        }
    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos, String destinationAddress,
            String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // Multipart sending is not done here; -4 is returned for every call.
        return -4;
    }

    @Override
    public int getDetectorId() {
        // Constant id for this model; the other model class in this package returns 13.
        return 12;
    }

}
