/*
 * Adapts dual-SIM operations to a telephony stack whose per-slot methods take the slot index as an
 * argument, reaching them by reflection on the "phone" service binder and the system telephony
 * manager. One cached binder, one cached telephony manager and one cached SmsManager serve both
 * slots, so slot selection happens only through the index passed to each call. detect narrows the
 * base class's detection by probing for a per-slot getSubscriberId. Failures are logged or printed
 * and turned into defaults such as null, false, "", idle or -1 rather than thrown.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class LenovoDualSim3 extends AbsDaulSim {
    /**
     * Fetched lazily and reused for every slot; the slot parameter of getITelephonyMSim does not
     * affect which binder is returned.
     */
    private ITelephony mTelephonyMSim;

    /**
     * Holds the application's telephony system service after the first successful lookup; every
     * slot query goes through this same object.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * Set to the default SmsManager on first request and returned for either slot.
     */
    private Object mMSimSmsManager = null;

    /**
     * Calls answerRingingCallOnSubscription with the slot as its only argument; a missing method
     * or a failing call only prints a stack trace.
     */
    @Override
    protected void answerRingingCall(final int simSlotPos) {
        ITelephony telephony = getITelephonyMSim(simSlotPos);
        Object[] parameters = new Object[] { simSlotPos };
        try {
            ReflecterHelper.invokeMethod(telephony, "answerRingingCallOnSubscription", parameters);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * MMS connectivity is not supported here, so callers always get -1.
     */
    @Override
    public int beginMmsConnectivity(final int simSlotPos) {
        return -1;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = true;
        // Both slots are cleared inside one try, so if the slot 0 call throws, slot 1 is skipped
        // and false is returned.
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotificationOnSubscription", new Object[] { 0 });
            ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotificationOnSubscription", new Object[] { 1 });
        } catch (final Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "cancelMissedCallsNotification", thr });
            result = false;
        }
        return result;
    }

    @Override
    public ISimInterface detect(final Context ctx, final boolean requireRegister) {
        // The probe runs only after the base detection succeeds.
        ISimInterface isi = super.detect(ctx, requireRegister);
        if (isi != null) {
            Object tm = getMSimTelephonyManager(0);
            try {
                ReflecterHelper.invokeMethod(tm, "getSubscriberId", new Object[] { 0 });
            } catch (NoSuchMethodException e1) {
                // no per-slot getSubscriberId: this model does not apply
                Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", 0, e1 });
                isi = null;
            } catch (Throwable t) {
                // Any other failure of the probe is logged but keeps the base result, so only a
                // missing method rejects this model.
                Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", 0, t });
            }
        }
        return isi;
    }

    @Override
    public boolean directCall(final Context ctx, final String number, final int simSlotPos) {
        boolean success = true;
        // Builds a tel: URI from the number and passes the slot in the "Subscription" extra;
        // FLAG_ACTIVITY_NEW_TASK lets the call start from a non-activity context. Returns false
        // only when startActivity throws.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("Subscription", simSlotPos);
        intent.putExtra("Bluetooth", "true");
        Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos", simSlotPos });
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ctx.startActivity(intent);
        } catch (Throwable thr) {
            success = false;
            Log.w("DaulSim", new Object[] { TAG, "directCall:simSlotPos", simSlotPos, thr });
        }
        return success;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        ITelephony telephony = getITelephonyMSim(simSlotPos);
        Object[] parameters = new Object[] { simSlotPos };
        boolean isSuc = false;
        try {
            // A failed invocation, or a result that cannot be cast and unboxed to boolean, is
            // caught and leaves isSuc false.
            isSuc = (Boolean)ReflecterHelper.invokeMethod(telephony, "endCallOnSubscription", parameters);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return isSuc;
    }

    @Override
    public int getDetectorId() {
        return 31;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String result = null;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            // Returns null when the reflective call fails.
            result = (String) ReflecterHelper.invokeMethod(tm, "getSubscriberId", new Object[] { simSlotPos });
        } catch (final Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos", simSlotPos, thr });
        }
        return result;
    }

    @Override
    protected ITelephony getITelephonyMSim(int simSlotPos) {
        // If the service lookup yields no binder, asInterface gives null, nothing is cached and
        // the lookup repeats on the next call.
        if (mTelephonyMSim == null) {
            mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
        }
        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                // Depends on DualSimUtils.APPLICATION_CONTEXT; if the lookup throws, null is
                // returned and the lookup is retried on the next call.
                mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.TELEPHONY_SERVICE);
            } catch (final Throwable thr) {
                Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager", thr });
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getOperator(int simSlotPos) {
        String operator = null;
        Object tm = getMSimTelephonyManager(simSlotPos);
        try {
            // Only Exception triggers the fallback to the base implementation; an Error thrown by
            // the call propagates.
            operator = (String) ReflecterHelper.invokeMethod(tm, "getSimOperator", new Object[] { simSlotPos });
        } catch (Exception e1) {
            operator = super.getOperator(simSlotPos);
        }
        return operator;
    }

    @Override
    public int getPhoneState(Context ctx, int simSlotPos) {
        Object tm = getMSimTelephonyManager(simSlotPos);
        // CALL_STATE_IDLE is reported whenever the reflective call fails.
        int resultValue = TelephonyManager.CALL_STATE_IDLE;
        try {
            resultValue = (Integer) ReflecterHelper.invokeMethod(tm, "getCallState", new Object[] { simSlotPos });
        } catch(Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos", simSlotPos, thr });
        }
        return resultValue;
    }

    @Override
    public String getPushReceiverFromString() {
        return "sub_id";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlot) {
        return simSlot <= 0 ? Uri.parse("content://icc/adn")
                : Uri.parse("content://icc/adn_sub2");
    }

    @Override
    public String getSimPhoneNumber(int simSlot) {
        Object tm = getMSimTelephonyManager(simSlot);
        // The empty string, not null, is returned when the reflective call throws.
        String phoneNumber = "";
        try {
            phoneNumber = (String) ReflecterHelper.invokeMethod(tm, "getLine1Number", new Object[] { simSlot });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "getLine1Number", e });
        }
        return phoneNumber;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Returns -1 when the incoming intent has no "SUBSCRIPTION" extra.
        return intent.getIntExtra("SUBSCRIPTION", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing "sub_id" extra reads as 0, so it yields "0", the same string as slot 0.
        int simId = intent.getIntExtra("sub_id", 0);
        return String.valueOf(simId);
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                // One SmsManager instance is shared by both slots whatever simSlotPos is.
                mMSimSmsManager = SmsManager.getDefault();
            } catch (Throwable thr) {
                Log.w("DaulSim", new Object[] { TAG, "getmMSimSmsManager", thr });
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // All extra keys are "sub_id" and the network values are the slot indexes as strings; an
        // SMS intent with sub_id 1 gives "1" from getSmsSimCardTypeByIntent, equal to
        // mMsgNetwork2.
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallLogExtraField = "sub_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    @Override
    public boolean isServiceAvaliable(final int simPos) {
        boolean result = false;
        // Without a phone binder the radio is reported off without trying the reflective call.
        ITelephony iTelephony = getITelephonyMSim(simPos);
        if (iTelephony == null) {
            return false;
        }
        try {
            result = (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOnOnSubscription", new Object[] { simPos });
        } catch (Throwable thr) {
            Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos", simPos, thr });
        }
        return result;
    }
    @Override
    public boolean isSimStateIsReady(int simSlot) {
        boolean result;
        Object tm = getMSimTelephonyManager(simSlot);
        try {
            // True only when getSimState(slot) equals SIM_STATE_READY; any exception gives false.
            result = (Integer) ReflecterHelper.invokeMethod(tm, "getSimState", new Object[] { simSlot }) == TelephonyManager.SIM_STATE_READY;
        } catch(Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // The same listener is registered twice, first with its mSubscription field set to 0
            // and then with it set to 1. Each slot has its own try, so a failure on slot 0 does
            // not stop registration on slot 1.
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            Object tm = getMSimTelephonyManager(0);
            ReflecterHelper.invokeMethod(tm, "listen", new Object[]{listener, events});
        } catch(Throwable e) {
            e.printStackTrace();
        }
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            Object tm = getMSimTelephonyManager(1);
            ReflecterHelper.invokeMethod(tm,"listen", new Object[]{listener, events});
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Multipart sending is not supported here and always returns -1.
     */
    @Override
    public int sendMultipartTextMessage(int simId, String number, String text,
                                        ArrayList parts, ArrayList sentIntents,
                                        ArrayList deliveryIntents) {
        return -1;
    }

}
