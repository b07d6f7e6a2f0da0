/*
 * Implements the dual-SIM interface for a platform whose single telephony manager and phone binder
 * expose Gemini-suffixed methods that take a slot index. Nearly every operation is a reflective
 * call on one of two cached objects: the phone binder from getITelephonyMSim or the telephony
 * manager from getMSimTelephonyManager. Exceptions are swallowed and turned into a default result.
 * init() sets the SMS and MMS column names, the one-based network values "1" and "2", and the
 * mIsItemInfoidExist flag. getSmsDbAddedTableUri and getSimPosBySmsAddedFiledValue branch on that
 * flag, so until init() runs they behave as if the column were absent. directCall chooses between
 * three dialing routes by SDK checks.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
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

public class CoolPadDualSimV2 extends AbsDaulSim {
    /**
     * Holds the phone binder as Object, so all of its slot-aware methods are called by name.
     */
    private Object mTelephonyMSim = null;
    private Object mMSimTelephonyManager = null;
    /**
     * Set by init() when the SMS provider has an itemInfoid column. It decides whether SMS slot
     * lookups compare raw values or read the itemInfo table.
     */
    private boolean mIsItemInfoidExist;

    @Override
    protected void answerRingingCall(int simSlotPos) {
        try {
            // The binder is typed as Object, so the Gemini method is reached by reflection with
            // the slot as its only argument.
            ReflecterHelper.invokeMethod(this.getITelephonyMSim(simSlotPos),
                    "answerRingingCallGemini",
                    new Object[] { simSlotPos });
        } catch (final Exception e) {
        }
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        ConnectivityManager manager = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = -1;

        try {
            // Starts the MMS feature on mobile type 0 for the given slot. Returns -1 when the
            // method is missing or the call fails.
            result = (Integer) ReflecterHelper.invokeMethod(manager,
                    "startUsingNetworkFeatureGemini", new Object[] {
                            this.getMobileType(simSlotPos), this.getMmsNetworkFeature(simSlotPos),
                            simSlotPos });
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public ISimInterface detect(Context context, boolean usedDefault) {
        ISimInterface api = super.detect(context, usedDefault);

        if (api != null) {
            Object manager = this.getMSimTelephonyManager(0);

            try {
                // Only NoSuchMethodException rejects the model; any other Throwable keeps the api
                // found by the base class.
                ReflecterHelper.invokeMethod(manager, "getSubscriberIdGemini", new Object[] { 0 });
            } catch (NoSuchMethodException e) {
                api = null;
            } catch (final Throwable e) {
            }
        }

        return api;
    }

    @Override
    public boolean directCall(Context context, String number, int simSlot) {
        // Starts as true and is cleared only when sending throws. True therefore means the intent
        // was handed off, not that a call connected.
        boolean result = true;

        // Three routes: when isSDKVersionMore4_1 holds, an ACTION_CALL activity with slot extras;
        // when isSDKVersionMore4_0 holds, an explicit broadcast to the phone app's
        // OutgoingCallReceiver with the number as data; otherwise an action broadcast that carries
        // the number as an extra.
        if (DualSimUtils.isSDKVersionMore4_1()) {
            try {

                final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
                        number, null));
                intent.putExtra("simId", simSlot);
                intent.putExtra("com.android.phone.extra.slot", simSlot);

                // The netmode value is reversed relative to the slot: slot 0 sends nettype2 and
                // any other slot sends nettype1.
                if (simSlot == 0) {
                    intent.putExtra("netmode", "nettype2");
                } else {
                    intent.putExtra("netmode", "nettype1");
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                result = false;
            }
        } else if (DualSimUtils.isSDKVersionMore4_0()) {
            try {
                final Intent intent = new Intent("com.android.phone.OutgoingCallReceiver");
                intent.putExtra("com.android.phone.extra.slot", simSlot);
                intent.putExtra("simId", simSlot);
                intent.putExtra("com.android.phone.force.slot", true);
                intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallReceiver");
                intent.setData(Uri.fromParts("tel", number, null));

                context.sendBroadcast(intent);
            } catch (final Exception e) {
                result = false;
            }
        } else {
            try {

                Intent intent = new Intent();
                intent.setAction("out_going_call_to_phone_app");
                intent.putExtra("number", number);
                intent.putExtra("simId", simSlot);
                intent.putExtra("com.android.phone.extra.slot", simSlot);
                intent.putExtra("launch_from_dialer", 1);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.sendBroadcast(intent);
            } catch (Exception e) {
                result = false;
            }
        }

        return result;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        boolean result = false;

        try {
            Object retVal = ReflecterHelper.invokeMethod(this.getITelephonyMSim(simSlotPos),
                    "endCallGemini", new Object[] { simSlotPos });
            // A null or non-Boolean result throws on the cast, is caught, and leaves the result
            // false.
            result = (Boolean) retVal;
        } catch (Exception e) {
        }

        return result;
    }

    @Override
    public int endMmsConnectivity(int simSlotPos) {
        ConnectivityManager manager = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        int result = -1;

        try {
            // Mirrors beginMmsConnectivity with the same type, feature and slot arguments; returns
            // -1 on failure.
            result = (Integer) ReflecterHelper.invokeMethod(manager,
                    "stopUsingNetworkFeatureGemini", new Object[] {
                            this.getMobileType(simSlotPos), this.getMmsNetworkFeature(simSlotPos),
                            simSlotPos });
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public Uri getCarriersUri(int simSlotPos) {
        Uri uri;

        // When isSDKVersionEqual4_2 holds, each slot has its own carriers table. Otherwise slot 0
        // uses the standard Carriers URI and every other slot uses the gemini table.
        if (DualSimUtils.isSDKVersionEqual4_2()) {
            if (simSlotPos == 0) {
                uri = Uri.parse("content://telephony/carriers_sim1");
            } else {
                uri = Uri.parse("content://telephony/carriers_sim2");
            }
        } else {
            if (simSlotPos == 0) {
                uri = Telephony.Carriers.CONTENT_URI;
            } else {
                uri = Uri.parse("content://telephony/carriers_gemini");
            }
        }

        return uri;
    }

    /**
     * 当前数据网络的状态。
     */

    @Override
    public int getDataState(int simSlotPos) {
        // Returns -1 when the reflective call fails or its result does not unbox to an Integer.
        int result = -1;

        try {
            Object retVal = ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(simSlotPos),
                    "getDataStateGemini", new Object[] { simSlotPos });
            result = (Integer) retVal;
        } catch (Throwable e) {
        }

        return result;
    }

    /**
     * 获取IMSI号码。
     */
    @Override
    public String getIMSI(int simSlotPos, Context context) {
        final Object manager = this.getMSimTelephonyManager(simSlotPos);
        String result = null;

        try {
            result = (String) ReflecterHelper.invokeMethod(manager,
                    "getSubscriberIdGemini", new Object[] { simSlotPos });
        } catch (Throwable e) {
        }

        return result;
    }

    @Override
    protected Object getITelephonyMSim(int simSlotPos) {

        if (this.mTelephonyMSim == null) {
            // This lookup is not wrapped in a try, so an exception from the service lookup reaches
            // the caller.
            this.mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat
                    .getService("phone"));
        }

        return this.mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (this.mMSimTelephonyManager == null) {
            // The application context's phone service is the first candidate for the manager.
            this.mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT.getSystemService("phone");
        }
        try {
            // Runs on every call, not only the first. The cached manager is probed with
            // getSubscriberIdGemini(0), and any Throwable replaces it with
            // TelephonyManager.getDefault() through reflection. Every manager-based query
            // therefore pays for the probe, and a failing probe repeats the static lookup each
            // time.
            ReflecterHelper.invokeMethod(this.mMSimTelephonyManager,
                    "getSubscriberIdGemini", new Object[] { 0 });
        } catch (Throwable e) { // 此处的捕获是必须的
            try {
                this.mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.TelephonyManager", "getDefault", null, null);
            } catch (Throwable e2) {
            }
        }

        return this.mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    @Override
    public int getMobileType(int simSlotPos) {
        // 0 is ConnectivityManager.TYPE_MOBILE and is passed to both Gemini network-feature calls.
        return 0;
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        Object manager = this.getMSimTelephonyManager(simSlotPos);

        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            result = (Integer) ReflecterHelper.invokeMethod(manager,
                    "getCallStateGemini", new Object[] { simSlotPos });
        } catch (Throwable e) {
        }
        return result;
    }

    @Override
    public String getPushReceiverFromString() {
        return "simId";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri uri;

        try {
            // Asks a provider helper class for the slot's ICC URI. If that class or method is
            // absent, or the call fails, slot 0 and negative slots use adn1 and positive slots use
            // adn2.
            uri = (Uri) ReflecterHelper.invokeStaticMethod(
                    "com.mediatek.providers.contacts.SimCardUtils", "getSimUri",
                    new Object[] { Integer.valueOf(simSlotPos) });
        } catch (Throwable e) {
            if (simSlotPos <= 0) {
                uri = Uri.parse("content://icc/adn1");
            } else {
                uri = Uri.parse("content://icc/adn2");
            }
        }

        return uri;
    }

    /**
     * 获取号码。
     */
    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        // Returns an empty string when the call fails, but a null result from the method is passed
        // through unchanged.
        String result = "";
        try {
            result = (String) ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(simSlotPos),
                    "getLine1NumberGemini", new Object[] { simSlotPos });
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 取通知的SIM的位置，也就是第几个(第一个，第二个)
     * 
     * @param intent
     * @return
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Returns the simId extra unchanged, or 0 when it is absent; the value is not clamped to 0
        // or 1.
        return intent.getIntExtra("simId", 0);
    }

    @Override
    public int getSimPosBySmsAddedFiledValue(String strSource) {
        // A null source gives slot 0.
        int result = 0;

        String strTemp = null;
        if (strSource != null) {
            // 判断有无ItemInfoid字段
            if (!this.mIsItemInfoidExist) {
                // Without the itemInfoid column, the source is the stored network value itself.
                // "2" maps to slot 1, and anything else, including "1", maps to slot 0.
                if (this.mMsgNetwork2.equals(strSource)) {
                    result = 1;
                } else {
                    result = 0;
                }
            } else {
                // With the column, strSource is treated as an itemInfo row id and that row's
                // network_type is read. For example, source "7" whose row has network_type 2 gives
                // slot 1.
                SafeCursor cursor = new SafeContentResolver(DualSimUtils.APPLICATION_CONTEXT)
                        .query(this.getSmsDbAddedTableUri(),
                                new String[] { this.getSmsDbAddedTableField() }, "_id=?",
                                new String[] { strSource }, null);

                // A null cursor or an empty result leaves strTemp null, which triggers the
                // fallback comparison below.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        strTemp = String.valueOf(cursor.getInt(0));
                    }
                    cursor.close();
                }

                // If the row is missing, the source itself is compared with the second network
                // value.
                if ((strTemp != null) && strTemp.equals(this.mMsgNetwork2)) {
                    result = 1;
                } else if ((strTemp == null) && strSource.equals(this.mMsgNetwork2)) {
                    result = 1;
                }
            }
        }

        return result;
    }

    @Override
    public String getSmsDbAddedTable() {
        return "itemInfo";
    }

    @Override
    public String getSmsDbAddedTableField() {
        return "network_type";
    }

    @Override
    public Uri getSmsDbAddedTableUri() {
        Uri uri = null;

        // Stays null when init() found no itemInfoid column, so a URI is returned only when the
        // itemInfo table is in use.
        if (this.mIsItemInfoidExist) {
            uri = Uri.parse("content://mms-sms/itemInfo");
        }

        return uri;
    }

    /**
     * 取短信插入的SIM位置是第几个卡，推送是获取的是索引，也就是SIM的位置是第几个SIM卡
     * 
     * @param intent
     * @return
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        String type = "";

        int simId = intent.getIntExtra("simId", 0);
        // Maps the zero-based simId extra to the one-based network values set in init(): 0 or
        // below gives "1", and any positive id gives "2".
        if (simId <= 0) {
            type = this.mMsgNetwork1;
        } else {
            type = this.mMsgNetwork2;
        }

        return type;
    }

    @Override
    public ISms getmMSimSmsManager(int simSlotPos) {
        // No SMS manager object is provided; null is returned for every slot.
        return null;
    }

    @Override
    protected void init() {
        // Call log rows use moduletype. SMS and MMS use sim_id unless the itemInfoid check below
        // succeeds.
        this.mCallLogExtraField = "moduletype";
        this.mMsgExtraField = "sim_id";
        this.mMmsExtraField = "sim_id";

        // 判断是否存在字段ItemInfoid
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, Telephony.Sms.CONTENT_URI, "itemInfoid") == DetectorUtils.RESULT_SUCCESS) {
            // When the SMS provider reports an itemInfoid column, that column replaces sim_id for
            // SMS and MMS, and the flag switches SMS slot lookups to the itemInfo table.
            this.mMsgExtraField = "itemInfoid";
            this.mMmsExtraField = "itemInfoid";
            this.mIsItemInfoidExist = true;
        }

        // Network values are one-based here, so slot 1 is stored as "2"; the other model class in
        // this package stores "0" and "1".
        this.mMsgNetwork1 = "1";
        this.mMMsNetwork1 = "1";
        this.mCallNetwork1 = "1";

        this.mMsgNetwork2 = "2";
        this.mMMsNetwork2 = "2";
        this.mCallNetwork2 = "2";
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        Object iTmn = this.getITelephonyMSim(simSlotPos);
        boolean result = false;

        // A null binder returns false without making any reflective call.
        if (iTmn == null) {
            result = false;
        } else {
            final Object retVal;
            try {
                retVal = ReflecterHelper.invokeMethod(iTmn,
                        "isRadioOnGemini", new Object[] { simSlotPos });
                result = (Boolean) retVal;
            } catch (Throwable e) {
                // Failures are logged with the slot before false is returned.
                Log.w("DaulSim", new Object[] { this.TAG, "isServiceAvaliable:simSlotPos",
                        simSlotPos, e });
                result = false;
            }
        }

        return result;
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        Object manager = this.getMSimTelephonyManager(simSlotPos);
        // A null manager or any exception, including a null result on unboxing, gives false.
        if (manager != null) {
            boolean result = false;
            try {
                Object obj = ReflecterHelper.invokeMethod(manager,
                        "getSimStateGemini", new Object[] { simSlotPos });
                int value = (Integer) obj;
                result = (value == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
            }

            return result;
        } else {
            return false;
        }
    }

    @Override
    public String getOperator(int slot) {
        Object manager = this.getMSimTelephonyManager(slot);

        String result;
        try {
            // getSimOperator is called with the slot as its argument; a failure falls back to the
            // base-class lookup.
            result = (String) ReflecterHelper.invokeMethod(manager, "getSimOperator",
                    new Object[] { slot });
        } catch (Exception e) {
            result = super.getOperator(slot);
        }

        return result;

    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {

            int simSlotPos = 0;

            // Registers the same listener for slot 0 and then slot 1. Each step first runs the
            // manager probe. A failure on slot 0 skips slot 1 and is only logged.
            ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(simSlotPos),
                    "listenGemini", new Object[] { listener, events,
                            simSlotPos });

            simSlotPos = 1;
            ReflecterHelper.invokeMethod(this.getMSimTelephonyManager(simSlotPos),
                    "listenGemini", new Object[] { listener, events,
                            simSlotPos });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] { this.TAG, "listenPhoneStateChange", e });
        }

    }

    @Override
    public int getDetectorId() {
        // Constant id for this model; the other model class in this package returns 12.
        return 13;
    }

}
