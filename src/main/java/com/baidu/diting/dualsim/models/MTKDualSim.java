/*
 * Handles dual-SIM phones whose telephony service exposes slot-indexed methods ending in "Gemini",
 * calling them by reflection on one cached telephony object. The constructor registers a content
 * observer, and init and that observer both run onSimIdChange and then processSpecialMachines.
 * These two steps fill the shared per-slot strings, the extra column names and the call-log
 * id-to-slot map, which the intent and call-log methods use to tell slot 0 from slot 1. Most
 * queries try a Gemini method first, sometimes fall back to a plain or alternate call, and return
 * a default such as unknown, idle, -1, null or false when that fails.
 */
package com.baidu.diting.dualsim.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.baidu.diting.dualsim.commons.SafeContentResolver;
import com.baidu.diting.dualsim.commons.SafeCursor;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.HashMap;

public class MTKDualSim extends AbsDaulSim {
    /**
     * Filled lazily by getMSimTelephonyManager and shared by every slot, since the simSlot
     * argument never selects a different object.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * Callback registered through DualSimUtils in the constructor; each change it reports
     * recomputes the per-slot values and the id-to-slot map.
     */
    private ContentObserver mSimObserver = null;

    @Override
    public int getDetectorId() {
        return 36;
    }

    @Override
    protected void init() {

        // Column names read from call-log, SMS and MMS rows to tell which SIM a row belongs to;
        // they are set before processSpecialMachines, which may replace them.
        mCallLogExtraField = "simid";
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";

        // Order matters: onSimIdChange writes the default per-slot values, then
        // processSpecialMachines overwrites some of them for certain manufacturers and models;
        // swapped, those overrides would be lost.
        onSimIdChange();
        processSpecialMachines();

        Log.d("DaulSim", new Object[] { TAG, "init ok" });
    }

    public MTKDualSim() {
        try {
            // With a null Handler, onChange runs directly on the thread that delivers the
            // notification rather than being posted to a looper, so the fields it rewrites are
            // written off the main thread.
            mSimObserver = new ContentObserver(null) {

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    // Repeats the two steps of init in the same order, so per-slot values and the
                    // map follow SIM changes.
                    MTKDualSim.this.onSimIdChange();
                    MTKDualSim.this.processSpecialMachines();
                }
            };

            DualSimUtils.regSimIdContentObserver(mSimObserver);
        } catch (Throwable e) {
            // A registration failure is only logged; the instance still works but its per-slot
            // values are not refreshed on change.
            Log.w("DaulSim", new Object[] { TAG, "MTKDualSim", e });
        }
    }

    @Override
    public boolean isSimStateIsReady(int simSlot) {
        // The slot only matters as the argument passed to the reflected method, not for choosing
        // the telephony object.
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlot);
        Object mo = null;
        int state = TelephonyManager.SIM_STATE_UNKNOWN;
        try {
            // Tries getSimStateGemini first, then getSimState with the same slot, then
            // SIM_STATE_UNKNOWN; a null result fails the Integer unboxing with a
            // NullPointerException, which is also caught and leads to the next step.
            mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getSimStateGemini", new Object[] { simSlot });
            state = (Integer) mo;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                        "getSimState", new Object[] { simSlot });
                state = (Integer) mo;
            } catch (Exception e1) {
                e1.printStackTrace();
                state = TelephonyManager.SIM_STATE_UNKNOWN;
            }
        }

        // Only SIM_STATE_READY gives true; absent, locked or unknown SIMs all give false.
        if (TelephonyManager.SIM_STATE_READY == state) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getOperator(int simSlot) {
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlot);
        Object mo = null;
        try {
            // No Gemini variant is tried here; any exception hands the request to the base class
            // implementation.
            mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getSimOperator", new Object[] { simSlot });
            return (String) mo;
        } catch (Exception e) {
            return super.getOperator(simSlot);
        }

    }

    @Override
    public String getIMSI(int simSlot, Context context) {
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlot);
        Object mo = null;
        try {
            // getSubscriberIdGemini first, then getSubscriberId; null when both throw, and a null
            // returned by either call is passed through.
            mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getSubscriberIdGemini", new Object[] { simSlot });
            return (String) mo;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                        "getSubscriberId", new Object[] { simSlot });
                return (String) mo;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public String getSimPhoneNumber(int simSlot) {
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlot);
        Object mo = null;
        try {
            // Returns the line number reported for the slot, or null when the reflected calls
            // throw.
            mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getLine1NumberGemini", new Object[] { simSlot });
            return (String) mo;
        } catch (Exception e) {
            e.printStackTrace();
            try {
                mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                        "getLine1NumberGemini", new Object[] { simSlot });
                return (String) mo;
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlot) {
        // Once cached, later calls skip the probe whatever slot they pass.
        if (mMSimTelephonyManager != null) {
            return mMSimTelephonyManager;
        }
        // Starts from the platform TelephonyManager system service.
        mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // probes whether the MTK Gemini API is present
            Object mo = ReflecterHelper.invokeMethod(mMSimTelephonyManager,
                    "getCallStateGemini", new Object[] { 0 });
        } catch (Throwable e) {
            // When the probe fails, the field is replaced by the result of the static
            // TelephonyManager.getDefault, even if that is null; if that call throws too, the
            // system service obtained above stays in the field.
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault",
                        null, null);
                Log.w("DaulSim", new Object[] { TAG,
                        "getMSimTelephonyManager e=", e });
            } catch (Throwable e1) {
                Log.w("DaulSim", new Object[] { TAG,
                        "getMSimTelephonyManager:simPos", simSlot, e1 });
            }
        }
        // Only logs: null is returned, and because the field stays null the next call repeats the
        // lookup.
        if (mMSimTelephonyManager == null) {
            Log.d("DaulSim", new Object[] { TAG, "mMSimTelephonyManager == null" });
        }

        return mMSimTelephonyManager;
    }

    @Override
    protected Object getITelephonyMSim(int simSlot) {
        Object iTelephony = null;
        try {
            // Wraps the "phone" service binder first; only if that yields null does it ask the
            // cached telephony object for getITelephony, and any exception leaves null.
            iTelephony = ITelephony.Stub.asInterface(ServiceManagerCompat
                    .getService("phone"));
            if (null == iTelephony){
                iTelephony = ReflecterHelper.invokeMethod(
                        getMSimTelephonyManager(simSlot), "getITelephony");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iTelephony;
    }

    private String getSimIccId(int simPos) {
        String iccId = null;
        try {
            // ICC serial number of the slot, or null when the reflected call throws.
            iccId = (String) ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(simPos),
                    "getSimSerialNumberGemini", new Object[] { simPos });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "getSimIccId:simPos", simPos, e });
        }
        return iccId;
    }

    /**
     * Finds the database row id for a slot, by ICC id first and by slot position second; the
     * result can still be negative, which onSimIdChange replaces with the slot index.
     */
    private int getSimId(int simSlot) {
        int _id = -1;
        String iccId = getSimIccId(simSlot);
        Log.d("DaulSim", new Object[] { TAG, "getSimId:iccidString", simSlot, iccId });
        if (iccId != null) {
            _id = DualSimUtils.get_idInDBBySimIccId(iccId);
        }
        Log.d("DaulSim", new Object[] { TAG, "getSimId:try1", simSlot, _id });

        // A null ICC id leaves -1, so it also goes on to the slot-position lookup.
        if (_id < 0) {
            _id = DualSimUtils.get_idInDBBySimSlotPos(simSlot);
        }
        Log.d("DaulSim", new Object[] { TAG, "getSimId:try2", simSlot, _id });
        return _id;
    }

    /**
     * Maps each siminfo row id, as a string, to its slot column. The map is created only once and
     * never cleared here, so entries from earlier runs stay and rows with the same id overwrite
     * them.
     */
    private void initIdtoSlotMapFromSimInfo() {
        SafeCursor safeCoursor = null;
        Uri simUri = Uri.parse("content://telephony/siminfo");

        if (mCallLogSimIdToSlot == null) {
            mCallLogSimIdToSlot = new HashMap<String, Integer>(5);
        }
        try {
            SafeContentResolver cr = new SafeContentResolver(DualSimUtils.APPLICATION_CONTEXT);
            safeCoursor = cr.query(simUri, new String[] { "_id", "slot" },
                    null, null, android.provider.BaseColumns._ID + " desc");
            // Early return on a null cursor; finally still runs but has nothing to close.
            if (safeCoursor == null)
                return;
            while (safeCoursor.moveToNext()) {
                int id = safeCoursor.getInt(0);
                int simpos = safeCoursor.getInt(1);
                mCallLogSimIdToSlot.put(String.valueOf(id), simpos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (safeCoursor != null)
                safeCoursor.close();
        }
    }

    /**
     * Example: if slot 0 resolves to row id 3 and slot 1 finds nothing, message, MMS and call
     * values become "3" for slot 0 and the fallback "1" for slot 1.
     */
    private void onSimIdChange() {
        int network1 = getSimId(0);
        network1 = network1 < 0 ? 0 : network1;
        mMsgNetwork1 = String.valueOf(network1);
        mMMsNetwork1 = mMsgNetwork1;
        mCallNetwork1 = mMsgNetwork1;

        int network2 = getSimId(1);
        network2 = network2 < 0 ? 1 : network2;
        mMsgNetwork2 = String.valueOf(network2);
        mMMsNetwork2 = mMsgNetwork2;
        mCallNetwork2 = mMsgNetwork2;
    }

    /**
     * Lowercases manufacturer and model, matches substrings and overrides values from
     * onSimIdChange; the checks are independent, so a later match overwrites an earlier one.
     */
    private void processSpecialMachines() {

        String model = DualSimUtils.getModel();
        String manufaturer = DualSimUtils.getManufaturer();
        // If either string is null no overrides apply, but the siminfo map below is still built.
        if (model != null && manufaturer != null) {
            model = model.toLowerCase();
            manufaturer = manufaturer.toLowerCase();
            // The column switch gives call values 0 and 1 for the two slots.
            if (manufaturer.indexOf("huawei") > -1) {
                int fieldState = DetectorUtils.hasField(
                        DualSimUtils.APPLICATION_CONTEXT,
                        android.provider.CallLog.Calls.CONTENT_URI,
                        "subscription");
                // The call-log column switch applies only when hasField returns RESULT_SUCCESS.
                if (DetectorUtils.RESULT_SUCCESS == fieldState) {
                    mCallLogExtraField = "subscription";
                    mCallNetwork1 = "0";
                    mCallNetwork2 = "1";
                }
                // This model gets fixed 0 and 1 for all three kinds of value, even when the column
                // check above failed, in which case the call-log column stays "simid".
                if (model.indexOf("g750-t01") > -1) {
                    mMsgNetwork1 = "0";
                    mMMsNetwork1 = "0";
                    mCallNetwork1 = "0";
                    mMsgNetwork2 = "1";
                    mMMsNetwork2 = "1";
                    mCallNetwork2 = "1";
                }
            }

            if (manufaturer.indexOf("hisense") > -1) {
                int fieldState = DetectorUtils.hasField(
                        DualSimUtils.APPLICATION_CONTEXT,
                        android.provider.CallLog.Calls.CONTENT_URI, "subtype");
                // A successful check switches all three column names at once and sets every
                // per-slot value to 0 and 1.
                if (DetectorUtils.RESULT_SUCCESS == fieldState) {
                    mCallLogExtraField = "subtype";
                    mMsgExtraField = "sub_id";
                    mMmsExtraField = "sub_id";
                    mMsgNetwork1 = "0";
                    mMMsNetwork1 = "0";
                    mCallNetwork1 = "0";
                    mMsgNetwork2 = "1";
                    mMMsNetwork2 = "1";
                    mCallNetwork2 = "1";
                }
            }

            // Only message and MMS values change; call values keep what earlier steps set.
            if (manufaturer.contains("lenovo") && model.contains("a360")) {
                mMsgNetwork1 = "7";
                mMMsNetwork1 = "7";
                mMsgNetwork2 = "8";
                mMMsNetwork2 = "8";
            }
            if (manufaturer.contains("coolpad") && model.contains("8297")) {
                mCallNetwork1 = "0";
                mCallNetwork2 = "1";
            }
        }

        // Runs on every call, so the map picks up rows added to the siminfo table.
        initIdtoSlotMapFromSimInfo();
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing simId extra defaults to 0; zero or negative picks slot 0's message value, any
        // positive value slot 1's.
        int type = intent.getIntExtra("simId", 0);
        if (type <= 0) {
            return mMsgNetwork1;
        }
        return mMsgNetwork2;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Returns the raw extra, -1 when absent, without mapping it through the per-slot values.
        int simPos = intent.getIntExtra("simId", -1);
        return simPos;
    }

    @Override
    public int getSimPosByCallAddedFiledValue(String value) {
        // Example: with mCallNetwork1 "3" and mCallNetwork2 "1", value "1" gives 1, or 0 when
        // isCallSlotRevert is true; unmatched values give 0 either way, and a null value throws
        // from equals.
        if (!isCallSlotRevert()) {
            if (value.equals(mCallNetwork1))
                return 0;

            if (value.equals(mCallNetwork2))
                return 1;
        } else {
            if (value.equals(mCallNetwork1)){
                return 1;
            }

            if (value.equals(mCallNetwork2)) {
                return 0;
            }
        }
        return 0;
    }

    @Override
    public int beginMmsConnectivity(int simPos) {
        ConnectivityManager connectivityManager = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = -1;
        try {
            // The Gemini variant takes network type, feature name and slot; -1 is returned when
            // the method is missing, throws, or returns null.
            Object mo = ReflecterHelper.invokeMethod(connectivityManager,
                    "startUsingNetworkFeatureGemini", new Object[] {
                            getMobileType(simPos),
                            getMmsNetworkFeature(simPos), simPos });
            result = (Integer) mo;
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "beginMmsConnectivity", e });
        }
        return result;
    }

    @Override
    public int endMmsConnectivity(int simPos) {
        ConnectivityManager connectivityManager = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        int result = -1;
        try {
            // Same arguments as beginMmsConnectivity with the stop method, and -1 on failure.
            Object mo = ReflecterHelper.invokeMethod(connectivityManager,
                    "stopUsingNetworkFeatureGemini", new Object[] {
                            getMobileType(simPos),
                            getMmsNetworkFeature(simPos), simPos });
            result = (Integer) mo;
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "beginMmsConnectivity", e });
        }
        return result;
    }

    @Override
    public int getMobileType(int simPos) {
        // Both slots use TYPE_MOBILE; the slot travels as the extra Gemini argument instead.
        return ConnectivityManager.TYPE_MOBILE;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        return "enableMMS";
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public Uri getCarriersUri(int simSlot) {
        // On the SDK level DualSimUtils reports as 4.2 each slot has its own carriers table;
        // otherwise slot 0 uses Telephony.Carriers and any other slot the gemini table.
        if (DualSimUtils.isSDKVersionEqual4_2()) {
            if (simSlot == 0) {
                return Uri.parse("content://telephony/carriers_sim1");
            } else {
                return Uri.parse("content://telephony/carriers_sim2");
            }
        } else {
            if (simSlot == 0) {
                return Telephony.Carriers.CONTENT_URI;
            } else {
                return Uri.parse("content://telephony/carriers_gemini");
            }
        }
    }

    @Override
    protected boolean endCall(int simPos) {
        Object iTelephony = getITelephonyMSim(simPos);
        boolean result = false;
        Object mo = null;
        try {
            // False when endCallGemini throws an Exception or returns null; errors that are not
            // Exceptions are not caught here.
            mo = ReflecterHelper.invokeMethod(iTelephony, "endCallGemini",
                    new Object[] { simPos });
            result = (Boolean) mo;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    @Override
    protected void answerRingingCall(int simPos) {

        Object iTelephony = getITelephonyMSim(simPos);
        Object mo = null;
        try {
            // Nothing is returned; failures are only printed.
            mo = ReflecterHelper.invokeMethod(iTelephony,
                    "answerRingingCallGemini", new Object[] { simPos });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean directCall(Context context, String number, int simPos) {
        Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos", simPos });
        // Three ways are tried in order and the first that does not throw returns true: an
        // ACTION_CALL activity above 4.1, a broadcast to the phone app's receiver above 4.0, then
        // the out_going_call_to_phone_app broadcast; true means only that the intent was sent.
        if (DualSimUtils.isSDKVersionMore4_1()) {
            try {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.fromParts("tel", number, null));
                intent.putExtra("simId", simPos);
                intent.putExtra("com.android.phone.extra.slot", simPos);
                // Needed to start an activity from a Context that may not be an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (DualSimUtils.isSDKVersionMore4_0()) {
            try {
                Intent intent = new Intent(
                        "com.android.phone.OutgoingCallReceiver");
                intent.putExtra("com.android.phone.extra.slot", simPos);
                intent.putExtra("simId", simPos);
                intent.putExtra("com.android.phone.force.slot", true);
                // An explicit component makes the broadcast reach only that receiver.
                intent
                        .setClassName("com.android.phone",
                                "com.android.phone.OutgoingCallReceiver");
                intent.setData(Uri.fromParts("tel", number, null));
                context.sendBroadcast(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Intent intent = new Intent();
            intent.setAction("out_going_call_to_phone_app");
            intent.putExtra("number", number);
            intent.putExtra("simId", simPos);
            intent.putExtra("com.android.phone.extra.slot", simPos);
            intent.putExtra("launch_from_dialer", 1);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.sendBroadcast(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        // Any failure, including a missing method, reads as CALL_STATE_IDLE.
        int phoneState = TelephonyManager.CALL_STATE_IDLE;
        Object mSimTelephonyManager = getMSimTelephonyManager(simPos);
        try {
            Object mo = ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getCallStateGemini", new Object[] { simPos });
            phoneState = (Integer) mo;
        } catch (Throwable e) {
            phoneState = TelephonyManager.CALL_STATE_IDLE;
            Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos",
                    simPos, e });
        }
        return phoneState;
    }

    @Override
    public ISms getmMSimSmsManager(int simSlot) {
        ISms iccSms = null;
        try {
            // Any positive slot uses "isms2", zero and negatives "isms"; null when the lookup
            // throws.
            if (simSlot > 0) {
                iccSms = ISms.Stub.asInterface(ServiceManagerCompat
                        .getService("isms2"));
            } else {
                iccSms = ISms.Stub.asInterface(ServiceManagerCompat
                        .getService("isms"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return iccSms;
    }

    @Override
    public String getPushReceiverFromString() {
        // Same extra key that the intent methods above read.
        return "simId";
    }

    @Override
    public ISimInterface detect(Context context, boolean force) {
        // The base result is kept only if getCallStateGemini exists: NoSuchMethodException drops
        // it to null, while other failures are logged and keep it.
        ISimInterface daulsim = super.detect(context, force);
        if (daulsim == null) {
            return null;
        }
        Object mSimTelephonyManager = getMSimTelephonyManager(0);
        try {
            ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getCallStateGemini", new Object[] { 0 });
        } catch (NoSuchMethodException e) {
            Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", 0, e });
            daulsim = null;
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", 0, e });
        }
        return daulsim;
    }

    @Override
    public boolean isServiceAvaliable(int simSlot) {
        Object iTelephony = getITelephonyMSim(simSlot);
        boolean isServiceAvaliable = false;
        // False when no ITelephony object is found or isRadioOnGemini fails.
        if (iTelephony != null) {
            try {
                isServiceAvaliable = (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOnGemini", new Object[] { simSlot });
            } catch (Throwable e) {
                isServiceAvaliable = false;
                Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos", simSlot, e });
            }
        }
        return isServiceAvaliable;
    }

    @Override
    public int getDataState(int simSlot) {
        int dataState = -1;
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlot);
        try {
            // -1 when the reflected query fails or returns null.
            dataState = (Integer) ReflecterHelper.invokeMethod(mSimTelephonyManager, "getDataStateGemini", new Object[] { simSlot });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "getDataState", e });
        }
        return dataState;
    }

    @Override
    public Uri getSimContactUriBySimslot(int slot) {
        Uri uri = null;
        try {
            // A null return keeps uri null without fallback; only a thrown failure picks adn1 for
            // slot 0 or below and adn2 for higher slots.
            uri = (Uri) ReflecterHelper.invokeStaticMethod("com.mediatek.providers.contacts.SimCardUtils", "getSimUri", new Object[] { slot });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { TAG, "getSimContactUriBySimslot:simSlot", slot, e });
            if (slot <= 0) {
                uri = Uri.parse("content://icc/adn1");
            } else {
                uri = Uri.parse("content://icc/adn2");
            }
        }
        return uri;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener psl, int events) {
        try {
            // Each slot is registered in its own try, so a failure on slot 0 still attempts slot
            // 1; both calls reach the same cached object, with the slot as third argument.
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0),
                    "listenGemini", new Object[] { psl, events,
                            Integer.valueOf(0) });
        } catch (Throwable e) {
            e.printStackTrace();
        }

        try {
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(1),
                    "listenGemini", new Object[] {
                            psl, events,
                            Integer.valueOf(1) });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
