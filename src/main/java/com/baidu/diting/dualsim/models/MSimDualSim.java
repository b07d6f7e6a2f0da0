/*
 * Implements the shared dual-SIM base for a multi-SIM telephony stack. Call control and radio
 * checks go through an ITelephonyMSim proxy that is looked up from the "phone_msim" service on
 * every request. Subscriber, operator, number, call-state and SIM-state queries go reflectively
 * through a cached MSimTelephonyManager singleton, with the slot index passed as the subscription.
 * Most failures are swallowed without logging and mapped to false, null, "" or the idle state.
 * init chooses the call-log tagging values by probing the existing call log.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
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

public class MSimDualSim extends AbsDaulSim {

    /**
     * Lazily filled by getMSimTelephonyManager and reused for both slots.
     */
    private Object mMSimTelephonyManager = null;
    private Object mMSimSmsManager = null;

    public MSimDualSim() {
    }

    @Override
    protected void answerRingingCall(int sub) {
        try {
            // A null proxy throws inside the try, so the request is silently dropped.
            getITelephonyMSim(sub).answerRingingCall(sub);
        } catch (Exception ex) {
        }
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        return 0;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = false;
        try {
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            // The proxy argument is ignored, so the proxy fetched for 0 also clears subscription
            // 1; if the first call throws, the second is skipped and the result is false.
            getITelephonyMSim(0).cancelMissedCallsNotification(1);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public int sendMultipartTextMessage(int simSlot, String destinationAddress, String scAddress, ArrayList parts,
                                        ArrayList sentIntents, ArrayList deliveryIntents) {
        // No sending is attempted; the fixed -4 is returned for every input.
        return -4;
    }

    @Override
    public ISimInterface detect(Context context, boolean dualsim) {
        ISimInterface simInterface = super.detect(context, dualsim);
        if (simInterface != null) {
            Object simManager = getMSimTelephonyManager(0);
            try {
                // A NoSuchMethodException rejects this detector, while any other failure keeps the
                // base result without logging.
                ReflecterHelper.invokeMethod(simManager, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException ex) {
                simInterface = null;
            } catch (Throwable e) {
            }
        }
        return simInterface;
    }

    @Override
    public int getDetectorId() {
        return 34;
    }

    @Override
    public boolean directCall(Context context, String phoneNo, int simSlot) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNo, null));
        // Only the "subscription" extra carries the slot to the dialer.
        intent.putExtra("subscription", simSlot);
        intent.putExtra("Bluetooth", "true");
        // Required when the context is not an Activity; without it startActivity throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    protected boolean endCall(int simIndex) {
        boolean result = false;
        try {
            result = getITelephonyMSim(simIndex).endCall(simIndex);
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String result = null;
        Object simManager = getMSimTelephonyManager(simSlotPos);

        try {
            result = (String) ReflecterHelper.invokeMethod(simManager, "getSubscriberId",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public String getOperator(int simSlotPos) {
        Object simManager = getMSimTelephonyManager(simSlotPos);
        String result = null;
        try {
            result = (String) ReflecterHelper.invokeMethod(simManager, "getSimOperator",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Exception ex) {
            result = super.getOperator(simSlotPos);
        }
        return result;
    }

    /**
     * Nothing is cached, so each request performs a fresh service lookup; null is returned when
     * the lookup fails.
     */
    @Override
    protected ITelephonyMSim getITelephonyMSim(int unused) {
        ITelephonyMSim telephonyMSim = null;
        try {
            IBinder b = ServiceManagerCompat.getService("phone_msim");
            telephonyMSim = ITelephonyMSim.Stub.asInterface(b);
        } catch (Exception ex) {

        }
        return telephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int unused) {
        // Created once through the static getDefault; a failure leaves the field null so the next
        // request retries.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            } catch (Exception e) {
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simIndex) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        Object simManager = getMSimTelephonyManager(simSlotPos);
        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            // Unboxing a null return throws and is caught, so the result stays idle.
            result = (Integer) ReflecterHelper.invokeMethod(simManager, "getCallState",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri contactUri = null;
        // Slot 0 and any negative value map to "adn_sub1", and any positive slot maps to
        // "adn_sub2".
        if (simSlotPos <= 0) {
            contactUri = Uri.parse("content://iccmsim/adn_sub1");
        } else {
            contactUri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return contactUri;
    }

    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        Object simManager = getMSimTelephonyManager(simSlotPos);
        // The empty string is returned only on failure; a successful null return is passed
        // through.
        String number = "";
        try {
            number = (String) ReflecterHelper.invokeMethod(simManager, "getLine1Number",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getSimPhoneNumber", e});

        }
        return number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // The raw extra is returned unclamped, so a missing extra gives -1 and values above 1 pass
        // through.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Zero-based label, unlike a one-based scheme: subscription 1 gives "1", and a missing
        // extra gives "0".
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager",
                        "getDefault", null, null);
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", simSlotPos, ex});
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Calls are tagged in the "subscription" column, while messages and MMS use "sub_id".
        mCallLogExtraField = "subscription";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";

        // 一般使用0,1建通话记录，有的用1,2建通话记录
        if (!DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT,  CallLog.Calls.CONTENT_URI, mCallLogExtraField, "0", "0")) {
            if (DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, mCallLogExtraField, "2", "2")) {
                mCallNetwork1 = "1";
                mCallNetwork2 = "2";
            }
        }
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean ret = false;
        ITelephonyMSim telephonyMSim = getITelephonyMSim(simSlotPos);
        if (telephonyMSim != null) {
            try {
                // Availability means the radio is on for that subscription; otherwise false is
                // returned.
                ret = telephonyMSim.isRadioOn(simSlotPos);
            }catch (Throwable ex){
                Log.w("log", new Object[]{ex});
            }
        }
        return ret;
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        boolean result = false;
        Object simManager = getMSimTelephonyManager(simSlotPos);
        if (simManager != null) {
            try {
                // A null return fails unboxing inside the try and therefore also gives false.
                int state = (Integer) ReflecterHelper.invokeMethod(simManager, "getSimState",
                        new Object[]{Integer.valueOf(simSlotPos)});
                // Any other state or a failure yields false.
                result = state == TelephonyManager.SIM_STATE_READY;
            } catch (Exception ex) {
            }
        }
        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // The listener's mSubscription field is set to 0 and registered, then set to 1 and
            // registered again. An exception in the first registration skips the second, and
            // afterwards the field holds 1.
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
                    new Object[]{listener, Integer.valueOf(events)});

            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
                    new Object[]{listener, Integer.valueOf(events)});

        } catch (Exception ex) {
        }
    }

}
