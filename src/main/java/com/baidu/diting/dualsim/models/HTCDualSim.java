/*
 * Adapts an HTC dual-SIM phone to the AbsDaulSim interface by calling hidden telephony methods
 * through ReflecterHelper. Most slot operations first turn a slot position (0 or 1) into a card id
 * with GetCardIdByPos. That card id is then passed to an Ext method such as getCallStateExt or
 * endCallExt, or used to pick a network type, MMS feature name or phonebook URI. The constructor
 * and init set the extra-field names and network values that tag and read SMS, MMS and call-log
 * entries, chosen by model string, SDK level and which columns the SMS table has. One
 * TelephonyManager is cached and shared by both slots, and failed reflective calls mostly fall
 * back to a default result.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HTCDualSim extends AbsDaulSim {
    /**
     * Filled lazily by getMSimTelephonyManager and returned for every slot position; stays null if
     * getSystemService failed.
     */
    private TelephonyManager mMSimTelephonyManager = null;
    /**
     * Fallback card ids for slots 0 and 1 when the phone reports no phone type; they match the "1"
     * and "5" network values set in init, and the special-model branch changes them to 2 and 1.
     */
    private int mCardId1 = 1;
    private int mCardId2 = 5;

    // Adjusts the extra fields, network values and card ids to the model and the SMS table's columns
    public HTCDualSim() {
        String model = DualSimUtils.getModel();
        if (model != null) {
            model = model.toLowerCase();
            boolean bSpecial = false;
            // Model checks are substring matches on the lowercased model, so any model containing
            // one of these fragments counts.
            if (model.indexOf("t528d") > -1 || model.indexOf("t328d") > -1
                    || model.indexOf("z510d") > -1 || model.indexOf("802d") > -1
                    || model.indexOf("jeldd") > -1 || model.indexOf("x720d") > -1
                    || model.indexOf("t329d") > -1 || model.indexOf("609d") > -1
                    || model.indexOf("t327d") > -1 || model.indexOf("603e") > -1) {
                bSpecial = true;
            }
            if (model.indexOf("809d") >= 0) {
                bSpecial = true;
            }

            // Other models ending in "d" count as special only when hasField returns RESULT_SUCCESS
            // for is_cdma_format on the SMS table.
            if(!bSpecial && model.endsWith("d")) {
                if(DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, Telephony.Sms.CONTENT_URI,
                            "is_cdma_format") == DetectorUtils.RESULT_SUCCESS) {
                    bSpecial = true;
                }
            }
            // For special models, SMS uses "1" for slot 0 and "0" for slot 1, while calls and MMS
            // use "2" and "1", matching the card ids 2 and 1 set just below.
            if (bSpecial) {
                mMsgExtraField = "is_cdma_format";
                mMsgNetwork1 = "1";
                mMsgNetwork2 = "0";
                mCallNetwork1 = "2";
                mMMsNetwork1 = "2";
                mCallNetwork2 = "1";
                mMMsNetwork2 = "1";

                mCardId1 = 2;
                mCardId2 = 1;
            }

            // From SDK 17 on, the call network values become "10" and "11" for every model,
            // overriding both init's values and the special branch.
            if (DualSimUtils.getSDKVersion() >= 17) {
                mCallNetwork1 = "10";
                mCallNetwork2 = "11";

                if (model.indexOf("802w") > -1 || model.indexOf("802t") > -1
                        || model.indexOf("d816w") > -1) {
                    mMsgExtraField = "is_cdma_format";
                    mMsgNetwork1 = "0";
                    mMsgNetwork2 = "1";
                }
            }

            // Skipped when an earlier branch already chose is_cdma_format, so the two
            // content-provider queries below run only otherwise.
            if (!mMsgExtraField.equals("is_cdma_format")) {
                // A hasField other than RESULT_SUCCESS for sim_slot together with RESULT_SUCCESS for
                // is_cdma_format switches to is_cdma_format with networks "0" and "1", the reverse
                // of the special case's "1" and "0".
                if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, Telephony.Sms.CONTENT_URI,
                        "sim_slot") != DetectorUtils.RESULT_SUCCESS
                        && DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, Telephony.Sms.CONTENT_URI,
                                "is_cdma_format") == DetectorUtils.RESULT_SUCCESS) {
                    mMsgExtraField = "is_cdma_format";
                    mMsgNetwork1 = "0";
                    mMsgNetwork2 = "1";
                }
            }
        }
    }

    @Override
    public int getDetectorId() {
        return 20;
    }

    @Override
    protected void init() {
        mCallLogExtraField = "phone_type";

        mMmsExtraField = "phone_type";
        mMsgExtraField = "sim_slot";
        mMsgNetwork1 = "1";
        mMMsNetwork1 = "1";
        mCallNetwork1 = "1";
        mMsgNetwork2 = "5";
        mMMsNetwork2 = "5";
        mCallNetwork2 = "5";
    }

    /**
     * The phone's own main or sub phone type wins; only a result of zero or less (including -1 on
     * failure) falls back to the stored id, e.g. pos 1 on a non-special model with no reflective
     * method gives 5.
     */
    private int GetCardIdByPos(int pos) {
        int cardId = getPhoneType(pos);
        if (cardId <= 0) {
            if (pos == 0) {
                cardId = mCardId1;
            } else {
                cardId = mCardId2;
            }
        }
        return cardId;
    }

    /**
     * Slot 0 asks getMainPhoneType and any other position asks getSubPhoneType; -1 comes back when
     * there is no manager or the call throws, including when a null result cannot be unboxed.
     */
    private int getPhoneType(int pos) {
        TelephonyManager manager = getMSimTelephonyManager(pos);
        int type = -1;

        try {
            if (manager != null) {
                if (pos == 0) {
                    type = (Integer) (ReflecterHelper.invokeMethod(manager, "getMainPhoneType"));
                } else {
                    type = (Integer) (ReflecterHelper.invokeMethod(manager, "getSubPhoneType"));
                }
            }
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Models listed here are accepted as dual SIM by detect even when the two IMEIs are missing or
     * equal.
     */
    private boolean isDefaultDualSim() {
        boolean result = false;
        String sModel = DualSimUtils.getModel();
        if (sModel != null) {
            sModel = sModel.toLowerCase();
            if (sModel.indexOf("609d") > -1 || sModel.indexOf("603e") > -1
                    || sModel.indexOf("809d") > -1 || sModel.indexOf("802d") > -1
                    || sModel.indexOf("802w") > -1 || sModel.indexOf("802t") > -1
                    || sModel.indexOf("d816w") > -1 || sModel.indexOf("d816d") > -1) {
                result = true;
            }
        }

        return result;
    }

    @Override
    public TelephonyManager getMSimTelephonyManager(int simPos) {
        // A failed lookup leaves the field null, so the next call tries again; simPos only goes
        // into the log message.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager:simPos", simPos, e});
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public ITelephony getITelephonyMSim(int simPos) {
        ITelephony iTelephony = null;

        // Looks up the telephony binder on every call; simPos is not used, the slot is chosen
        // later by the card id passed to the Ext method.
        iTelephony = ITelephony.Stub.asInterface(ServiceManagerCompat.getService(Context.TELEPHONY_SERVICE));

        return iTelephony;
    }

    @Override
    protected void answerRingingCall(int simPos) {
        try {
            // Errors are swallowed, so a missing answerRingingCallExt leaves the call ringing
            // without any signal to the caller.
            ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "answerRingingCallExt",
                    GetCardIdByPos(simPos));
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean endCall(int simPos) {
        boolean result = false;
        try {
            // Returns false when endCallExt is absent, throws or returns null.
            result = (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simPos),
                    "endCallExt", GetCardIdByPos(simPos));
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public int getMmsType(int simPos) {
        // Worked values: on a z510d card 1 gives 23, card 2 gives 25, anything else 2; on an 8060
        // card 1 gives 102 and card 5 gives 202; otherwise 1 gives 29, 2 gives 27, 5 gives 31,
        // other ids 0.
        String cardId = String.valueOf(GetCardIdByPos(simPos));
        String model = DualSimUtils.getModel();
        if (model != null) {
            model = model.toLowerCase();

            if (model.indexOf("z510d") > -1) {
                return cardId.equals("1") ? 23
                        : cardId.equals("2") ? 25
                                : 2;
            }

            // An 8060 with card id 2 does not return here and falls through to the general
            // mapping, giving 27.
            if (model.indexOf("8060") > -1) {
                if (cardId.equals("1")) {
                    return 102;
                }
                if (cardId.equals("5")) {
                    return 202;
                }
            }
        }

        return cardId.equals("1") ? 29
                : cardId.equals("2") ? 27
                        : cardId.equals("5") ? 31 : 0;
    }

    @Override
    public String getMmsSimCardTypeByIntent(Intent intent) {
        int defaultValue = 1;
        // A missing extra counts as 1: with default ids that equals mCardId1 and gives
        // mMMsNetwork1 "1", but for special models (mCardId1 = 2) it gives mMMsNetwork2 "1".
        int id = intent.getIntExtra(mCallLogExtraField, defaultValue);
        if (id == mCardId1) {
            return mMMsNetwork1;
        } else {
            return mMMsNetwork2;
        }
    }

    @Override
    public int getMmsNetworkType(Object objNetworkInfo) {
        int result = -1;
        try {
            NetworkInfo networkInfo = (NetworkInfo) objNetworkInfo;
            // Only a connected network whose type name contains "mms" is queried for its extended
            // type; any other NetworkInfo, null, or an object that is not a NetworkInfo yields -1.
            if (networkInfo != null && networkInfo.getTypeName().indexOf("mms") >= 0
                    && networkInfo.isConnected()) {
                result = (Integer) ReflecterHelper.invokeMethod(objNetworkInfo, "getTypeExt");
            } else {
                result = -1;
            }
        } catch (Throwable e) {
        }

        return result;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        String cardId = String.valueOf(GetCardIdByPos(simPos));

        // Unlike getMmsType, this test is on the model string as returned, not lowercased.
        if (DualSimUtils.getModel().indexOf("8060") > -1) {
            if (cardId.equals("1")) {
                return "enableSLOT1MMS";
            } else if (cardId.equals("5")) {
                return "enableSLOT2MMS";
            }
        } else {
            // Card 1 maps to the GSM feature, 2 to CDMA, 5 to the sub GSM feature; any other id,
            // or an 8060 with card id 2, falls back to "enableMMS".
            if (cardId.equals("1")) {
                return "enableGSMMMS";
            } else if (cardId.equals("2")) {
                return "enableCDMAMMS";
            } else if (cardId.equals("5")) {
                return "enableSUBGSMMMS";
            }
        }

        return "enableMMS";
    }

    @Override
    public Object getmMSimSmsManager(int slot) {
        return ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
    }

    @Override
    public String getIMSI(int simPos, Context context) {
        TelephonyManager tm = getMSimTelephonyManager(simPos);
        String result = null;
        try {
            // Returns null when getSubscriberIdExt is missing or fails; the context argument is
            // not used.
            result = (String) ReflecterHelper.invokeMethod(tm, "getSubscriberIdExt",
                    GetCardIdByPos(simPos));
        } catch (Throwable e) {
        }

        return result;
    }
    
    @Override
    public ISimInterface detect(Context context, boolean bForce) {
        // After the base check passes, probing getSubscriberIdExt rejects the device only when
        // that method does not exist; other failures of the probe are ignored.
        ISimInterface result = super.detect(context, bForce);
        if(result != null) {
            try {
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(0),
                        "getSubscriberIdExt", GetCardIdByPos(0));
            } catch (NoSuchMethodException e) {
                result = null;
            } catch (Throwable e) {
            }
        }
        int mainPhoneType = getPhoneType(0);
        int subPhoneType = getPhoneType(1);
        
        if(result != null) {
            String slot1IMEI = getIMEI(0);
            String slot2IMEI = getIMEI(1);
            // Two present and distinct IMEIs confirm dual SIM; otherwise the device is kept only
            // if isDefaultDualSim lists its model.
            if(TextUtils.isEmpty(slot1IMEI) || TextUtils.isEmpty(slot2IMEI) || slot1IMEI.equals(slot2IMEI)) {
                if(isDefaultDualSim()) {
                    return this;
                } else
                    return null;
            }
            return this;
        }
    
        return null;
    }

    @Override
    public int getMobileType(int simPos) {
        // Worked values: on a z510d card 1 gives 22 and card 2 gives 24; on an 8060 card 1 gives
        // 102 and card 5 gives 202; otherwise 1 gives 28, 2 gives 26, 5 gives 30, other ids 0.
        String cardId = String.valueOf(GetCardIdByPos(simPos));
        String model = DualSimUtils.getModel();
        if (model != null) {
            model = model.toLowerCase();

            if (model.indexOf("z510d") >= 0) {
                if (cardId.equals("1")) {
                    return 22;
                }
                if (cardId.equals("2")) {
                    return 24;
                }
            }

            if (model.indexOf("8060") > -1) {
                if (cardId.equals("1")) {
                    return 102;
                }
                if (cardId.equals("5")) {
                    return 202;
                }
            }
        }

        return cardId.equals("1") ? 28
                : cardId.equals("2") ? 26
                        : cardId.equals("5") ? 30 : 0;
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        TelephonyManager tm = getMSimTelephonyManager(simPos);
        // Stays CALL_STATE_IDLE when getCallStateExt is absent or fails.
        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            result = (Integer) ReflecterHelper.invokeMethod(tm, "getCallStateExt",
                    GetCardIdByPos(simPos));
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getPhoneState", simPos, e});
        }

        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener mPhoneStateListener, int events) {
        // Registers on the single shared manager, so one listener receives events for the whole
        // phone rather than one slot.
        TelephonyManager daulSim = getMSimTelephonyManager(0);
        daulSim.listen(mPhoneStateListener, events);
    }

    @Override
    public Uri getSimContactUriBySimslot(int simPos) {
        Uri result = Uri.parse("content://icc/sim/phonebook");
        String cardId = String.valueOf(GetCardIdByPos(simPos));
        // Card 1 reads the SIM phonebook, 2 the RUIM phonebook, 5 the sub-SIM phonebook; any other
        // id keeps the SIM phonebook set above.
        if (cardId.equals("1")) {
            result = Uri.parse("content://icc/sim/phonebook");
        } else if (cardId.equals("2")) {
            result = Uri.parse("content://icc/ruim/phonebook");
        } else if (cardId.equals("5")) {
            result = Uri.parse("content://icc/subsim/phonebook");
        }
        return result;
    }

    @Override
    public int getSimPosByMmsAddedFiledValue(String value) {
        // Only the first character is compared, e.g. with default values "1" gives slot 0 and "5"
        // slot 1, and with special values "2" gives slot 0 and "1" slot 1; 'C' and 'G' are also
        // accepted for slots 0 and 1.
        if (TextUtils.isEmpty(value)) {
            return getDefaultSimPos();
        }
        char p = value.charAt(0);
        if (p == mMMsNetwork1.charAt(0) || p == 'C') {
            return 0;
        } else if (p == mMMsNetwork2.charAt(0) || p == 'G') {
            return 1;
        } else
            return getDefaultSimPos();
    }

    @Override
    public String getMmsDbAddedFieldValue(int simPos) {
        // Inverse of getSimPosByMmsAddedFiledValue for positions 0 and 1; any other position
        // yields null.
        if (simPos == 0) {
            return mMMsNetwork1;
        } else if (simPos == 1) {
            return mMMsNetwork2;
        } else
            return null;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        int defaultValue = 1;
        // Same rule as getMmsSimCardTypeByIntent but returns the SMS network values, so with
        // special models a missing extra gives mMsgNetwork2 "0".
        int id = intent.getIntExtra(mCallLogExtraField, defaultValue);
        if (id == mCardId1) {
            return mMsgNetwork1;
        } else {
            return mMsgNetwork2;
        }
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // A missing extra becomes "0", which then goes through getSimPosByCallAddedFiledValue like
        // a stored call-log value.
        String mSimCardAddedField = "" + intent.getIntExtra(mCallLogExtraField, 0);
        return getSimPosByCallAddedFiledValue(mSimCardAddedField);
    }

    @Override
    public String getPushReceiverFromString() {
        return mCallLogExtraField;
    }

    @Override
    public String getOperator(int simPos) {
        String operator = null;
        TelephonyManager manager = getMSimTelephonyManager(simPos);
        try {
            // Unlike most methods here, the raw slot position is passed rather than the card id;
            // getSimOperatorExt is tried next, then the base implementation.
            operator = (String) ReflecterHelper.invokeMethod(manager, "getSimOperator",
                    new Object[] {
                        simPos
                    });

        } catch (Exception e1) {
            try {
                operator = (String) ReflecterHelper.invokeMethod(manager, "getSimOperatorExt",
                        new Object[] {
                            simPos
                        });
            } catch (Exception e2) {
                operator = super.getOperator(simPos);
            }
        }

        return operator;
    }

    @Override
    public String getIMEI(int simPos) {
        TelephonyManager tm = getMSimTelephonyManager(simPos);
        String result = null;
        try {
            // Null on failure; detect treats an empty or null IMEI as unconfirmed dual SIM.
            result = (String) ReflecterHelper.invokeMethod(tm, "getDeviceIdExt",
                    GetCardIdByPos(simPos));
        } catch (Throwable e) {
        }

        return result;
    }

    @Override
    public boolean isMmsNetworkAvailable(int simPos) {
        ConnectivityManager connectivity =
                (ConnectivityManager) (DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService(Context.CONNECTIVITY_SERVICE));
        // The value from getMobileType is passed as a network type to getNetworkInfo; when the
        // device knows no network of that type the base class decides.
        int mobileType = getMobileType(simPos);
        NetworkInfo networkInfo = connectivity.getNetworkInfo(mobileType);
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }

        return super.isMmsNetworkAvailable(simPos);
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        boolean ret = false;
        ITelephony iTelephony = getITelephonyMSim(simPos);
        if (iTelephony == null) {
            return ret;
        }
        try {
            // Also false when the binder is missing or isRadioOnExt throws or returns null.
            ret = (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOnExt",
                    GetCardIdByPos(simPos));
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simPos, e});
            ret = false;
        }

        return ret;
    }

    @Override
    public Uri getCarriersUri(int simPos) {
        return Telephony.Carriers.CONTENT_URI;
    }

    @Override
    public boolean isSimStateIsReady(int simPos) {
        TelephonyManager tm = getMSimTelephonyManager(simPos);
        if (tm != null) {
            try {
                // True only when getIccState with the card id returns SIM_STATE_READY; any failure
                // counts as not ready.
                int result = (Integer) ReflecterHelper.invokeMethod(tm, "getIccState",
                        GetCardIdByPos(simPos));
                return result == TelephonyManager.SIM_STATE_READY;
            } catch (Exception e) {
            }
        }

        return false;
    }

    @Override
    public int endMmsConnectivity(int simPos) {
        // Only 8060 models release the MMS feature here, using the same feature name that
        // beginMmsConnectivity requested.
        if (DualSimUtils.getModel().indexOf("8060") > -1) {
            ConnectivityManager connectivity =
                    (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivity.stopUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    getMmsNetworkFeature(simPos));
        }
        return super.endMmsConnectivity(simPos);
    }

    @Override
    public int beginMmsConnectivity(int simPos) {
        if (DualSimUtils.getModel().indexOf("8060") > -1) {
            // On 8060 models with Android 4.4 or later no feature is requested and 0 is returned
            // straight away.
            if (DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
                return 0;
            }
            ConnectivityManager connectivity =
                    (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            return connectivity.startUsingNetworkFeature(ConnectivityManager.TYPE_MOBILE,
                    getMmsNetworkFeature(simPos));
        }
        return super.beginMmsConnectivity(simPos);
    }

    @Override
    public boolean requestRouteToHost(int simPos, int mCsdMmsRoute) {
        // On 8060 models with Android 4.4 or later routing counts as done without asking the base
        // class.
        if (DualSimUtils.getModel().indexOf("8060") > -1) {
            if (DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
                return true;
            }
        }
        return super.requestRouteToHost(simPos, mCsdMmsRoute);
    }

    @Override
    public boolean directCall(Context context, String number, final int simPos) {
        Intent intent =
                new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // The card id travels as the phone_type extra so the dialer places the call on that card;
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context start the call screen.
        String phoneType = String.valueOf(GetCardIdByPos(simPos));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.putExtra(mCallLogExtraField, Integer.parseInt(phoneType));
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public String getSimPhoneNumber(int simPos) {
        String result = "";
        try {
            // Starts as an empty string, so a failed getLine1NumberExt returns "" rather than
            // null.
            result =
                    (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simPos),
                            "getLine1NumberExt", GetCardIdByPos(simPos));
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getSimPhoneNumber", simPos, e});
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public ArrayList getAvailableSimPosList() {
        final int count = getSimSlotNum();
        ArrayList mSimSlotNum = new ArrayList();
        for (int i = 0; i < count; i++) {
            // A slot counts as available only when its ICC state is ready and its IMSI passes
            // isValidIMSI.
            if (isSimStateIsReady(i) && DualSimUtils.isValidIMSI(getIMSI(i, DualSimUtils.APPLICATION_CONTEXT))) {
                mSimSlotNum.add(i);
            }
        }
        return mSimSlotNum;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean flag = false;
        try {
            // True only when the reflective cancelMissedCallsNotification call did not throw.
            ITelephony mt = getITelephonyMSim(0);
            ReflecterHelper.invokeMethod(mt, "cancelMissedCallsNotification");
            flag = true;
        } catch (Throwable t) {
        }

        return flag;
    }

    @Override
    public int sendMultipartTextMessage(int mSimSlotPos,
            String destinationAddress,
            String scAddress, ArrayList parts,
            ArrayList sentIntents,
            ArrayList deliveryIntents) {
        return 0;
    }

    @Override
    public int getDataState(int mSimSlotPos) {
        int state = TelephonyManager.DATA_DISCONNECTED;
        try {
            // Stays DATA_DISCONNECTED when getDataStateExt is absent or fails.
            state = (Integer) ReflecterHelper.invokeMethod(getMSimTelephonyManager(mSimSlotPos),
                    "getDataStateExt", GetCardIdByPos(mSimSlotPos));
        } catch (Throwable e) {
        }
        return state;
    }
    
}
