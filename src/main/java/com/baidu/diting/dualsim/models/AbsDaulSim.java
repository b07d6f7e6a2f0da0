/*
 * Maps calls, SMS and MMS traffic on a dual-SIM device onto slot 0 or 1 by comparing an extra
 * database column, or an intent extra, against two configured per-slot values. Subclasses set the
 * column names and values in init(), which the constructor runs. detect() then checks the
 * telephony and SMS services and those columns, returning this or null. Slot lookups fall back to
 * the first available slot when a value matches neither slot. The reCorrect methods may overwrite
 * the configured values with what the providers actually hold, and loadCallLogsSimInfo caches
 * call-log ids for getSimByCallLogId. Call control and radio queries go through the single
 * ITelephony from DualSimUtils by reflection, whatever slot is given.
 */
package com.baidu.diting.dualsim.models;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.baidu.diting.dualsim.commons.SafeContentResolver;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * {@link AbsDaulSim} used for get slot by call db log and sms db
 * log
 */
public abstract class AbsDaulSim implements IDualDetector, ISimInterface {

    /**
     * Holds the runtime subclass's simple name, not AbsDaulSim, because getClass() is evaluated on
     * the constructed object; it labels log output.
     */
    protected final String TAG = getClass().getSimpleName();

    /** extra field add by platform. */
    protected String mCallLogExtraField;

    /**
     * Printed by toString; nothing else in this class reads or writes it.
     */
    protected Map mCallLogSimIdToSlot = null;

    /** first extra field value. */
    protected String mCallNetwork1;

    /** second extra field value. */
    protected String mCallNetwork2;

    /** means of call log slot id is revert. */
    protected boolean mEnableCallLogRevert = false;

    /** means of sms log slot id is revert. */
    protected boolean mEnableSmsLogRevert = false;

    /**
     * MMS column values for slot 0 and slot 1; reCorrectMmsFiledValue may replace them, but
     * getMmsDbAddedFieldValue returns the SMS values instead of these.
     */
    protected String mMMsNetwork1;
    protected String mMMsNetwork2;
    /**
     * Defaults to empty rather than null; this initializer runs before init(), so a subclass can
     * still overwrite it there.
     */
    protected String mMmsExtraField = "";
    /** extra field add by platform. */
    protected String mMsgExtraField;
    /**
     * SMS column values for slot 0 and slot 1, matched by getSimPosBySmsAddedFiledValue; detectSms
     * skips its check while either is null.
     */
    protected String mMsgNetwork1;
    protected String mMsgNetwork2;

    /**
     * Guards the replacement of mCallLogExtMap in loadCallLogsSimInfo.
     */
    private Object mCallLogLock = new Object();
    /**
     * Call-log row id mapped to that row's extra-column value; it is rebuilt whole by
     * loadCallLogsSimInfo and read by getSimByCallLogId, and stays empty until the first load.
     */
    private HashMap<Long, String> mCallLogExtMap = new HashMap<Long, String>();

    /**
     * init method.
     */
    protected abstract void init();

    /**
     * construction.
     */
    public AbsDaulSim() {
        mCallLogExtMap = new HashMap<Long, String>();

        // init() runs inside this constructor, before any subclass field initializer or
        // constructor body, so a subclass's own fields are still unassigned when init() reads
        // them; the protected fields of this class are already initialised and keep whatever
        // init() stores.
        init();

        DebugLog.debug(this.toString());
    }

    /**
     * for debug.
     * @return all values of this class.
     */
    @Override
    public String toString() {
        // Lists every slot-mapping field, so the constructor's debug log shows what init()
        // configured; fields left null appear as the text null.
        return "AbsDaulSim{" + "TAG='" + TAG + '\'' + ", mCallLogExtraField='"
                + mCallLogExtraField + '\'' + ", mCallLogSimIdToSlot="
                + mCallLogSimIdToSlot + ", mCallNetwork1='" + mCallNetwork1
                + '\'' + ", mCallNetwork2='" + mCallNetwork2 + '\''
                + ", mEnableCallLogRevert=" + mEnableCallLogRevert
                + ", mEnableSmsLogRevert=" + mEnableSmsLogRevert
                + ", mMMsNetwork1='" + mMMsNetwork1 + '\'' + ", mMMsNetwork2='"
                + mMMsNetwork2 + '\'' + ", mMmsExtraField='" + mMmsExtraField
                + '\'' + ", mMsgExtraField='" + mMsgExtraField + '\''
                + ", mMsgNetwork1='" + mMsgNetwork1 + '\''
                + ", mMsgNetwork2='" + mMsgNetwork2 + '\'' + '}';
    }

    /**
     * Base per-slot answer: the slot is not consulted, and the request goes by reflection to the
     * one shared ITelephony; answerRingingCall() calls this for each matching slot, and subclasses
     * may override it.
     */
    protected void answerRingingCall(final int simId) throws Exception {
        ReflecterHelper.invokeMethod(DualSimUtils.getITelephony(), "answerRingingCall");
    }

    @Override
    public boolean answerRingingCall() {
        // Answers on each available slot that is off-hook or ringing. The base getPhoneState
        // returns one device-wide state for any slot, so unless it is overridden, all available
        // slots match or none do. When none match, the plain reflective call is still made, but
        // the method returns false; any exception also yields false.
        boolean isok = false;
        try {
            ArrayList<Integer> availableSlots = getAvailableSimPosList();
            Context context = DualSimUtils.APPLICATION_CONTEXT;
            for (int i = 0; i < availableSlots.size(); i++) {
                int phoneState = getPhoneState(context, availableSlots.get(i));
                if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK
                        || phoneState == TelephonyManager.CALL_STATE_RINGING) {
                    answerRingingCall(availableSlots.get(i));
                    isok = true;
                }
            }
            if (!isok) {
                ReflecterHelper.invokeMethod(DualSimUtils.getITelephony(), "answerRingingCall");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isok = false;
        }
        return isok;
    }

    @Override
    public int beginMmsConnectivity(final int slot) {
        // The network type comes from getMobileType (0 in the base) and the feature name from
        // getMmsNetworkFeature, so a slot other than 0 or 1 passes a null feature.
        ConnectivityManager connMgr = (ConnectivityManager) DualSimUtils
                .APPLICATION_CONTEXT.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        return connMgr.startUsingNetworkFeature(getMobileType(slot),
                getMmsNetworkFeature(slot));
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        try {
            // Throwable is caught, so a missing method and a failing service both become false.
            ReflecterHelper.invokeMethod(DualSimUtils.getITelephony(), "cancelMissedCallsNotification");
            return true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public int countAvailableSim() {
        ArrayList<Integer> availableList = getAvailableSimPosList();
        // A null list counts as zero SIMs.
        return (availableList != null) ? availableList.size() : 0;
    }

    /**
     * {@link AbsDaulSim} detect implement.
     * <p>
     * It will detect sim card, call log and sms database.
     * </p>
     * @param context is valid
     * @param full if true detect the field values, otherwise only the field
     * @return this if detection succeeds, otherwise null
     */
    @Override
    public ISimInterface detect(Context context, boolean full) {
        // Each check below runs only while the result is still this; the first missing service or
        // failed column check sets it to null, and the later checks are skipped. Slots 0 and 1 are
        // probed for the telephony binder, the telephony manager and the SMS service, then the SMS
        // columns, then the call-log columns; any exception also means null.
        AbsDaulSim absDaulSim = this;

        try {

            if (absDaulSim != null && getITelephonyMSim(0) == null) {
                DebugLog.debug("detect getITelephonyMSim(0) == null");
                absDaulSim = null;
            }

            if (absDaulSim != null && getITelephonyMSim(1) == null) {
                DebugLog.debug("detect getITelephonyMSim(1) == null");
                absDaulSim = null;
            }

            if (absDaulSim != null && getMSimTelephonyManager(0) == null) {
                absDaulSim = null;
            }

            if (absDaulSim != null && getMSimTelephonyManager(1) == null) {
                absDaulSim = null;
            }

            if (absDaulSim != null && getmMSimSmsManager(0) == null) {
                absDaulSim = null;
            }

            if (absDaulSim != null && getmMSimSmsManager(1) == null) {
                absDaulSim = null;
            }

            if (absDaulSim != null && !detectSms(context, full)) {
                absDaulSim = null;
            }

            if (absDaulSim != null) {
                DXbbLog.logDebug("DetectorUtils", getClass().getSimpleName());
                // Only after the service and SMS checks pass are the declared methods of slot 0's
                // telephony manager class handed to DetectorUtils, with the call-log check coming
                // last.
                DetectorUtils.getMethodsInfo(absDaulSim
                        .getMSimTelephonyManager(0).getClass()
                        .getDeclaredMethods());

                if (!detectCallLog(context, full)) {
                    absDaulSim = null;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            absDaulSim = null;
        }

        return absDaulSim;
    }

    /**
     * detect call log extra field.
     * @param context is valid
     * @return detect call log extra field is success
     */
    protected boolean detectCallLog(Context context, boolean full) {
        // With no extra field or values configured, detection passes. Both RESULT_NO_DATA and
        // RESULT_FAIL from DetectorUtils count as failure; every other state passes.
        int detectState = 0;
        // With full set, detectField is given both slot values; otherwise hasField only checks
        // that the column exists in the call log.
        if (null != mCallLogExtraField && null != mCallNetwork1
                && null != mCallNetwork2) {
            if (full) {
                detectState = DetectorUtils.detectField(context,
                        CallLog.Calls.CONTENT_URI, mCallLogExtraField,
                        mCallNetwork1, mCallNetwork2);
            } else {
                detectState = DetectorUtils.hasField(context,
                        CallLog.Calls.CONTENT_URI, mCallLogExtraField);
            }

            DebugLog.debug("" + detectState);
            if (DetectorUtils.RESULT_NO_DATA == detectState) {
                return false;
            }
            if (DetectorUtils.RESULT_FAIL == detectState) {
                return false;
            }
        }
        return true;
    }

    /**
     * detect sms extra field.
     * @param context is valid
     * @return if detect success
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected boolean detectSms(Context context, boolean full) {

        int detectState = 0;
        // Applies detectCallLog's rule to the SMS provider: if any of the three fields is null the
        // check passes, and only RESULT_NO_DATA or RESULT_FAIL fail it. The full check passes slot
        // 1's value to detectField first.
        if (null != mMsgExtraField && null != mMsgNetwork2
                && null != mMsgNetwork1) {
            if (full) {
                detectState = DetectorUtils.detectField(context,
                        Telephony.Sms.CONTENT_URI, mMsgExtraField, mMsgNetwork2,
                        mMsgNetwork1);
            } else {
                detectState = DetectorUtils.hasField(context,
                        Telephony.Sms.CONTENT_URI, mMsgExtraField);
            }

            if (DetectorUtils.RESULT_NO_DATA == detectState) {
                return false;
            }
            if (DetectorUtils.RESULT_FAIL == detectState) {
                return false;
            }
        }
        return true;
    }

    /**
     * Like the per-slot answer call, this ignores the slot and returns the reflective endCall
     * result cast to Boolean.
     */
    protected boolean endCall(final int slot) throws Exception {
        return (Boolean) ReflecterHelper.invokeMethod(DualSimUtils.getITelephony(), "endCall");
    }

    @Override
    public boolean endCall() {
        // Mirrors answerRingingCall(): ends the call on each available off-hook or ringing slot,
        // or makes the plain reflective endCall when none matched. It returns true only when a
        // slot matched; the per-slot result itself is not checked.
        boolean isok = false;
        try {
            ArrayList<Integer> availableSlots = getAvailableSimPosList();
            Context context = DualSimUtils.APPLICATION_CONTEXT;
            for (int i = 0; i < availableSlots.size(); i++) {
                int phoneState = getPhoneState(context, availableSlots.get(i));
                if (phoneState == TelephonyManager.CALL_STATE_OFFHOOK
                        || phoneState == TelephonyManager.CALL_STATE_RINGING) {
                    endCall(availableSlots.get(i));
                    isok = true;
                }
            }
            if (!isok) {
                ReflecterHelper.invokeMethod(DualSimUtils.getITelephony(), "endCall");
            }
        } catch (Exception e) {
            e.printStackTrace();
            isok = false;
        }

        return isok;
    }

    @Override
    public int endMmsConnectivity(final int slot) {
        // Counterpart of beginMmsConnectivity, stopping the same type and feature pair.
        ConnectivityManager connMgr = (ConnectivityManager) DualSimUtils
                .APPLICATION_CONTEXT.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        return connMgr.stopUsingNetworkFeature(getMobileType(slot),
                getMmsNetworkFeature(slot));
    }

    @Override
    public ArrayList<Integer> getAvailableSimPosList() {
        // A slot counts as available when its SIM reports ready (never, in the base) or it yields
        // a valid IMSI; an exception skips only that slot. Example: with both slots giving valid
        // IMSIs, the list starts as [0, 1].
        int slotCount = getSimSlotNum();
        ArrayList<Integer> availiableList = new ArrayList<Integer>();
        for (int i = 0; i < slotCount; i++) {
            try {
                if (isSimStateIsReady(i) || DualSimUtils.isValidIMSI(getIMSI(i, DualSimUtils.APPLICATION_CONTEXT))) {
                    availiableList.add(i);
                }
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] { TAG, "getAvailableSimPosList", e });
            }
        }

        // drop a slot that reports the same IMSI as the slot before it
        String lastIMSI = "";
        for (int i = 0; i < availiableList.size(); i++) {
            try {
                int slot = availiableList.get(i);
                // Each listed slot's IMSI is fetched again here; an exception leaves lastIMSI
                // unchanged and keeps the slot.
                String imsi = getIMSI(slot, DualSimUtils.APPLICATION_CONTEXT);
                if (DualSimUtils.isValidIMSI(lastIMSI)
                        && DualSimUtils.isValidIMSI(imsi)
                        && lastIMSI.equals(imsi)) {
                    availiableList.remove(i);
                }
                lastIMSI = imsi;
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] { TAG, "getAvailableSimPosList1", e });
            }
        }
        return availiableList;
    }

    @Override
    public String getCallDbAddedField() {
        return mCallLogExtraField;
    }

    @Override
    public String getCallDbAddedFieldValue(final int slot) {
        // Slots 0 and 1 map to the configured call-log values; any other slot yields null.
        switch (slot) {
        case 0:
            return mCallNetwork1;
        case 1:
            return mCallNetwork2;
        default:
            break;
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public Uri getCarriersUri(final int slot) {
        // Every slot gets the same provider URI in the base.
        return Telephony.Carriers.CONTENT_URI;
    }

    @Override
    public int getDataState(final int slot) {
        TelephonyManager telephony = (TelephonyManager) DualSimUtils
                .APPLICATION_CONTEXT.getSystemService(
                        Context.TELEPHONY_SERVICE);
        // Device-wide data state; the slot is not consulted.
        return telephony.getDataState();
    }

    protected int getDefaultSimPos() {
        // Returns the first available slot, or -1 when none is available; the slot lookups below
        // use this when a value matches neither slot.
        ArrayList<Integer> availableSlotList = getAvailableSimPosList();
        if (availableSlotList == null
                || availableSlotList.size() <= 0) {
            return -1;
        }
        return availableSlotList.get(0);
    }

    @Override
    public String getFilterAPNName(String apnName) {
        // Cuts the name at the first colon, so "cmwap:1" becomes "cmwap"; a name without a colon
        // comes back unchanged. apnName must be non-null.
        int index = apnName.indexOf(":");
        if (index != -1) {
            apnName = apnName.substring(0, index);
        }
        return apnName;
    }

    @Override
    public String getGsmSmsReceivedAction() {
        return "";
    }

    @Override
    public String getIMEI(final int slot) {
        TelephonyManager tm = (TelephonyManager) DualSimUtils
                .APPLICATION_CONTEXT.getSystemService(
                        Context.TELEPHONY_SERVICE);
        // Device id from the default TelephonyManager, whatever the slot.
        return tm.getDeviceId();
    }

    @Override
    public String getIMSI(int slot, Context context) {
        String imsi = null;
        // Slots -1 and 0 use DualSimUtils.getImsi(); any other slot calls getSubscriberId(int) on
        // the TelephonyManager by reflection, and a failure or null result leaves the IMSI null.
        if (slot == -1 || slot == 0) {
            imsi = DualSimUtils.getImsi();
        } else {
            try {
                TelephonyManager tm = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                Object obj = ReflecterHelper.invokeMethod(tm,
                        "getSubscriberId", new Object[] { slot });
                if (null != obj) {
                    imsi = (String) obj;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return imsi;
    }

    protected Object getITelephonyMSim(final int slot) {
        // Base detection hooks: both slots get the same shared objects, so detect() passes these
        // checks whenever the services exist; subclasses can override them per slot.
        return DualSimUtils.getITelephony();
    }

    protected Object getMSimTelephonyManager(final int slot) {
        return DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public String getMmsDbAddedField() {
        return mMmsExtraField;
    }

    @Override
    public String getMmsDbAddedFieldValue(final int slot) {
        // MMS slot values come from the SMS fields, not from mMMsNetwork1/2.
        return getSmsDbAddedFieldValue(slot);
    }

    @Override
    public String getMmsNetworkFeature(final int slot) {
        // Slot 0 maps to the CDMA MMS feature and slot 1 to the GSM one; other slots give null,
        // which begin/endMmsConnectivity pass on unchanged.
        switch (slot) {
        case 0:
            return "enableCDMAMMS";
        case 1:
            return "enableGSMMMS";
        default:
            break;
        }
        return null;
    }

    @Override
    public int getMmsNetworkType(final Object obj) {
        // A non-NetworkInfo argument fails the cast and returns -1. A null, disconnected or
        // non-MMS network also returns -1, and the name check looks for lowercase mms only.
        NetworkInfo info;
        try {
            info = (NetworkInfo) obj;
        } catch (Throwable e) {
            e.printStackTrace();
            return -1;
        }

        if (null != info
                && info.getTypeName().indexOf("mms") >= 0
                && info.isConnected()) {
            return info.getType();
        }
        return -1;
    }

    @Override
    public int getMmsType(final int slot) {
        // TYPE_MOBILE_MMS exists from Froyo on; earlier releases get 0, the value of TYPE_MOBILE.
        if (DualSimUtils.getSDKVersion() >= Build.VERSION_CODES.FROYO) {
            return ConnectivityManager.TYPE_MOBILE_MMS;
        }
        return 0;
    }

    @Override
    public int getMobileType(final int slot) {
        // Type 0 is ConnectivityManager.TYPE_MOBILE, used for every slot.
        return 0;
    }

    @Override
    public int getPhoneState(Context context, int phoneId) {
        // Reads the single call state from ITelephony, so phoneId does not change the answer; with
        // no binder, or on an exception, the state stays idle.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        ITelephony iTelephony = DualSimUtils.getITelephony();
        if (iTelephony != null) {
            try {
                callState = iTelephony.getCallState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return callState;
    }

    @Override
    public int getPhoneState(Context ctx, Intent intent) {
        // Turns the EXTRA_STATE string of a phone-state broadcast into the matching CALL_STATE
        // constant; a missing or unknown value gives -1.
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            return TelephonyManager.CALL_STATE_IDLE;
        } else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            return TelephonyManager.CALL_STATE_RINGING;
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            return TelephonyManager.CALL_STATE_OFFHOOK;
        } else {
            return -1;
        }
    }

    @Override
    public int getSimPosByCallAddedFiledValue(String simPosSign) {
        // With revert off, mCallNetwork1 means slot 0 and mCallNetwork2 slot 1; with revert on,
        // the two swap. Example: with values "1" and "2" and revert on, "1" maps to slot 1. A
        // value matching neither falls back to getDefaultSimPos(); simPosSign must be non-null.
        if (!isCallSlotRevert()) {
            if (simPosSign.equals(mCallNetwork1)) {
                return 0;
            }
            if (simPosSign.equals(mCallNetwork2)) {
                return 1;
            }
        } else {
            if (simPosSign.equals(mCallNetwork1)) {
                return 1;
            }
            if (simPosSign.equals(mCallNetwork2)) {
                return 0;
            }
        }
        return getDefaultSimPos();
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // The extra named by mCallLogExtraField is read first as a string, then as an int; an int
        // extra of 1 becomes "1" and is compared as text. With neither present, the default slot
        // is used. Any value other than mCallNetwork1 gives slot 1, and the revert flag is not
        // consulted.
        String phone1 = intent.getStringExtra(mCallLogExtraField);
        if (phone1 == null) {
            int slotId = intent.getIntExtra(mCallLogExtraField, -1);
            if (slotId == -1) {
                return getDefaultSimPos();
            } else {
                phone1 = String.valueOf(slotId);
            }
        }

        return (phone1 == null || phone1.equals(mCallNetwork1)) ? 0 : 1;
    }

    @Override
    public int getSimPosByMmsAddedFiledValue(String simPosSign) {
        return getSimPosBySmsAddedFiledValue(simPosSign);
    }

    @Override
    public int getSimPosBySmsAddedFiledValue(String simPosSign) {

        // A null or empty value uses the default slot.
        if (TextUtils.isEmpty(simPosSign))
            return getDefaultSimPos();

        // An exact match with mMsgNetwork1 or a leading 'C' gives slot 0, and this test comes
        // first, so "GSM" equal to mMsgNetwork1 still gives 0. Otherwise, a match with
        // mMsgNetwork2 or a leading 'G' gives 1, and anything else gets the default slot; the SMS
        // revert flag is not consulted.
        char ch = simPosSign.charAt(0);
        if (simPosSign.equals(mMsgNetwork1) || ch == 'C') {
            return 0;
        } else if (simPosSign.equals(mMsgNetwork2) || ch == 'G') {
            return 1;
        } else {
            return getDefaultSimPos();
        }
    }

    @Override
    public int getSimSlotNum() {
        // The available-slot scan uses this count, and the slot-indexed getters cover only indexes
        // 0 and 1.
        return 2;
    }

    @Override
    public String getSmsDbAddedField() {
        return mMsgExtraField;
    }

    @Override
    public String getSmsDbAddedFieldValue(final int slot) {
        switch (slot) {
        case 0:
            return mMsgNetwork1;
        case 1:
            return mMsgNetwork2;
        default:
            break;
        }
        return null;
    }

    @Override
    public String getSmsDbAddedTable() {
        // A null table lets reCorrectSmsFiledValue and reCorrectMmsFiledValue run; a subclass
        // returning a table name makes both return at once.
        return null;
    }

    @Override
    public String getSmsDbAddedTableField() {
        return null;
    }

    @Override
    public Uri getSmsDbAddedTableUri() {
        return null;
    }

    protected Object getmMSimSmsManager(final int slot) {
        // Fetches the isms binder through the hidden ServiceManager.getService by reflection and
        // wraps it as ISms; any Throwable, including a missing class, returns null, which makes
        // detect() fail. The slot is not used.
        try {
            Method getService = null;

            Class<?> serviceManagerClass = Class
                    .forName("android.os.ServiceManager");
            getService = serviceManagerClass.getMethod("getService",
                    new Class[] { String.class });
            IBinder b = (IBinder) getService.invoke(null, "isms");
            return ISms.Stub.asInterface(b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void initSlotRevertValues() {
    }

    @Override
    public boolean isCallSlotRevert() {
        return mEnableCallLogRevert;
    }

    @Override
    public boolean isDualSimPhone() {
        return true;
    }

    @Override
    public boolean isMmsNetworkAvailable(final int slot) {
        // Checks the network info for getMobileType's type; no info counts as unavailable.
        ConnectivityManager connMgr = (ConnectivityManager) DualSimUtils
                .APPLICATION_CONTEXT.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = connMgr.getNetworkInfo(getMobileType(slot));
        return (ni != null) ? ni.isAvailable() : false;
    }

    @Override
    public boolean isServiceAvaliable(final int slot) {
        // Calls isRadioOn by reflection on the shared ITelephony for any slot; no binder or any
        // failure gives false.
        ITelephony iPhone = DualSimUtils.getITelephony();
        try {
            if (iPhone != null) {
                return (Boolean) ReflecterHelper.invokeMethod(iPhone, "isRadioOn");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public boolean isSmsSlotRevert() {
        return mEnableSmsLogRevert;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener,
            int events) {
        ((TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.TELEPHONY_SERVICE)).listen(listener,
                events);
    }

    @Override
    public String getPushReceiverFromString() {
        return "from";
    }

    @Override
    public String getSimPhoneNumber(int slot) {
        return ((TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
    }

    @Override
    public void reCorrectCallLogFiledValue() {
        Context ctx = DualSimUtils.APPLICATION_CONTEXT;
        Uri uri = CallLog.Calls.CONTENT_URI;
        // Acts only when DetectorUtils.isFieldValueExist reports false for the configured pair.
        // The column's values are gathered and blanks and values starting with '-' are dropped;
        // when exactly two remain and neither is configured, they replace mCallNetwork1/2 in an
        // order matching the old pair. With more than two, nothing changes.
        if (!DetectorUtils.isFieldValueExist(ctx, uri, mCallLogExtraField,
                mCallNetwork1, mCallNetwork2)) {
            ArrayList<String> list = DetectorUtils.getDbFiledValues(ctx, uri, "calls", mCallLogExtraField);

            if (list == null || list.size() < 2)
                return;

            for (int i = 0; i < list.size(); i++) {
                // Index i steps back after a removal, so the element shifted into place i is
                // checked too.
                if (TextUtils.isEmpty(list.get(i))
                        || list.get(i).startsWith("-")) {
                    list.remove(i);
                    i--;
                }
            }
            if (list.size() >= 2 && !list.contains(mCallNetwork1)
                    && !list.contains(mCallNetwork2)) {
                if (list.size() == 2) {
                    // The product is non-negative when the database pair sorts in the same
                    // case-insensitive direction as the configured pair. Example: old "a","b"
                    // compares negative and database "x","y" compares negative, so "x" becomes
                    // slot 0's value; database "y","x" flips the sign and is swapped.
                    if ((list.get(0).compareToIgnoreCase(list.get(1))
                            * mCallNetwork1.compareToIgnoreCase(mCallNetwork2)) >= 0) {
                        mCallNetwork1 = list.get(0);
                        mCallNetwork2 = list.get(1);
                    } else {
                        mCallNetwork1 = list.get(1);
                        mCallNetwork2 = list.get(0);
                    }
                }
                return;
            }
        }
    
    }

    @Override
    public void reCorrectMmsFiledValue() {
        Context ctx = DualSimUtils.APPLICATION_CONTEXT;
        Uri uri = Uri.parse("content://mms");
        // Skipped when a separate SMS table is declared or isFieldValueExist finds the configured
        // MMS values; the rest follows reCorrectCallLogFiledValue over the pdu rows.
        if (null != getSmsDbAddedTable()
                || DetectorUtils.isFieldValueExist(ctx, uri, mMmsExtraField,
                        mMMsNetwork1, mMMsNetwork2)) {
            return;
        }

        ArrayList<String> list = DetectorUtils.getDbFiledValues(ctx, uri,
                "pdu", mMmsExtraField);

        if (list == null || list.size() < 2)
            return;

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(list.get(i)) || list.get(i).startsWith("-")) {
                list.remove(i);
                i--;
            }
        }

        if (list.size() < 2 || list.contains(mMMsNetwork1)
                || list.contains(mMMsNetwork2))
            return;

        String simPos = mMMsNetwork1 + "#" + mMMsNetwork2;

        if (list.size() == 2) {
            if ((list.get(0).compareToIgnoreCase(list.get(1)) *
                    mMMsNetwork1.compareToIgnoreCase(mMMsNetwork2)) >= 0) {
                mMMsNetwork1 = list.get(0);
                mMMsNetwork2 = list.get(1);
            } else {
                mMMsNetwork1 = list.get(1);
                mMMsNetwork2 = list.get(0);
            }
        }
    }

    @Override
    public void reCorrectSmsFiledValue() {

        Context ctx = DualSimUtils.APPLICATION_CONTEXT;
        Uri uri = Uri.parse("content://sms");
        // Same procedure for the SMS provider's sms rows and mMsgNetwork1/2.
        if (null != getSmsDbAddedTable()
                || DetectorUtils.isFieldValueExist(ctx, uri, mMsgExtraField,
                        mMsgNetwork1, mMsgNetwork2)) {
            return;
        }

        ArrayList<String> list = DetectorUtils.getDbFiledValues(ctx, uri,
                "sms", mMsgExtraField);

        if (list == null || list.size() < 2)
            return;

        for (int i = 0; i < list.size(); i++) {
            if (TextUtils.isEmpty(list.get(i)) || list.get(i).startsWith("-")) {
                list.remove(i);
                i--;
            }
        }

        if (list.size() < 2 || list.contains(mMsgNetwork1)
                || list.contains(mMsgNetwork2))
            return;

        String simPos = mMsgNetwork1 + "#" + mMsgNetwork2;

        if (list.size() == 2) {
            if ((list.get(0).compareToIgnoreCase(list.get(1))
                    * mMsgNetwork1.compareToIgnoreCase(mMsgNetwork2)) >= 0) {
                mMsgNetwork1 = list.get(0);
                mMsgNetwork2 = list.get(1);
            } else {
                mMsgNetwork1 = list.get(1);
                mMsgNetwork2 = list.get(0);
            }
        }
    }

    @Override
    public boolean requestRouteToHost(int networkType, int hostAddress) {
        Context context = DualSimUtils.APPLICATION_CONTEXT;
        ConnectivityManager mConnService = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // networkType is handed to getMmsType as its slot, which the base ignores, so the route is
        // requested on the MMS type (0 before Froyo).
        return mConnService.requestRouteToHost(
                getMmsType(networkType), hostAddress);
    }

    @Override
    public int sendMultipartTextMessage(int simId, String smsc, String desc,
            ArrayList<String> mSmsTextsList, ArrayList<PendingIntent> mSentIntents,
            ArrayList<PendingIntent> mDeliveryIntents) {
        // The base sends nothing and reports -1.
        return -1;
    }

    @Override
    public void setCallSlotRevert(boolean enable) {
        mEnableCallLogRevert = enable;
    }

    @Override
    public void setSmsSlotRevert(boolean enable) {
        mEnableSmsLogRevert = enable;
    }

    @Override
    public String getMmsSimCardTypeByIntent(Intent intent) {
        return null;
    }

    @Override
    public DualSimUtils.PHONE_TYPE getPhoneTypeBySmsExtraValue(String simPosSign) {
        // Slot 1 is treated as GSM, and every other result, including 0 and -1, as CDMA.
        return getSimPosBySmsAddedFiledValue(simPosSign) == 1
                ? DualSimUtils.PHONE_TYPE.GSM : DualSimUtils.PHONE_TYPE.CDMA;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        return null;
    }

    @Override
    public boolean isSimStateIsReady(int slotId) {
        // The base never reports a ready SIM, so availability rests on the IMSI check in
        // getAvailableSimPosList.
        return false;
    }
    
    @Override
    public String getOperator(int slotId) {
        // Tries four reflective getters on the slot's telephony manager, moving on while the
        // result is empty: the two slot-taking variants with slotId, then getSimOperatorName, then
        // getSimOperator. Exceptions are ignored. The result is empty when that last call throws;
        // otherwise it is whatever that call returns, null included.
        String operator = null;
        try {
            operator = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(slotId),
                    "getSimOperatorNameGemini", new Object[] {slotId});
        } catch (Exception ex) {
            
        }
        
        if (TextUtils.isEmpty(operator)) {
            try {
                operator = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(slotId),
                        "getSimOperatorGemini", new Object[] {slotId});
            } catch (Exception ex) {
                
            }
            
            if (TextUtils.isEmpty(operator)) {
                try {
                    operator = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(slotId),
                            "getSimOperatorName");
                } catch (Exception ex) {
                    
                }
                
                
                if (TextUtils.isEmpty(operator)) {
                    operator = "";
                    try {
                        operator = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(slotId),
                                "getSimOperator");
                    } catch (Exception e) {
                        
                    }
                }
            }
        }
        
        return operator;
    }
    
    @Override
    public Uri getSimContactUriBySimslot(int slot) {
        return null;
    }

    @Override
    public boolean directCall(Context context, String phoneNum, int simId) {
        return false;
    }
    
    @Override
    public void loadCallLogsSimInfo(Context context) {
        // Builds a fresh map from every call-log row's id and extra column, then publishes it with
        // one reference swap under the lock. A failing query leaves an empty or partial map that
        // still replaces the old one, and the cursor is closed in every case.
        SystemUtils.checkOnMainThread();
        String[] PROJECTION;
        PROJECTION = new String[] { CallLog.Calls._ID, mCallLogExtraField };

        SafeContentResolver resolver = new SafeContentResolver(context);
        HashMap<Long, String> result = new HashMap<>();

        Cursor cursor = null;
        try {
            cursor = resolver.query(CallLog.Calls.CONTENT_URI, PROJECTION,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long id = cursor.getLong(cursor.getColumnIndex(PROJECTION[0]));
                    String simInfo = cursor.getString(cursor
                            .getColumnIndex(PROJECTION[1]));
                    result.put(id, simInfo);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        synchronized (mCallLogLock) {
            mCallLogExtMap = result;
        }
    }
    
    @Override
    public int getSimByCallLogId(long callLogId) {
        // Returns the slot whose configured call-log value equals the cached value for this id,
        // comparing with TextUtils.equals. An id missing from the last load, or a value matching
        // neither slot, gives -1; the revert flag is not applied.
        if (mCallLogExtMap.containsKey(callLogId)) {
            String callLogSim = mCallLogExtMap.get(callLogId);
            if (TextUtils.equals(callLogSim, getCallDbAddedFieldValue(0))) {
                return 0;
            } else if (TextUtils.equals(callLogSim, getCallDbAddedFieldValue(1))) {
                return 1;
            }
        }
        return -1;
    }
}
