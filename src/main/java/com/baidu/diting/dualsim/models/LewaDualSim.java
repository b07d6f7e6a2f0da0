/*
 * Adapts the shared dual-SIM base to a multi-SIM telephony layer reached in two ways. Call control
 * and radio checks use a binder proxy fetched from the "phone_msim" service. Subscriber, operator,
 * number and state queries use manager singletons obtained reflectively from static getDefault
 * methods. Each handle is fetched once and cached in a field, and a failed lookup leaves the field
 * null so the next call retries. Nearly every operation passes the slot index as the subscription
 * argument and turns failures into false, null, an empty string or the idle state.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class LewaDualSim extends AbsDaulSim {
    /**
     * Cached binder proxy shared by both slots; it stays null until a lookup in getITelephonyMSim
     * succeeds.
     */
    private ITelephonyMSim mTelephonyMSim = null;
    private Object mMSimTelephonyManager = null;
    private Object mMSimSmsManager = null;

    @Override
    protected void answerRingingCall(int simIndex) {
        try {
            // When the proxy is null, the resulting NullPointerException is caught and ignored, so
            // the call silently does nothing.
            getITelephonyMSim(simIndex).answerRingingCall(simIndex);
        } catch (Exception ex) {
        }

    }

    @Override
    public int beginMmsConnectivity(int simIndex) {
        return 0;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = false;
        try {
            // Both subscriptions are cleared in order; if the first call throws, the second is
            // skipped and the method returns false.
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(1).cancelMissedCallsNotification(1);
            result = true;
        } catch (Throwable ex) {
            Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", ex});
        }

        return result;
    }

    @Override
    public int sendMultipartTextMessage(int simIndex, String destinationAddress, String scAddress,
                                        ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // No sending is attempted; the fixed -4 is returned for every input.
        return -4;
    }

    @Override
    public ISimInterface detect(Context context, boolean dualsim) {
        // The base result is kept only if the reflective manager answers getSubscriberId(0).
        ISimInterface simInterface = super.detect(context, dualsim);
        if (simInterface != null) {
            Object simManager = getMSimTelephonyManager(0);
            try {
                // A missing method rejects this detector by returning null, while any other
                // throwable is logged and the base result is kept.
                ReflecterHelper.invokeMethod(simManager, "getSubscriberId", new Object[]{Integer.valueOf(0)});
            } catch (NoSuchMethodException ex) {
                Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, ex});
                simInterface = null;
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, ex});
            }
        }
        return simInterface;
    }

    @Override
    public int getDetectorId() {
        return 48;
    }

    @Override
    public boolean directCall(Context context, String phoneNo, int simIndex) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                phoneNo, null));
        // The same slot index is written under three extra keys, plus a forced-slot flag, so a
        // dialer that reads any one of these keys gets the index.
        intent.putExtra("subscription", simIndex);
        intent.putExtra("SPECIFIED_SUB", simIndex);
        intent.putExtra("com.android.phone.force.slot", true);
        intent.putExtra("com.android.phone.extra.slot", simIndex);

        intent.putExtra("Bluetooth", "true");
        Log.d("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simIndex});
        // Needed because the context may not be an Activity, and starting an activity from such a
        // context without this flag throws.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean result = false;
        try {
            // A failed launch (no handler, missing permission) is logged and reported as false.
            context.startActivity(intent);
            result = true;
        } catch (Throwable ex) {
            Log.w("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simIndex, ex});
        }
        return result;
    }

    @Override
    protected boolean endCall(int simIndex) {
        boolean result = false;
        try {
            // A null proxy throws inside the try, so an unavailable service yields false.
            result = getITelephonyMSim(simIndex).endCall(simIndex);
        } catch (Exception ex) {
        }
        return result;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String result = null;
        // One manager instance serves both slots; the slot is passed to each reflective call as
        // its argument.
        Object simManager = getMSimTelephonyManager(simSlotPos);

        try {
            result = (String) ReflecterHelper.invokeMethod(simManager, "getSubscriberId",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Throwable ex) {
            Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlotPos, ex});
        }
        return result;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simIndex) {
        // The simIndex parameter is ignored: one lazily created proxy answers for every
        // subscription.
        if (mTelephonyMSim == null) {
            try {
                IBinder b = ServiceManagerCompat.getService("phone_msim");
                mTelephonyMSim = ITelephonyMSim.Stub.asInterface(b);
            } catch (Throwable ex) {
                Log.w("DaulSim",
                        new Object[]{TAG, "getITelephonyMSim path=", DualSimUtils.getMSimBinderDescriptor(), ex});
            }
        }
        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlot) {
        if (mMSimTelephonyManager == null) {
            try {
                // Static getDefault is resolved by class name at runtime; on failure the field
                // stays null and the next call tries again.
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                        "getDefault", null, null);
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", ex});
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
        // Idle is the default returned when the manager is missing or the call fails.
        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            // A failed call or a null return (unboxing throws) both yield CALL_STATE_IDLE.
            result = (Integer) ReflecterHelper.invokeMethod(simManager, "getCallState",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Throwable ex) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, ex});
        }
        return result;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public String getOperator(int simSlotPos) {
        Object simManager = getMSimTelephonyManager(simSlotPos);
        String result = null;
        try {
            result = (String) ReflecterHelper.invokeMethod(simManager, "getSimOperator",
                    new Object[]{Integer.valueOf(simSlotPos)});
        } catch (Exception ex) {
            // Only Exception falls back to the base implementation; an Error thrown by the
            // reflective call propagates to the caller.
            result = super.getOperator(simSlotPos);
        }
        return result;
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotpos) {
        Uri contactUri = null;
        // Slot 0 and any negative value map to the "adn" path, and any positive slot maps to
        // "adn_sub2".
        if (simSlotpos <= 0) {
            contactUri = Uri.parse("content://iccmsim/adn");
        } else {
            contactUri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return contactUri;
    }

    @Override
    public String getSimPhoneNumber(int simSlotpos) {
        Object simManager = getMSimTelephonyManager(simSlotpos);
        // The empty string is returned only on failure; a successful call that returns null yields
        // null.
        String number = "";
        try {
            number = (String) ReflecterHelper.invokeMethod(simManager, "getLine1Number",
                    new Object[]{Integer.valueOf(simSlotpos)});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getLine1Number", e});
        }
        return number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Collapses the extra to a slot: missing or non-positive gives 0, any positive gives 1, so
        // subscription=2 still gives 1.
        return intent.getIntExtra("subscription", 0) > 0 ? 1 : 0;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Produces a one-based label: subscription 0 gives "1", 1 gives "2", and a missing extra
        // gives "1".
        return String.valueOf(intent.getIntExtra("subscription", 0) + 1);
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager",
                        "getDefault", null, null);
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", ex});
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // All three record types are tagged through the same "sim_id" column, with slot 0 stored
        // as "0" and slot 1 as "1".
        mCallLogExtraField = "sim_id";
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";

        mCallNetwork1 = "0";
        mCallNetwork2 = "1";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean ret = false;
        // Availability means the radio is on for that subscription; a missing proxy or a failed
        // call yields false.
        ITelephonyMSim telephonyMSim = getITelephonyMSim(simSlotPos);
        if (telephonyMSim != null) {
            try {
                ret = telephonyMSim.isRadioOn(simSlotPos);
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simSlotPos, ex});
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
                // Unboxing a null return throws inside the try, so it also leads to false.
                int state = (Integer) ReflecterHelper.invokeMethod(simManager, "getSimState",
                        new Object[]{Integer.valueOf(simSlotPos)});
                // Any other state, a null manager or a failure yields false.
                result = state == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable ex) {
                Log.w("DaulSim", new Object[]{TAG, "isSimStateIsReady:simSlot", simSlotPos, ex});
            }
        }

        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        final String mSubscription = "mSubscription";
        try {
            // The same listener is registered twice, once per subscription, by writing its
            // mSubscription field before each listen call. After the loop the field holds 1, and a
            // failure in the first pass skips the second.
            for (int i = 0; i <2; i++){
                ReflecterHelper.setProperty(listener, mSubscription, i);
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
                        new Object[]{listener, Integer.valueOf(events)});
            }
        } catch (Throwable ex) {
            Log.w("DaulSim", new Object[]{TAG, "listenPhoneStateChange", ex});
        }

    }

}
