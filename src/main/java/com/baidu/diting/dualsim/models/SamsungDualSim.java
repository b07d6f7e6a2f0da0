/*
 * Adapts Samsung dual-SIM phones to the AbsDaulSim interface by mapping each SIM position to its
 * own TelephonyManager, ITelephony binder, content URI or intent extra. init() probes the SMS and
 * call-log providers and the device model to pick the extra field names and network values, and
 * sets the isBand, isSimSlot and isSimId flags that later lookups branch on.
 * getMSimTelephonyManager lazily fills a two-element manager cache, trying three lookup strategies
 * until isValidTelephoneMgr accepts a distinct pair; most per-SIM queries go through that cache.
 * Failures are mostly caught and logged, leaving defaults such as empty strings, false or idle
 * state.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualPhoneStateListener;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

public class SamsungDualSim extends AbsDaulSim {

    @Override
    public int getDetectorId() {
        return 41;
    }

    /**
     * Lazily built cache of per-SIM managers, index 0 for the first SIM and 1 for the second; once
     * allocated it is never rebuilt, so a failed lookup leaves both slots null for later calls.
     */
    private TelephonyManager[] mMSimTelephonyManager = null;

    /**
     * Set when the SMS provider exposes a "band" column instead of "phonetype"; it changes the
     * carriers URI, MMS feature and MMS type choices.
     */
    private boolean isBand = false;

    private boolean isSimSlot = false;

    private boolean isSimId = false;

    /**
     * Counts calls to isValidTelephoneMgr, starting at -1 so the first check makes it 0.
     */
    private int tryTime = -1;

    /**
     * The flags are read from mMsgExtraField and mCallLogExtraField after super() returns, so they
     * are only set here if those fields already hold one of the probed values by then; init() also
     * sets the same flags directly.
     */
    public SamsungDualSim() {
        super();
        if ("sim_slot".equals(mMsgExtraField)) {
            isSimSlot = true;
        } else if ("band".equals(mMsgExtraField)) {
            isBand = true;
        }
        if ("sim_id".equals(mCallLogExtraField)) {
            isSimId = true;
        }
    }

    /**
     * Returns "" instead of null when the device ID is null or the call throws, so callers can
     * compare results with equals without a null check.
     */
    private String getIMEI(TelephonyManager telManager) {
        String imsi = "";
        try {
            imsi = telManager.getDeviceId();
            if (imsi == null) {
                imsi = "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return imsi;
    }

    /**
     * Accepts the cached pair only when both managers are non-null, are different objects and
     * report different IMEIs; every rejection clears both slots so the next strategy starts from a
     * clean array. Two managers that both yield "" from getIMEI count as equal and are rejected.
     * The array itself must already be allocated.
     */
    private boolean isValidTelephoneMgr() {
        ++tryTime;
        if (mMSimTelephonyManager[0] == null || mMSimTelephonyManager[1] == null) {
            mMSimTelephonyManager[1] = null;
            mMSimTelephonyManager[0] = null;
            return false;
        } else {
            if (mMSimTelephonyManager[0] == mMSimTelephonyManager[1]) {
                mMSimTelephonyManager[1] = null;
                mMSimTelephonyManager[0] = null;
                return false;
            }

            String imei1 = getIMEI(mMSimTelephonyManager[0]);
            String imei2 = getIMEI(mMSimTelephonyManager[1]);

            if (imei1.equals(imei2)) {
                mMSimTelephonyManager[1] = null;
                mMSimTelephonyManager[0] = null;
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    protected void answerRingingCall(int simPos) {
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "answerRingingCall");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public ISimInterface detect(Context context, boolean listenPhoneStateChanged) {
        // Models containing "i779" or "w999" are claimed without the base-class detection, and
        // "i889" is refused outright; every other model falls through to super.detect.
        String model = DualSimUtils.getModel().toLowerCase();
        if (model != null) {
            if (model.indexOf("i779") > -1 || model.indexOf("w999") > -1) {
                return this;
            } else if (model.indexOf("i889") > -1) {
                return null;
            }
        }

        return super.detect(context, listenPhoneStateChanged);
    }

    @Override
    public boolean directCall(Context context, String number, int simPos) {
        boolean ret = true;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));

        try {
            intent.putExtra("simnum", Integer.parseInt(simPos > 0 ? mCallNetwork2 : mCallNetwork1));
            intent.putExtra("simId", simPos);
            intent.putExtra("simSlot", simPos);

            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        } catch (Exception e) {
            ret = false;
            DXbbLog.logWarn(TAG, e.getMessage());
        }

        return ret;
    }

    @Override
    protected boolean endCall(int simPos) {
        try {
            return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "endCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public java.util.ArrayList getAvailableSimPosList() {
        // For models containing "9502" or "7102" the list holds only slots whose SIM is ready, and
        // may be empty; only a null list (other models) defers to the base class.
        String model = DualSimUtils.getModel();
        java.util.ArrayList<Integer> simList = null;
        if (model != null) {
            model = model.toLowerCase();
            if (model.indexOf("9502") > -1 || model.indexOf("7102") > -1) {
                int simNum = getSimSlotNum();
                simList = new java.util.ArrayList<Integer>();
                for (int i = 0; i < simNum; ++i) {
                    try {
                        if (isSimStateIsReady(i)) {
                            simList.add(Integer.valueOf(i));
                        }
                    } catch (Exception e) {
                        DXbbLog.logWarn(TAG, e.getMessage());
                    }
                }
            }
        }

        if (simList == null) {
            simList = super.getAvailableSimPosList();
        }
        return simList;
    }

    @Override
    public Uri getCarriersUri(int simPos) {
        // Band-only devices keep their second SIM's APNs in the GSM carriers table; every other
        // configuration uses the secondary telephony provider.
        if (isBand && !isSimSlot) {
            if (simPos == 0) {
                return Uri.parse("content://telephony/carriers");
            } else {
                return Uri.parse("content://telephony_gsm/gsm_carriers");
            }
        }
        if (simPos == 0) {
            return Uri.parse("content://telephony/carriers");
        } else {
            return Uri.parse("content://telephony_secondary/carriers_secondary");
        }
    }

    @Override
    public int getDataState(int simId) {
        // Reports DATA_DISCONNECTED when no manager could be resolved for simId.
        TelephonyManager telephonyMgr = getMSimTelephonyManager(simId);
        return telephonyMgr != null ? telephonyMgr.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    @Override
    public String getGsmSmsReceivedAction() {
        return "android.provider.Telephony.GSM_SMS_RECEIVED";
    }

    @Override
    public String getIMEI(int simId) {
        // A null manager throws NullPointerException, which is caught, so the result is "" rather
        // than an exception.
        String imei = "";
        try {
            imei = getMSimTelephonyManager(simId).getDeviceId();
            if (imei == null) {
                imei = "";
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }

        return imei;
    }

    @Override
    public String getIMSI(int simId, Context ctx) {
        // Null from a missing manager, a failed call or an absent SIM all end up as "".
        String imsi = null;
        try {
            imsi = getMSimTelephonyManager(simId).getSubscriberId();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        if (imsi == null) {
            imsi = "";
        }
        return imsi;
    }

    @Override
    protected ITelephony getITelephonyMSim(int sim) {
        ITelephony iTelephonyMSim = null;
        if (sim == 1) {
            iTelephonyMSim = ITelephony.Stub.asInterface(
                    ServiceManagerCompat.getService("phone2"));
        } else {
            iTelephonyMSim = ITelephony.Stub.asInterface(
                    ServiceManagerCompat.getService("phone"));
        }
        return iTelephonyMSim;
    }

    @Override
    protected TelephonyManager getMSimTelephonyManager(int simPos) {
        // The managers are looked up once; later calls only index into the cached array.
        if (mMSimTelephonyManager == null) {
            mMSimTelephonyManager = new TelephonyManager[2];

            try {
                // First strategy: the standard telephony service for SIM 1 and a "phone2" system
                // service for SIM 2. The empty catch also swallows a ClassCastException if
                // "phone2" returns another type.
                mMSimTelephonyManager[0] =
                        (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                                .getSystemService(Context.TELEPHONY_SERVICE);
                mMSimTelephonyManager[1] =
                        (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                                .getSystemService("phone2");
            } catch (Exception e) {
            }

            if (!isValidTelephoneMgr()) {
                try {
                    // Second strategy: the static MultiSimTelephonyManager.getDefault(int) found
                    // by reflection, asked for slots 0 and 1.
                    Object params[] = {Integer.valueOf(0)};
                    mMSimTelephonyManager[0] = (TelephonyManager)ReflecterHelper.
                    invokeStaticMethod("android.telephony.MultiSimTelephonyManager",
                        "getDefault", params);

                    Object params1[] = {Integer.valueOf(1)};
                    mMSimTelephonyManager[1] = (TelephonyManager)ReflecterHelper.
                    invokeStaticMethod("android.telephony.MultiSimTelephonyManager",
                        "getDefault", params1);
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                }
            }

            // The managers above may be missing, identical or share one IMEI;
            // fall back to the TelephonyManager getters.
            if (!isValidTelephoneMgr()) {
                try {
                    mMSimTelephonyManager[0] = (TelephonyManager)ReflecterHelper.
                            invokeStaticMethod("android.telephony.TelephonyManager", "getFirst");
                } catch (Exception e) {
                    mMSimTelephonyManager[0] = null;
                    DXbbLog.logWarn(TAG, e.getMessage());
                }

                // getDefault is only tried when getFirst yields null or throws, so a non-null
                // first manager is kept.
                if (mMSimTelephonyManager[0] == null) {
                    try {
                        mMSimTelephonyManager[0] = (TelephonyManager)ReflecterHelper.
                                invokeStaticMethod("android.telephony.TelephonyManager", "getDefault");
                    } catch (Exception e) {
                        DXbbLog.logWarn(TAG, e.getMessage());
                    }
                }
                try {
                    mMSimTelephonyManager[1] = (TelephonyManager)ReflecterHelper.
                            invokeStaticMethod("android.telephony.TelephonyManager", "getSecondary");
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                    mMSimTelephonyManager[1] = null;
                }
            }
            // Returning null here leaves the cleared array in place, so every later call returns
            // null for slots 0 and 1 without retrying.
            if (!isValidTelephoneMgr()) {
                // Find no ways to get TelephoneManagers of SIM1 and SIM2.
                return null;
            }
        }

        // A simPos of 2 or more gets null rather than an index error.
        if (mMSimTelephonyManager != null && mMSimTelephonyManager.length > simPos) {
            return mMSimTelephonyManager[simPos];
        } else {
            return null;
        }
    }

    @Override
    public String getMmsNetworkFeature(int simId) {
        String feature = null;
        // isSimSlot is checked before isBand, so a device with both flags set uses the
        // "enableMMS"/"enableMMS2" pair.
        if (isSimSlot) {
            if (simId == 0) {
                feature = "enableMMS";
            } else {
                feature = "enableMMS2";
            }
        } else if (isBand) {
            if (simId == 0) {
                feature = "enableCDMAMMS";
            } else {
                feature = "enableGSMMMS";
            }
        } else {
            if (simId == 0) {
                feature = "enableMMS";
            } else {
                feature = "enableMMSSecondary";
            }
        }
        return feature;
    }

    @Override
    public String getMmsSimCardTypeByIntent(Intent intent) {
        String simType = null;
        // A missing "simSlot" extra counts as slot 0. On Android 4.4 or later, or when the slot is
        // 1, the slot number itself is the answer.
        int simPos = intent.getIntExtra("simSlot", 0);

        if (simPos == 1 || DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
            simType = String.valueOf(simPos);
        } else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
            // Before 4.4 a slot-0 WAP push is told apart by PDU format: "3gpp" goes to
            // mMMsNetwork2 ("1" after init) and "3gpp2" or anything else to mMMsNetwork1 ("0").
            final String newMsgType = intent.getStringExtra("format");
            if ("3gpp".equals(newMsgType)) {
                simType = this.mMMsNetwork2;
            } else if ("3gpp2".equals(newMsgType)) {
                simType = this.mMMsNetwork1;
            } else {
                simType = this.mMMsNetwork1;
            }
        } else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
            simType = this.mMMsNetwork2;
        } else {
            simType = this.mMMsNetwork1;
        }
        return simType;
    }

    @Override
    public int getMmsType(int simId) {
        int net = 0;
        // Below SDK 8 the method returns 0 without consulting the model or flags.
        if (DualSimUtils.getSDKVersion() < 8) {
            return net;
        }
        String currentModel = DualSimUtils.getModel().toLowerCase();

        // The branches are checked in order, so isSimSlot wins over any model match, and the model
        // checks win over isBand; for example an "sm-n9005" device without sim_slot gets 38 for
        // simId 1.
        if (isSimSlot) {
            if (simId == 0) {
                return 2;
            } else {
                return 26;
            }
        } else if (currentModel.indexOf("9502") > -1 || currentModel.indexOf("959") > -1) {
            if (simId == 0) {
                return 2;
            } else {
                return 19;
            }
        } else if (currentModel.indexOf("sm-n900") > -1) {
            if (simId == 0) {
                return 2;
            } else {
                return 38;
            }
        } else if (isBand) {
            // On "w2013" models the order is reversed: simId 0 gets 16 and any positive simId gets
            // 15.
            if (currentModel.indexOf("w2013") > -1) {
                if (simId > 0) {
                    return 15;
                } else {
                    return 16;
                }
            } else {
                if (simId == 0) {
                    return 7;
                } else {
                    return 6;
                }
            }
        } else {
            if (simId == 0) {
                return 2;
            } else {
                return 18;
            }
        }
    }

    @Override
    public int getPhoneState(Context context, int simId) {
        // Returns CALL_STATE_IDLE when the manager lookup or the call-state query fails.
        int ret = TelephonyManager.CALL_STATE_IDLE;
        try {
            ret = getMSimTelephonyManager(simId).getCallState();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    @Override
    public String getPushReceiverFromString() {
        return "from";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simslot) {
        // Any positive slot reads the second ICC phonebook; 0 and negative slots read the first.
        String uri = (simslot > 0) ? "content://icc2/adn" : "content://icc/adn";
        return Uri.parse(uri);
    }

    @Override
    public String getSimPhoneNumber(int simId) {
        TelephonyManager telephonyMgr = getMSimTelephonyManager(simId);
        // Returns null, not "", when the manager is missing.
        return telephonyMgr != null ? telephonyMgr.getLine1Number() : null;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int simPos = -1;

        // The "simnum" extra wins; only when it is missing and "networkType" is false does the
        // larger of "simSlot" and "phoneIndex" stand in for it.
        int simnum = intent.getIntExtra("simnum", -1);
        if (simnum < 0 && !intent.getBooleanExtra("networkType", false)) {
            int simslot = intent.getIntExtra("simSlot", -1);
            int phoneIndex = intent.getIntExtra("phoneIndex", -1);
            simnum = simslot > phoneIndex ? simslot : phoneIndex;
            if (simnum >= 0) {
                // sim_id 机型的 simSlot 已是 0, 1，其余机型在这里加 1 转换一把。
                boolean simSlotIsSimPos = isSimId;
                // The +1 aligns a 0-based slot with the call network values set by init ("1"/"2",
                // or "0"/"1" on sim_id models): slot 1 with phoneIndex -1 gives simnum 2 on most
                // models.
                simnum += simSlotIsSimPos ? 0 : 1;
            }
        }
        if (simnum >= 0) {
            simPos = getSimPosByCallAddedFiledValue(String.valueOf(simnum));
        } else {
            // With no usable extra, the SIM is inferred by matching the current call state against
            // the states the two listeners recorded; if none matches, simPos stays -1.
            int phoneState1 = getPhoneState(DualSimUtils.APPLICATION_CONTEXT, intent);
            if (DualPhoneStateListener.sCallState1 == DualPhoneStateListener.sCallState2) {
                // 两次通话状态相同，无法分辨，返回无效值
                simPos = -1;
            } else if (phoneState1 == DualPhoneStateListener.sCallState1) {
                // 当前通话状态和第一次推送的来电状态相同，那么可以认为当前来电是第0个SIM卡上面的
                simPos = 0;
            } else if (phoneState1 == DualPhoneStateListener.sCallState2) {
                // 当前通话状态和第二次推送的来电状态相同，那么可以认为当前来电是第一个SIM卡上面的
                simPos = 1;
            }
        }

        return simPos;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        String simType = null;
        // Unlike the MMS variant, any positive slot, not only 1, is returned directly.
        int simPos = intent.getIntExtra("simSlot", 0);

        if (simPos > 0 || DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
            simType = String.valueOf(simPos);
        } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            // With init's values a pre-4.4 slot-0 SMS maps "3gpp" to "1" and "3gpp2" or an unknown
            // format to "0", since the MMS and message network values are equal.
            final String newMsgType = intent.getStringExtra("format");
            if ("3gpp".equals(newMsgType)) {
                simType = this.mMMsNetwork2;
            } else if ("3gpp2".equals(newMsgType)) {
                simType = this.mMMsNetwork1;
            } else {
                simType = this.mMsgNetwork1;
            }

        } else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")) {
            simType = this.mMsgNetwork2;
        } else {
            simType = this.mMsgNetwork1;
        }
        return simType;
    }

    @Override
    protected void init() {
        // Defaults assume the SMS provider has a "phonetype" column and the call log numbers SIMs
        // as "1"/"2".
        mCallLogExtraField = "simnum";
        mMsgExtraField = "phonetype";
        mMmsExtraField = "phonetype";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";

        // Without "phonetype" the provider is probed for "band"; if neither column exists,
        // "sim_slot" is assumed without being checked.
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                Telephony.Sms.CONTENT_URI, "phonetype") != DetectorUtils.RESULT_SUCCESS) {
            if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                    Telephony.Sms.CONTENT_URI, "band") != DetectorUtils.RESULT_SUCCESS) {
                mMsgExtraField = "sim_slot";
                mMmsExtraField = "sim_slot";
                isSimSlot = true;
            } else {
                mMsgExtraField = "band";
                mMmsExtraField = "band";
                isBand = true;
            }
        }

        String model = DualSimUtils.getModel().toLowerCase();
        Uri callUri = CallLog.Calls.CONTENT_URI;
        // Only the listed models are probed for a call-log "sim_id" column; when present, call
        // networks switch to 0-based "0"/"1" and isSimId stops getSimPosByInComingIntent from
        // adding 1.
        if ((model.indexOf("g900") > 0
                || model.indexOf("gt-i9152") >= 0 || model.indexOf("sm-n910") >= 0)
                && DetectorUtils.hasField(
                        DualSimUtils.APPLICATION_CONTEXT, callUri, "sim_id") == DetectorUtils.RESULT_SUCCESS) {
            mCallLogExtraField = "sim_id";
            mCallNetwork1 = "0";
            mCallNetwork2 = "1";
            isSimId = true;
        }
    }

    @Override
    public boolean isServiceAvaliable(int simId) {
        boolean isServiceAvaliable = false;
        try {
            // Availability means the radio of that SIM's binder reports on; a missing binder or a
            // failed reflective call leaves false.
            ITelephony mITelephony = getITelephonyMSim(simId);
            if (mITelephony != null) {
                isServiceAvaliable = (Boolean) ReflecterHelper.invokeMethod(mITelephony, "isRadioOn");
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return isServiceAvaliable;
    }

    @Override
    public boolean isSimStateIsReady(int simId) {
        boolean ret = false;
        TelephonyManager telephoneMgr = getMSimTelephonyManager(simId);
        if (telephoneMgr != null) {
            // When getSimState is not READY, a reflective isIccCardReady on the same manager gets
            // a second chance; its failure keeps false.
            ret = telephoneMgr.getSimState() == TelephonyManager.SIM_STATE_READY;
            if (!ret) {
                try {
                    ret = (Boolean) ReflecterHelper.invokeMethod(telephoneMgr, "isIccCardReady");
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                }
            }
        }
        return ret;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener mPhoneStateListener, int events) {
        try {
            // Listener 1 goes to SIM 0's manager and listener 2 to SIM 1's. If manager 0 is null
            // the exception is caught and listener 2 is never registered either.
            getMSimTelephonyManager(0).listen(
                    DualPhoneStateListener.mPhoneStateListener1,
                    events
                );
            getMSimTelephonyManager(1).listen(
                    DualPhoneStateListener.mPhoneStateListener2,
                    events
                );
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    @Override
    public int sendMultipartTextMessage(int simPos, String destinationAddress,
        String scAddress, java.util.ArrayList parts,
        java.util.ArrayList sentIntents, java.util.ArrayList deliveryIntents) {
        return -1;
    }
}
