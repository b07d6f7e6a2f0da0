/*
 * Maps the AbsDaulSim dual-SIM contract onto a multi-SIM telephony API using the ITelephonyMSim
 * binder from the msim package. Call control and radio state use the "phone_msim" service binder.
 * Subscriber ID, call state, SIM state, line number and listener registration call
 * MSimTelephonyManager by reflection. The binder, the telephony manager and an MSimSmsManager are
 * created on first use and cached, so both slots share them and each call passes the slot index
 * explicitly. Detection requires the base check and a working lookup of getSubscriberId(int), and
 * init() sets the extra names and values that tag call log, SMS and MMS records per SIM.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class ZTEDualSimV3 extends AbsDaulSim {

    /**
     * One binder is shared by both slots; its getter keeps retrying while this is null.
     */
    private ITelephonyMSim mTelephonyMSim = null;
    private Object mMSimTelephonyManager = null;
    private Object mMSimSmsManager = null;

    @Override
    public int getDetectorId() {
        return 45;
    }

    @Override
    protected void answerRingingCall(int slotPos) {
        try {
            // The slot is not used to pick the binder, only passed to answerRingingCall; only
            // RemoteException is handled.
            getITelephonyMSim(slotPos).answerRingingCall(slotPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int beginMmsConnectivity(int simslot) {
        // This adapter does not open MMS connectivity; -1 is returned every time.
        return -1;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean ret = true;
        try {
            // A single try covers both slots, so an exception on slot 0 leaves slot 1 untouched
            // and the result is false.
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(1).cancelMissedCallsNotification(1);
        } catch (Throwable t) {
            Log.w("DaulSim", TAG, "cancelMissedCallsNotification", t);
            ret = false;
        }

        return ret;
    }

    @Override
    public ISimInterface detect(Context context, boolean isCompleteCheck) {

        // The reflection probe below is only run after the base class has accepted the device.
        ISimInterface ret = super.detect(context, isCompleteCheck);

        if (ret != null) {
            // A missing getSubscriberId(int) means this is not the ZTE multi-sim API
            Object phoneManager = getMSimTelephonyManager(0);
            try {
                // NoSuchMethodException makes detection fail with null; other throwables are
                // logged and do not change the base result.
                ReflecterHelper.invokeMethod(phoneManager, "getSubscriberId", 0);
            } catch (NoSuchMethodException nsme) {
                Log.w("DaulSim", TAG, "detect:simSlotPos", 0, nsme);
                return null;
            } catch (Throwable t) {
                Log.w("DaulSim", TAG, "detect:simSlotPos", 0, t);
            }
        }

        return ret;
    }

    @Override
    public boolean directCall(Context context, String number, int slotPos) {
        boolean ret = true;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // The zero-based slot goes in the "subscription" extra, the same key read from incoming
        // intents.
        callIntent.putExtra("subscription", slotPos);
        Log.d("DaulSim", TAG, "directCall:simSlotPos", slotPos);
        // FLAG_ACTIVITY_NEW_TASK is required when the Context is not an Activity; without it
        // startActivity throws and false is returned.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(callIntent);
        } catch (Throwable t) {
            Log.w("DaulSim", TAG, "directCall:simSlotPos", slotPos, t);
            ret = false;
        }
        return ret;
    }

    @Override
    protected boolean endCall(int slotPos) {

        boolean ended = false;

        try {
            // The result is whatever the binder reports; a RemoteException keeps it false.
            ended = getITelephonyMSim(slotPos).endCall(slotPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return ended;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String ret = null;
        Object telephonyM = getMSimTelephonyManager(simSlotPos);

        try {
            // getSubscriberId(int) gets the slot index; failures leave null.
            ret = (String)ReflecterHelper.invokeMethod(telephonyM, "getSubscriberId", simSlotPos);
        } catch (Throwable e) {
            Log.w("DaulSim", TAG, "getIMSI:simSlotPos", simSlotPos, e);
        }

        return ret;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simslot) {
        if (mTelephonyMSim == null) {
            try {
                // asInterface on a null binder returns null, so a failed lookup leaves the field
                // null and the next call tries again.
                mTelephonyMSim =
                        ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
            } catch (Throwable t) {
                Log.w("DaulSim", TAG, "getITelephonyMSim path=", DualSimUtils.getMSimBinderDescriptor(), t);
            }
        }

        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simslot) {
        if (mMSimTelephonyManager == null) {
            try {
                // getDefault() takes no arguments; if it throws, the field stays null and later
                // calls retry.
                mMSimTelephonyManager =
                        ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager",
                                "getDefault", null, null);
            } catch (Throwable t) {
                Log.w("DaulSim", TAG, "getMSimTelephonyManager", t);
            }
        }

        return mMSimTelephonyManager;
    }



    @Override
    public String getMmsNetworkFeature(int simslot) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int slotPos) {
        // Idle is returned when the reflective call fails, including when it returns null and
        // unboxing throws.
        int ret = TelephonyManager.CALL_STATE_IDLE;
        Object simTM = getMSimTelephonyManager(slotPos);
        try {
            ret = (Integer)ReflecterHelper.invokeMethod(simTM, "getCallState", slotPos);
        } catch (Throwable t) {
            Log.w("DaulSim", TAG, "getPhoneState:simSlotPos", slotPos, t);
        }
        return ret;
    }


    /**
     * 获得系统来电系统广播中判断sim卡位置的属性
     */
    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public String getSimPhoneNumber(int simslot) {
        // A failed call gives "", while a null line number from the manager is returned as null.
        String ret = "";
        try {
            ret = (String)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simslot), "getLine1Number", simslot);
        } catch (Throwable t) {
            Log.w("DaulSim", TAG, "getSimPhoneNumber", t);
        }
        return ret;
    }

    @Override
    public Uri getSimContactUriBySimslot(int simslot) {
        // Only slot 1 selects adn_sub2; every other slot number uses adn.
        if (simslot == 1) {
            return Uri.parse("content://iccmsim/adn_sub2");
        } else {
            return Uri.parse("content://iccmsim/adn");
        }
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Any subscription above 0 counts as slot 1, so 3 also maps to 1; missing or 0 gives slot
        // 0.
        if (intent.getIntExtra("subscription", 0) > 0) {
            return 1;
        } else {
            return 0;
        }

    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // The extra is turned into text unchanged, for example 0 gives "0".
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simslot) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager =
                        ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Throwable t) {
                Log.w("DaulSim", TAG, "getmMSimSmsManager", t);
            }
        }

        return mMSimSmsManager;
    }


    @Override
    protected void init() {
        // Calls use one-based network tags ("1", "2"), while SMS and MMS use zero-based ones ("0",
        // "1"). All three record types are tagged under "sub_id", so a call on the second SIM is
        // "2" and a message on it is "1".
        mCallLogExtraField = "sub_id";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";

    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean ret = false;
        ITelephonyMSim phoneManager = getITelephonyMSim(simSlotPos);
        if (phoneManager != null) {
            try {
                // isRadioOn is asked for this slot; without a binder, or on any throwable, the
                // answer is false.
                ret = phoneManager.isRadioOn(simSlotPos);
            } catch (Throwable t) {
                Log.w("DaulSim", TAG, "isServiceAvaliable:simSlotPos", simSlotPos, t);
            }
        }
        return ret;
    }

    @Override
    public boolean isSimStateIsReady(int simslot) {
        boolean ret = false;
        try {
            // A null reply throws on unboxing and is caught as an Exception, making the result
            // false, as does any state other than READY.
            ret = (Integer)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simslot), "getSimState", simslot) == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }


    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // The shared listener has mSubscription set before each slot's listen call; each slot
            // has its own try, so a failure on slot 0 does not block slot 1.
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", listener, events);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen", listener, events);
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    @Override
    public int sendMultipartTextMessage(int simSlot, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents,
            ArrayList deliveryIntents) {
        // Multipart messages are not sent by this adapter; -1 is returned.
        return -1;
    }

}
