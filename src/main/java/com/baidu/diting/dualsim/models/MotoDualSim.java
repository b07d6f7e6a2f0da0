/*
 * Adapts dual-SIM operations for one device family by mapping card slots to call-log and SMS
 * column values, resolving per-slot telephony services, and choosing MMS network features.
 * Per-slot services are looked up as system services ("phone"/"phone2", "isms"/"isms2") and called
 * through reflection. Several methods treat slot 0 as the CDMA side and slot 1 as the GSM side.
 * They fall back to the primary TelephonyManager when it reports a ready card of the expected
 * phone type. The constructor picks the MMS feature names from the model string, and init() fills
 * inherited slot-value fields that the mapping methods compare against. A lazily built two-element
 * array caches the "phone" and "phone2" services for every reflective per-slot call.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * moto双卡手机适配代理类
 */
public class MotoDualSim extends AbsDaulSim {
    /**
     * Extra key under which directCall stores the network name of the chosen slot.
     */
    private final String PHONE_EXTR = "phone";

    /**
     * Feature names returned by getMmsNetworkFeature; the constructor replaces both for certain
     * model strings.
     */
    private String mNetworkFeatureGsm = "enableMMS-GSM";
    private String mNetworkFeatureCdma = "enableMMS-CDMA";
    /**
     * Lazily built cache: index 0 holds the "phone" system service, index 1 the "phone2" service;
     * null until the first per-slot lookup.
     */
    private Object[] mMSimTelephonyManager = null;

    /**
     * The model test is a case-insensitive substring match, so any model string containing one of
     * the three listed names switches to the alternate feature pair.
     */
    public MotoDualSim() {
        // xt928/xt882/xt800+ 使用专用的彩信网络特性
        if (DualSimUtils.getModel().toLowerCase().indexOf("xt928") > -1
                || DualSimUtils.getModel().toLowerCase().indexOf("xt882") > -1
                || DualSimUtils.getModel().toLowerCase().indexOf("xt800+") > -1) {
            mNetworkFeatureGsm = "enableMMS2";
            mNetworkFeatureCdma = "enableMMS";
        }
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // Call-log slot values live in the "network" column. SMS and MMS share the "mode" column
        // and number the slots the opposite way: slot 1 maps to "1" and slot 0 to "2".
        mCallLogExtraField = "network";
        mMsgExtraField = "mode";
        mCallNetwork2 = "2";
        mCallNetwork1 = "1";
        // sms for moto
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mMsgNetwork1 = "2";
        mMMsNetwork1 = "2";
        mMmsExtraField = mMsgExtraField;
    }

    /**
     * 获取通话记录 对应卡的add字段值，用来插入数据库。
     * @param simPos 卡槽位置
     * @return
     */
    @Override
    public String getCallDbAddedFieldValue(int simPos) {
        // Below SDK 8, slot 0 maps to "1" and slot 1 to "2"; from SDK 8 the mapping swaps, so slot
        // 0 gives "2". Any other slot gives null.
        if (DualSimUtils.getSDKVersion() < 8) {
            // 低于2.2 版本号，老表 与数据库存储相反
            if (simPos == 0) {
                return mCallNetwork1;
            } else if (simPos == 1) {
                return mCallNetwork2;
            } else {
                return null;
            }
        } else {
            if (simPos == 0) {
                return mCallNetwork2;
            } else if (simPos == 1) {
                return mCallNetwork1;
            } else {
                return null;
            }
        }
    }

    /**
     * 获取通话数据库add字段对应的卡槽位置
     * @param addFileldValue add字段值
     * @return
     */
    @Override
    public int getSimPosByCallAddedFiledValue(String addFileldValue) {
        // Unmatched values fall back to slot 0.
        int simslot = 0;
        // With reverting on and SDK 8 or later, "2" means slot 1. Without reverting and with SDK 8
        // or later, "1" means slot 1, which inverts getCallDbAddedFieldValue. For example, "1" in
        // that case yields 1.
        if (isCallSlotRevert()) {
            if (DualSimUtils.getSDKVersion() < 8) {
                // 低于2.2 版本号，老表 与数据库存储相反
                if (addFileldValue.equals(mCallNetwork2)) {
                    simslot = 0;
                } else if (addFileldValue.equals(mCallNetwork1)) {
                    simslot = 1;
                }
            } else {
                if (addFileldValue.equals(mCallNetwork2)) {
                    simslot = 1;
                }
            }
        } else {
            if (DualSimUtils.getSDKVersion() < 8 && addFileldValue.equals(mCallNetwork2)) {
                simslot = 1;
            } else if (DualSimUtils.getSDKVersion() >= 8 && addFileldValue.equals(mCallNetwork1)) {
                simslot = 1;
            }
        }
        return simslot;
    }

    /**
     * 获取短信数据库表.
     *
     * @return
     */
    @Override
    public String getSmsDbAddedTable() {
        // These devices use no separate SMS table, so the table, field and URI getters all return
        // null.
        return null;
    }

    /**
     * 获取短信数据库表add字段
     * @return
     */
    @Override
    public String getSmsDbAddedTableField() {
        return null;
    }

    /**
     * 获取短信数据库表对应的uri
     * @return
     */
    @Override
    public Uri getSmsDbAddedTableUri() {
        return null;
    }

    /**
     * 获取GSM卡接收短信的广播action.
     *
     * @return
     */
    @Override
    public String getGsmSmsReceivedAction() {
        // Second-card SMS broadcast; getSmsSimCardTypeByIntent maps this action to "1".
        return "android.provider.Telephony.SMS_RECEIVED_2";
    }

    /**
     * 获取短信数据库对应的sim卡类型，用以插入数据库中.
     *
     * @param smsIntent 短信intent
     * @return
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent smsIntent) {
        // A single ready slot decides first: slot 0 gives "2" and any other slot gives "1".
        // Otherwise the "from" extra maps "GSM" to "1" and "CDMA" to "2", and any other non-null
        // value is returned unchanged. Only a missing extra falls back to the action. With two
        // cards and from="GSM", the result is "1".
        String simType = null;
        ArrayList simPos = getAvailableSimPosList();
        if (simPos != null && simPos.size() == 1) {
            if ((Integer) simPos.get(0) == 0) {
                simType = "2";
            } else {
                simType = "1";
            }
        } else {
            if (smsIntent != null) {
                simType = smsIntent.getStringExtra("from");
                if (simType != null) {
                    if (simType.equals("GSM")) {
                        simType = "1";
                    } else if (simType.equals("CDMA")) {
                        simType = "2";
                    }
                }
                if (simType == null) {
                    if (smsIntent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
                        simType = "2";
                    } else if (smsIntent.getAction()
                            .equals("android.provider.Telephony.SMS_RECEIVED_2")) {
                        simType = "1";
                    }
                }
            }
        }
        return simType;
    }

    /**
     * 获取短信数据库对应的卡槽位置
     * @param smsAddedFieldValue 数据库表add字段值
     * @return
     */
    @Override
    public int getSimPosBySmsAddedFiledValue(String smsAddedFieldValue) {
        // "0" does not identify a card, so it resolves to the only ready slot when exactly one
        // exists; every other case goes to the base mapping.
        if ("0".equals(smsAddedFieldValue)) {
            ArrayList simPos = getAvailableSimPosList();
            if (simPos != null && simPos.size() == 1) {
                return (Integer) simPos.get(0);
            }
        }
        return super.getSimPosBySmsAddedFiledValue(smsAddedFieldValue);
    }

    /**
     * 获取电话状态.
     *
     * @param context 上下文
     * @param simSlot sim卡槽位置
     * @return
     */
    @Override
    public int getPhoneState(Context context, int simSlot) {
        int callState = TelephonyManager.CALL_STATE_IDLE;
        // Slot 0, negative slots and the single-card case use the default manager. A failed
        // "phone2" lookup returns CALL_STATE_IDLE.
        if (simSlot <= 0 || countAvailableSim() <= 1) {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            callState = tm.getCallState();
        } else {
            // The second card's call state is read by invoking getCallState reflectively on the
            // "phone2" service, since its class is not known at compile time.
            Object com = context.getSystemService("phone2");
            if (com != null) {
                try {
                    Method method = com.getClass().getDeclaredMethod("getCallState", (Class[]) null);
                    if (method != null) {
                        method.setAccessible(true);
                        callState = ((Integer) method.invoke(com, (Object[]) null)).intValue();
                    }
                } catch (Exception e) {
                }
            }
        }
        return callState;
    }

    /**
     * 获取数据连接状态.
     *
     * @param simSlot sim卡槽位置
     * @return
     */
    @Override
    public int getDataState(int simSlot) {
        // Stays -1 when the reflective call throws.
        int data = -1;
        try {
            data = ((Integer) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlot),
                    "getDataState")).intValue();
        } catch (Throwable t) {
            Log.d("DaulSim", new Object[]{TAG, "getDataState e=" + t });
        }
        return data;
    }

    /**
     * 监听电话状态变化.
     *
     * @param phoneListener 电话变化监听器
     * @param event 事件
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener phoneListener, int events) {
        try {
            // Registers on the slot-0 manager first, and on the slot-1 manager only if it is a
            // different object. While the primary reports a ready GSM phone, both slots resolve to
            // the same manager, so the check prevents registering the listener twice.
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                    phoneListener, events
            });
            if (getMSimTelephonyManager(0) != getMSimTelephonyManager(1)) {
                ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen", new Object[] {
                        phoneListener, events
                });
            }
        } catch (Throwable t) {
            Log.d("DaulSim", new Object[]{TAG, "listenPhoneStateChange e=" + t });
        }
    }

    /**
     * 获取默认可用的sim位置列表.
     *
     * @return
     */
    @Override
    public ArrayList getAvailableSimPosList() {
        // Collects ready slots in ascending order from the inherited slot count; the list is empty
        // when no card is ready.
        int sim_num = getSimSlotNum();
        ArrayList<Integer> list = new ArrayList();
        for (int i = 0; i < sim_num; i++) {
            if (isSimStateIsReady(i) == true) {
                list.add(i);
            }
        }
        return list;
    }

    /**
     * 取得各个卡的sim卡状态是否为ready 是则true，否则为false
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public boolean isSimStateIsReady(int simPos) {
        // True when the primary manager is ready and its phone type matches the slot: CDMA for
        // slot 0 or below, GSM for higher slots. Only slot 1 then falls back to the "phone2"
        // service's getSimState. Example: the primary is ready and reports GSM, so slot 0 expects
        // CDMA, mismatches and returns false, while slot 1 matches and returns true.
        int IsReady = 0;
        boolean result = false;
        if (DualSimUtils.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
            IsReady = DualSimUtils.getTelephonyManager().getPhoneType();
        }
        int mPhoneType = simPos <= 0 ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM;
        if (IsReady == mPhoneType) {
            return true;
        }
        if (simPos == 1) {
            Object com = DualSimUtils.APPLICATION_CONTEXT.getSystemService("phone2");
            if (com != null) {
                try {
                    Method method = com.getClass().getDeclaredMethod("getSimState", (Class[]) null);
                    if (method != null) {
                        method.setAccessible(true);
                        if (((Integer) method.invoke(com, (Object[]) null)).intValue() == TelephonyManager.SIM_STATE_READY) {
                            result = true;
                            return result;
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
        // Reached on a mismatch, a missing service, a non-ready state or a swallowed reflection
        // exception.
        result = false;
        return result;
    }

    /**
     * 获取可以发彩信的网络类型。
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public String getMmsNetworkFeature(int simPos) {
        // 表明手机为xt882 or xt800+,单独处理
        if (DualSimUtils.getModel().toLowerCase().indexOf("xt882") > -1
                || DualSimUtils.getModel().toLowerCase().indexOf("xt800+") > -1) {
            // On these models the CDMA feature goes to the slot equal to
            // getDefaultDataModeForXTSpecial. For example, a setting of "cdma" gives 1, so slot 1
            // gets the CDMA feature and slot 0 the GSM one.
            if (simPos == getDefaultDataModeForXTSpecial(simPos)) {
                return mNetworkFeatureCdma;
            }
            return mNetworkFeatureGsm;
        }

        // Checked after the branch above, so for this branch it only applies to model strings
        // containing "xt800" but not "xt882" or "xt800+".
        if (DualSimUtils.getModel().toLowerCase().indexOf("xt800") > -1) {
            if (simPos == 0) {
                return mNetworkFeatureGsm;
            } else if (simPos == 1) {
                return mNetworkFeatureCdma;
            }
        }
        String strData = Settings.System.getString(DualSimUtils.APPLICATION_CONTEXT
                .getContentResolver(), "default_data_network");
        boolean result;
        // Because && binds tighter than ||, the CDMA feature is chosen in these cases: slot 0 with
        // setting "2"; slot 1 with setting "1"; setting "0"; at most one available card; or no
        // setting with slot 0 or below. Example: two cards, setting "1", slot 0 gives the GSM
        // feature.
        if ((strData != null && ((simPos == 0) && mMMsNetwork1.equals(strData))
                || ((simPos == 1) && mMMsNetwork2.equals(strData)) || "0".equals(strData))
                || (countAvailableSim() <= 1) || ((strData == null) && (simPos <= 0))) {
            result = true;
        } else {
            result = false;
        }
        return result ? mNetworkFeatureCdma : mNetworkFeatureGsm;
    }

    /**
     * 针对XT882/XT800+特殊处理
     *
     * @param simPos sim卡槽位置
     * @return
     */
    public int getDefaultDataModeForXTSpecial(int simPos) {
        // simPos is only logged. "cdma" maps to 1, while "gsm", any other value and an unset
        // setting map to 0.
        int result = 0;
        String strData = Settings.System.getString(DualSimUtils.APPLICATION_CONTEXT
                .getContentResolver(), "default_data_network");
        Log.d(TAG, new Object[]{"getMmsNetworkFeatureForXTSpecial pos=" + simPos
                + " datanetwork=" + strData });
        if (strData == null) {
            return result;
        }
        if (strData.equals("gsm")) {
            result = 0;
        } else if (strData.equals("cdma")) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * 获取彩信数据库表mmstype字段值，此值能与发彩信获取的sim卡槽相对应.
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public int getMmsType(int simPos) {
        // Mirrors the slot decisions of getMmsNetworkFeature and returns fixed mmstype values
        // instead of feature names.
        int result = 0;
        /** 表明手机为xt882单独做处理* */
        if (DualSimUtils.getModel().toLowerCase().indexOf("xt882") > -1
                || DualSimUtils.getModel().toLowerCase().indexOf("xt800+") > -1) {
            // On these models, a slot other than the default data mode returns 10 immediately, and
            // below SDK 8 the matching slot returns 0.
            if (simPos != getDefaultDataModeForXTSpecial(simPos)) {
                return 10;
            }
            if (DualSimUtils.getSDKVersion() < 8) {
                return result;
            }
        }
        // A model string containing "xt800+" also contains "xt800", so on SDK 8 or later such a
        // model falls through to here and returns 2. A model string containing "xt882" does not,
        // and continues to the setting check.
        if (DualSimUtils.getModel().toLowerCase().indexOf("xt800") > -1) {
            return 2;
        }
        String strData = Settings.System.getString(DualSimUtils.APPLICATION_CONTEXT
                .getContentResolver(), "default_data_network");
        // Uses the same condition as getMmsNetworkFeature. A match gives 2 from SDK 8 and stays 0
        // below; no match gives 41.
        if ((strData != null && ((simPos == 0) && mMMsNetwork1.equals(strData))
                || ((simPos == 1) && mMMsNetwork2.equals(strData)) || "0".equals(strData))
                || (countAvailableSim() <= 1) || ((strData == null) && (simPos <= 0))) {
            if (DualSimUtils.getSDKVersion() >= 8) {
                result = 2;
            }
        } else {
            result = 41;
        }
        return result;
    }

    /**
     * 获取卡槽类型.
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    protected Object getMSimTelephonyManager(int simPos) {
        // Negative slots, and every slot while the primary manager reports a ready GSM phone,
        // map to index 0; slots above 1 are clamped to 1.
        if ((simPos < 0) || ((DualSimUtils.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY)
                && (DualSimUtils.getTelephonyManager().getPhoneType() == TelephonyManager.PHONE_TYPE_GSM))) {
            simPos = 0;
        }
        // Clamped so the index stays within the two-element cache.
        if (simPos > 1) {
            simPos = 1;
        }
        return getMSimTelephonyManager()[simPos];
    }

    private Object[] getMSimTelephonyManager() {
        if (mMSimTelephonyManager == null) {
            try {
                // The array is assigned before the lookups, so a failing lookup leaves an entry
                // null while later calls still reuse the partially filled array.
                mMSimTelephonyManager = new Object[2];
                mMSimTelephonyManager[0] = DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone");
                mMSimTelephonyManager[1] = DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone2");
            } catch (Throwable t) {
                Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager e=", t });
            }
        }
        return mMSimTelephonyManager;
    }

    /**
     * 电话直接拨号，参数来源于直接呼出拨号盘.
     *
     * @param context 上下文
     * @param number 电话号码
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public boolean directCall(Context context, String number, int simPos) {
        // Slot -1 omits the "phone" extra, leaving the call intent without a network name.
        // NEW_TASK is set so the activity can start from a non-activity context. Returns false
        // only if startActivity throws.
        boolean result = true;
        Intent intent = null;
        String uriStr = "tel";

        intent = new Intent("android.intent.action.CALL");
        intent.setData(Uri.fromParts(uriStr, number, null));

        if (simPos != -1) {
            intent.putExtra(PHONE_EXTR, getNetWorkNameBySimSlot(simPos));
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{t + "slot:" + simPos });
            result = false;
        }

        return result;
    }

    /**
     * Follows the same slot convention as isSimStateIsReady: slot 0 is CDMA, slot 1 is GSM, and
     * anything else is "UNKNOWN".
     */
    public String getNetWorkNameBySimSlot(int simPos) {
        if (simPos == 0) {
            return "CDMA";
        } else if (simPos == 1) {
            return "GSM";
        }
        return "UNKNOWN";
    }

    /**
     * 获取sim卡联系人uri.
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public Uri getSimContactUriBySimslot(int simPos) {
        // Slot 1 stays on "adn" when the primary manager reports a ready GSM card, since that card
        // is then the primary one; otherwise slot 1 uses "adn2". Slot 0 and all other slots get
        // "adn".
        Uri sSimUri = Uri.parse("content://icc/adn");
        if (simPos == 0) {
            sSimUri = Uri.parse("content://icc/adn");
        }
        if (simPos == 1) {
            TelephonyManager m = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if ((m.getSimState() == TelephonyManager.SIM_STATE_READY) && (m.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)) {
                sSimUri = Uri.parse("content://icc/adn");
            } else {
                sSimUri = Uri.parse("content://icc/adn2");
            }
        }
        Log.d("DaulSim", new Object[]{TAG, "getSimContactUriBySimslot uri=" + sSimUri + " slot=" + simPos });
        return sSimUri;
    }

    /**
     * 获取来电intent对应的卡槽位置.
     *
     * @param intent 来电intent
     * @return
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // A single ready slot wins outright. Otherwise the broadcast action decides, and an
        // unrecognised action yields 0.
        ArrayList defaultSim = getAvailableSimPosList();
        int result = 0;
        if ((defaultSim != null) && (defaultSim.size() == 1)) {
            result = ((Integer) defaultSim.get(0)).intValue();
        } else if (intent.getAction().equals(
                DualSimUtils.ACTION_NAME.PHONE_STATE.getAction())) {
            result = 0;
        } else if (intent.getAction().equals(
                DualSimUtils.ACTION_NAME.MOTORPLA_PHONE_STATE_2.getAction())) {
            result = 1;
        }
        return result;
    }

    /**
     * 获取电话号码.
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public String getSimPhoneNumber(int simPos) {
        // Stays null when the reflective call throws.
        String phoneNumber = null;
        try {
            phoneNumber = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simPos),
                    "getLine1Number");
        } catch (Throwable t) {
            Log.d("DaulSim", new Object[]{TAG, "getSimPhoneNumber e=" + t });
        }
        return phoneNumber;
    }

    /**
     * 获取IMSI.
     *
     * @param simPos sim卡槽位置
     * @param context 上下文
     * @return
     */
    @Override
    public String getIMSI(int simPos, Context context) {
        // If the primary manager is ready with the phone type expected for the slot, the default
        // IMSI is returned. Otherwise only slot 1 tries getSubscriberId on the "phone2" service;
        // all other paths return an empty string.
        String imsi = "";
        if (DualSimUtils.getTelephonyManager().getSimState() == TelephonyManager.SIM_STATE_READY) {
            int phoneType = (simPos <= 0) ? TelephonyManager.PHONE_TYPE_CDMA
                    : TelephonyManager.PHONE_TYPE_GSM;
            if (DualSimUtils.getTelephonyManager().getPhoneType() == phoneType) {
                imsi = DualSimUtils.getImsi();
                return imsi;
            }
        }
        if (simPos == 1) {
            Object com = context.getSystemService("phone2");
            if (com != null) {
                try {
                    Method method = com.getClass().getDeclaredMethod("getSubscriberId",
                            (Class[]) null);
                    if (method != null) {
                        method.setAccessible(true);
                        return (String) method.invoke(com, (Object[]) null);
                    }
                    return imsi;
                } catch (Exception e) {
                }
            }
        }
        return imsi;
    }

    /**
     * 获取ITelephony.
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public ITelephony getITelephonyMSim(int simPos) {
        // Slot 0, or at most one available card, uses the default ITelephony. Slot 1 binds the
        // "phone2" binder, and any other slot yields null.
        ITelephony telephony = null;
        if ((simPos == 0) || (countAvailableSim() <= 1)) {
            telephony = DualSimUtils.getITelephony();
        } else {
            if (simPos == 1) {
                telephony = ITelephony.Stub.asInterface(ServiceManagerCompat
                        .getService("phone2"));
            } else {
                Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim is null" });
                telephony = null;
            }
        }
        return telephony;
    }

    /**
     * 获取MSimSmsManager对象
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public ISms getmMSimSmsManager(int simPos) {
        // Slot 1 uses the primary "isms" service when the primary manager reports a ready GSM
        // card, and "isms2" otherwise. The binder is fetched through ServiceManager by reflection.
        // Slots other than 0 and 1, and any failure, yield null.
        ISms subScriber = null;
        try {
            String service = "";
            if (simPos == 0) {
                service = "isms";
            } else if (simPos == 1) {
                TelephonyManager m = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if ((m.getSimState() == TelephonyManager.SIM_STATE_READY) && (m.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)) {
                    service = "isms";
                } else {
                    service = "isms2";
                }
            } else {
                Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager:" + simPos });
                return subScriber;
            }
            Method getService = Class.forName("android.os.ServiceManager").getMethod("getService",
                    new Class[] {String.class });
            if (getService != null) {
                IBinder binder = (IBinder) getService.invoke(null, new Object[] {service });
                subScriber = ISms.Stub.asInterface(binder);
            }
        } catch (Throwable t) {
            Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager t=" + t + " simslot=" + simPos });
        }
        return subScriber;
    }

    /**
     * 获取运营商.
     *
     * @param simPos sim卡槽位置
     * @return
     */
    @Override
    public String getOperator(int simPos) {
        // Slot 0 uses the base implementation. Other slots call getSimOperator reflectively on the
        // per-slot manager, which may be the primary one. Exceptions leave the result empty.
        String operator = "";
        try {
            Object mSimTelephonyManager = getMSimTelephonyManager(simPos);
            if (simPos == 0) {
                operator = super.getOperator(simPos);
            } else {
                if (mSimTelephonyManager != null) {
                    Method method = mSimTelephonyManager.getClass()
                            .getDeclaredMethod("getSimOperator", (Class[]) null);
                    if (method != null) {
                        method.setAccessible(true);
                        return (String) method.invoke(mSimTelephonyManager, (Object[]) null);
                    }
                }
                operator = "";
            }
        } catch (Exception e) {
        }
        return operator;
    }

    /**
     * Returns a fixed identifier for this adapter that does not depend on device state.
     */
    @Override
    public int getDetectorId() {
        return 51;
    }
}
