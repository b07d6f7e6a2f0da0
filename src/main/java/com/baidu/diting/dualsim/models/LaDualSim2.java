/*
 * Wraps a multi-SIM telephony manager, found by reflection, and the "phone_msim" binder behind the
 * base class's dual-SIM interface. Queries pass the slot index to a lazily cached manager, while
 * call control goes through a binder fetched fresh on each call. init sets "sub_id" with labels
 * "0" and "1", then inspects the call log. If DetectorUtils.isFieldValueExist reports false for
 * those labels, the two SIM serial numbers are read. They replace the call-log labels only when
 * the same check passes for them. detect keeps the base result unless the manager lacks
 * getSubscriberId.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class LaDualSim2 extends AbsDaulSim {
    /**
     * Cached on first successful getDefault lookup. It stays null after a failure, so each later
     * call retries.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * Lazy cache for the SMS manager, set by getmMSimSmsManager.
     */
    private Object mMSimSmsManager = null;

    /**
     * Returns the slot's serial number. Any reflection failure and any null result both become "",
     * so callers need only an emptiness test.
     */
    private String getSimIccId(int simPos) {
        String simIccId = "";
        try {
            simIccId = (String)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simPos),
                "getSimSerialNumber", new Object[] {
                    simPos
                });
        } catch (Throwable e) {
        }
        if (simIccId == null) {
            simIccId = "";
        }
        return simIccId;
    }

    private void processSpecialMachines() {
        DualSimUtils.getModel();
        DualSimUtils.getManufaturer();

        // Fall back to ICC ids when the call log does not use the default slot values
        if (!DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT,
            CallLog.Calls.CONTENT_URI, mCallLogExtraField, mCallNetwork1, mCallNetwork2)) {
            // Both slots must give a non-empty serial; if either is missing, the "0"/"1" labels
            // stay.
            String sim1 = getSimIccId(0);
            String sim2 = getSimIccId(1);
            if (!TextUtils.isEmpty(sim1) && !TextUtils.isEmpty(sim2)) {
                // The serials are adopted only when the call log check passes with them too.
                // Otherwise the defaults remain, even though they failed the first check.
                boolean isOK = DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT,
                    CallLog.Calls.CONTENT_URI, mCallLogExtraField, sim1, sim2);
                if (isOK) {
                    mCallNetwork1 = sim1;
                    mCallNetwork2 = sim2;
                }
            }
        }
    }

    @Override
    protected void answerRingingCall(int simPos) {
        try {
            // The binder ignores its argument, so the slot only reaches answerRingingCall. A null
            // binder throws, and the exception is swallowed silently.
            this.getITelephonyMSim(simPos).answerRingingCall(simPos);
        } catch (Exception ex) {
        }
    }

    @Override
    public int beginMmsConnectivity(int simPos) {
        return 0;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        try {
            // Clears slot 0 then slot 1 on one binder. A throw on the first call skips the second
            // and returns false.
            this.getITelephonyMSim(0).cancelMissedCallsNotification(0);
            this.getITelephonyMSim(0).cancelMissedCallsNotification(1);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public ISimInterface detect(Context context, boolean debug) {
        // The probe below runs only when base detection succeeded.
        ISimInterface res = super.detect(context, debug);
        if (res != null) {
            Object mtm = getMSimTelephonyManager(0);
            try {
                // Only NoSuchMethodException discards the result. Other throwables from the probe
                // keep it.
                ReflecterHelper.invokeMethod(mtm, "getSubscriberId", new Object[] {
                    0
                });
            } catch (NoSuchMethodException e) {
                res = null;
            } catch (Throwable e) {
            }
        }
        return res;
    }

    @Override
    public int getDetectorId() {
        return 0;
    }

    @Override
    public boolean directCall(Context context, String number, int simPos) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // The slot travels in the "subscription" extra. NEW_TASK is required to start an activity
        // from a non-Activity context.
        intent.putExtra("subscription", simPos);
        intent.putExtra("Bluetooth", "true");
        intent.putExtra("Cdma_Supp", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Any Throwable from startActivity, such as a missing handler or permission, becomes
            // false.
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    protected boolean endCall(int simPos) {
        boolean endCall = false;
        try {
            // False is returned when the binder is null or the remote call fails.
            endCall = this.getITelephonyMSim(simPos).endCall(simPos);
        } catch (Exception ex) {
        }
        return endCall;
    }

    @Override
    public String getIMSI(int simPos, Context context) {
        String id = null;
        // The slot does not select a manager; the shared instance receives the slot as the
        // getSubscriberId argument. Null on failure.
        Object mtm = getMSimTelephonyManager(simPos);
        try {
            id = (String)ReflecterHelper.invokeMethod(mtm, "getSubscriberId", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int type) {
        ITelephonyMSim phone = null;
        try {
            phone = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
        } catch (Throwable e) {
        }
        return phone;
    }

    @Override
    protected Object getMSimTelephonyManager(int type) {
        // Unsynchronized lazy init. Racing first calls may each invoke getDefault.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                    "android.telephony.MSimTelephonyManager", "getDefault",
                    null, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        Object mtm = getMSimTelephonyManager(simPos);
        // Defaults to idle. A failed call, or a null result that breaks the unboxing, also reports
        // CALL_STATE_IDLE.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        try {
            callState = ((Integer)ReflecterHelper.invokeMethod(mtm, "getCallState", new Object[] {
                simPos
            })).intValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return callState;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simPos) {
        // Zero and negative slots map to adn. Every positive slot maps to adn_sub2.
        return simPos <= 0 ? Uri.parse("content://iccmsim/adn") : Uri.parse("content://iccmsim/adn_sub2");
    }

    @Override
    public String getSimPhoneNumber(int mSimPos) {
        Object mtm = getMSimTelephonyManager(mSimPos);
        // "" survives only if reflection throws. A null number from the manager is returned as
        // null.
        String number = "";
        try {
            number = (String)ReflecterHelper.invokeMethod(mtm, "getLine1Number", new Object[] {
                mSimPos
            });
        } catch (Throwable e) {
        }
        return number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // -1 marks a missing extra, distinct from slot 0.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing extra yields "0", so the first SIM is assumed.
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int type) {
        // Same lazy, unsynchronized pattern as the telephony manager cache.
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                    "android.telephony.MSimSmsManager", "getDefault", null,
                    null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // processSpecialMachines must come last, because it reads these values and may replace the
        // two call labels.
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallLogExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
        processSpecialMachines();
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        ITelephonyMSim phone = getITelephonyMSim(simPos);
        // Reports the slot's radio power, false if the binder is missing or the call throws.
        boolean isSimInsert = false;
        if (null != phone) {
            try {
                isSimInsert = phone.isRadioOn(simPos);
            } catch (Throwable e) {
            }
        }
        return isSimInsert;
    }

    @Override
    public boolean isSimStateIsReady(int simpos) {
        boolean isSimReady = false;
        // No null check here: a null manager goes straight to invokeMethod, and any Exception
        // leaves false.
        Object obj = getMSimTelephonyManager(simpos);
        try {
            int simState = (Integer)ReflecterHelper.invokeMethod(obj, "getSimState",
                new Object[] {
                    simpos
                });
            // Only SIM_STATE_READY yields true.
            isSimReady = (TelephonyManager.SIM_STATE_READY == simState);
        } catch (Exception e) {
        }
        return isSimReady;
    }

    @Override
    public String getOperator(int simPos) {
        Object obj = getMSimTelephonyManager(simPos);
        String operator = "";
        try {
            // A reflection exception falls back to the base implementation. A null result is
            // returned as is.
            operator = (String)ReflecterHelper.invokeMethod(obj, "getSimOperator",
                new Object[] {
                    simPos
                });
        } catch (Exception e) {
            operator = super.getOperator(simPos);
        }
        return operator;

    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // The same listener is registered once per slot. mSubscription is rewritten to 0, then
            // 1, each time before its listen call. An exception midway leaves slot 1 unregistered.
            Object listener2SubId = 0;
            ReflecterHelper.setProperty(listener, "mSubscription", listener2SubId);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events
            });
            listener2SubId = 1;
            ReflecterHelper.setProperty(listener, "mSubscription", listener2SubId);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events
            });
        } catch (Exception ex) {
            /** no need handle this */
        }
    }

    @Override
    public int sendMultipartTextMessage(int simPos, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // Returns -4 immediately without sending anything.
        return -4;
    }

}
