/*
 * Implements dual-SIM operations for a device whose multi-SIM telephony classes are reached
 * through reflection and through a binder fetched for the "phone_msim" service. Per-slot queries
 * go through one lazily fetched manager object and pass the slot index as the method argument. The
 * database ids of the SIMs in slots 0 and 1 are written into the message, MMS and call network
 * fields, and a map from siminfo row id to slot is built. Both are refreshed in init and again
 * whenever the SIM id observer fires. Call-log values are matched against these to recover the
 * slot.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.baidu.diting.dualsim.commons.SafeContentResolver;
import com.baidu.diting.dualsim.commons.SafeCursor;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;
import java.util.HashMap;

public class MtkMSimDualSim extends AbsDaulSim {

    /**
     * Result of the static getDefault lookup; it stays null if the lookup fails, so each later
     * call tries the lookup again.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * Filled lazily like the telephony manager above, and retried on each call while it is still
     * null.
     */
    private Object mMSimSmsManager = null;
    private ContentObserver mSimObserver = null;

    @Override
    public int getDetectorId() {
        return 38;
    }

    public MtkMSimDualSim() {
        super();
        try {
            // With a null Handler, onChange runs on whichever thread delivers the notification
            // rather than being posted to the main thread.
            mSimObserver = new ContentObserver(null) {
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    onSimIdChange();
                    // The slot network ids are refreshed before the id-to-slot map is rebuilt.
                    processSpecialMachines();
                }
            };
            // If registration throws, the failure is only logged and the instance still works, but
            // without automatic refresh.
            DualSimUtils.regSimIdContentObserver(mSimObserver);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "init", e});
        }
    }

    /**
     * Returns null if the manager lookup or the reflective call fails.
     */
    private String getSimIccId(int simPos) {
        String iccid = null;
        try {
            iccid = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simPos), "getSimSerialNumber", new Object[] {simPos});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "getSimIccId:simPos", simPos, e});
        }
        return iccid;
    }

    /**
     * Tries the ICCID lookup first; a negative result, including the -1 used when no ICCID was
     * read, falls back to lookup by slot position, whose value is returned as is.
     */
    private int getSimId(int simPos) {
        String iccidString = getSimIccId(simPos);
        Log.d("DaulSim", new Object[] {TAG, "getSimId:iccidString", simPos, iccidString});
        int simId = -1;
        if (iccidString != null) {
            simId = DualSimUtils.get_idInDBBySimIccId(iccidString);
        }
        Log.d("DaulSim", new Object[] {TAG, "getSimId:try1", simPos, simId});
        if (simId < 0) {
            simId = DualSimUtils.get_idInDBBySimSlotPos(simPos);
        }
        Log.d("DaulSim", new Object[] {TAG, "getSimId:try2", simPos, simId});
        return simId;
    }

    /**
     * Rows are added or overwritten by _id and the map is never cleared, so ids that no longer
     * appear in siminfo keep their old slot.
     */
    private void initIdtoSlotMapFromSimInfo() {
        SafeCursor cursor = null;
        Uri uri = Uri.parse("content://telephony/siminfo");
        if (mCallLogSimIdToSlot == null) {
            mCallLogSimIdToSlot = new HashMap<String, Integer>(5);
        }
        try {
            cursor = new SafeContentResolver(DualSimUtils.APPLICATION_CONTEXT).query(uri,
                    new String[] { "_id", "slot" }, null, null,
                    "_id desc");
            // A null cursor leaves the map unchanged.
            if (null == cursor) {
                return;
            }
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                int slot = cursor.getInt(1);
                mCallLogSimIdToSlot.put(String.valueOf(id), slot);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A negative id falls back to the slot index as text; for example, slot 0 resolving to 3 and
     * slot 1 unresolved gives network1 "3" and network2 "1".
     */
    private void onSimIdChange() {
        int simPos0SimId = getSimId(0);
        mMsgNetwork1 = simPos0SimId < 0 ? "0" : String.valueOf(simPos0SimId);
        // All three network fields of a slot share one value.
        mMMsNetwork1 = mMsgNetwork1;
        mCallNetwork1 = mMsgNetwork1;

        int simPos1SimId = getSimId(1);
        mMsgNetwork2 = simPos1SimId < 0 ? "1" : String.valueOf(simPos1SimId);
        mMMsNetwork2 = mMsgNetwork2;
        mCallNetwork2 = mMsgNetwork2;
    }

    private void processSpecialMachines() {
        initIdtoSlotMapFromSimInfo();
    }

    @Override
    protected void answerRingingCall(int simSlotPos) {
        ITelephonyMSim telM;
        try {
            telM = getITelephonyMSim(simSlotPos);
            telM.answerRingingCall(simSlotPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        // Stays -1 when the reflective call fails.
        int ret = -1;
        ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Calls the slot-aware variant of startUsingNetworkFeature through reflection, passing
            // mobile type, the "enableMMS" feature and the slot.
            ret = (Integer) ReflecterHelper.invokeMethod(cm, "startUsingNetworkFeatureBySlot", new Object[] {
                    getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos), simSlotPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "beginMmsConnectivity", e});
        }
        return ret;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean success = true;
        try {
            // Both slots are cleared through the binder fetched for slot 0, which does not depend
            // on the slot anyway; if the first call throws, the second is skipped and false is
            // returned.
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(0).cancelMissedCallsNotification(1);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "cancelMissedCallsNotification", e});
            success = false;
        }
        return success;
    }

    @Override
    public ISimInterface detect(Context context, boolean detectInService) {
        // The superclass result is kept only if the manager has getSubscriberId(int); a
        // NoSuchMethodException drops it, while any other failure keeps it.
        ISimInterface result = super.detect(context, detectInService);
        if (result != null) {
            int simSlotPos = 0;
            Object telMgr = getMSimTelephonyManager(simSlotPos);
            try {
                ReflecterHelper.invokeMethod(telMgr, "getSubscriberId", new Object[] {simSlotPos});
            } catch (NoSuchMethodException e) {
                Log.w("DaulSim", new Object[] {TAG, "detect:simSlotPos", simSlotPos, e});
                result = null;
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {TAG, "detect:simSlotPos", simSlotPos, e});
                // Ignore
            }
        }
        return result;
    }

    @Override
    public boolean directCall(Context context, String number, int simId) {
        boolean success = true;
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // The given simId goes into the "subscription" extra unchanged.
        callIntent.putExtra("subscription", simId);
        callIntent.putExtra("Bluetooth", "true");
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(callIntent);
        } catch (Throwable e) {
            Log.w("log", new Object[] {"directCall", e});
            success = false;
        }
        return success;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        boolean endSuccess = false;
        ITelephonyMSim telM;
        try {
            telM = getITelephonyMSim(simSlotPos);
            // Stays false if the binder call throws RemoteException.
            endSuccess = telM.endCall(simSlotPos);
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return endSuccess;
    }

    @Override
    public int endMmsConnectivity(int simSlotPos) {
        int ret = -1;
        ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            ret = (Integer) ReflecterHelper.invokeMethod(cm, "stopUsingNetworkFeatureBySlot", new Object[] {
                    getMobileType(simSlotPos), getMmsNetworkFeature(simSlotPos), simSlotPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "beginMmsConnectivity", e});
        }
        return ret;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        // Null is returned on any failure.
        String result = null;
        Object telMgr = getMSimTelephonyManager(simSlotPos);
        try {
            result = (String) ReflecterHelper.invokeMethod(telMgr, "getSubscriberId", new Object[] {simSlotPos});
        } catch (Throwable e) {
            // Ignore
        }
        return result;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
        ITelephonyMSim telephonyMSim;
        telephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
        return telephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                // The slot is ignored, so both slots share one manager instance and choose the
                // slot by argument.
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Throwable e) {
                // Ignore
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        // Stays IDLE when the lookup fails, so a failure reads the same as no call.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        Object telMgr = getMSimTelephonyManager(simSlotPos);
        try {
            callState = (Integer) ReflecterHelper.invokeMethod(telMgr, "getCallState", new Object[] {simSlotPos});
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "getPhoneState", simSlotPos, e});
        }
        return callState;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        // Slot 0 or any negative value maps to adn; every other slot maps to adn_sub2.
        String strUri = simSlotPos <= 0 ? "content://iccmsim/adn" : "content://iccmsim/adn_sub2";
        return Uri.parse(strUri);
    }

    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        // Empty on failure, but whatever the reflective call returns, including null, is passed
        // through.
        String number = "";
        try {
            number = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getLine1Number",
                    new Object[] { simSlotPos });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {TAG, "getSimPhoneNumber", e});
        }
        return number;
    }

    @Override
    public int getSimPosByCallAddedFiledValue(String value) {
        int simSlotPoas = 0;
        if (value.equals(mCallNetwork1)) {
            simSlotPoas = 0;
        } else if (value.equals(mCallNetwork2)) {
            simSlotPoas = 1;
        } else if (mCallLogSimIdToSlot != null) {
            Integer retCode = (Integer) mCallLogSimIdToSlot.get(value);
            if (retCode != null) {
                return retCode < 0 ? 0 : retCode;
            } else {
                simSlotPoas = getDefaultSimPos();
            }
        } else {
            simSlotPoas = getDefaultSimPos();
        }
        return simSlotPoas;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Returns -1 when the extra is absent.
        int slot = intent.getIntExtra("subscription", -1);
        return slot;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Defaults to "0" when the extra is absent.
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {TAG, "getmMSimSmsManager", simSlotPos, e});
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // The field names are set before the ids and map are computed.
        mCallLogExtraField = "simid";
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        onSimIdChange();
        processSpecialMachines();
        Log.d("DaulSim", new Object[] {TAG, "init ok"});
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        ITelephonyMSim telM = getITelephonyMSim(simSlotPos);
        boolean isAvaliable = false;
        if (telM != null) {
            try {
                // Stays false when the binder is null or the call throws.
                isAvaliable = telM.isRadioOn(simSlotPos);
            } catch (Throwable e) {
                Log.w("log", new Object[] {e});
            }
        }
        return isAvaliable;
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        boolean ready = false;
        try {
            // Any failure, including a null result that cannot be unboxed, leaves ready false.
            ready = (Integer) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getSimState", new Object[] {simSlotPos}) == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ready;
    }

    @Override
    public String getOperator(int simPos) {
        String operator = "";
        Object telMgr = getMSimTelephonyManager(simPos);
        try {
            operator = (String) ReflecterHelper.invokeMethod(telMgr, "getSimOperator", new Object[] {simPos});
        } catch (Exception e) {
            // Falls back to the superclass on any Exception.
            operator = super.getOperator(simPos);
        }
        return operator;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        // The same listener is registered for both slots. mSubscription is set before each
        // registration. Each slot fails independently of the other.
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] { listener, events });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen", new Object[] { listener, events });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents,
            ArrayList deliveryIntents) {
        return 0;
    }
}
