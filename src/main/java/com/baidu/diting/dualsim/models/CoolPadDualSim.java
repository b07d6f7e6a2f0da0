/*
 * Adapts the dual-SIM interface to one handset family by calling vendor telephony methods through
 * reflection. It calls them on a manager from a static getDefault factory and on the system
 * ITelephony binder. Most per-slot calls pass the 0-based slot plus one, because these methods
 * number the cards 1 and 2. Reflection failures are swallowed and a default such as null, 0, false
 * or idle is returned. The vendor managers are fetched lazily, cached in fields and shared by both
 * slots. How SMS slot lookup works depends on mIsItemInfoidExist: it either compares a raw network
 * value or reads a row from an itemInfo provider.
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

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.baidu.diting.dualsim.commons.SafeContentResolver;
import com.baidu.diting.dualsim.commons.SafeCursor;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class CoolPadDualSim extends AbsDaulSim {

    private final String TAG = "CoolPadDualSim";
    /**
     * Cached vendor telephony manager shared by both slots; it stays null if the factory call
     * throws, so the next getMSimTelephonyManager call tries again.
     */
    private Object mMSimTelephonyManager = null;
    /**
     * Cached vendor SMS manager, filled lazily by getmMSimSmsManager under the same
     * retry-while-null rule.
     */
    private Object mMSimSmsManager = null;

    /**
     * When false, getSimPosBySmsAddedFiledValue compares the raw value instead of querying, and
     * getSmsDbAddedTableUri returns null.
     */
    private boolean mIsItemInfoidExist = true;
    public CoolPadDualSim() {
        // If mMsgExtraField already reads network_type here, the itemInfo lookup is turned off;
        // network_type is the value init() picks when the SMS table has no itemInfoid column.
        if("network_type".equals(mMsgExtraField)) {
            mIsItemInfoidExist = false;
        }
    }

    /**
     * Matches "9900" anywhere in the lower-cased model string. Any exception while reading the
     * model counts as no match.
     */
    private boolean isCoolpad9900() {
        try {
            if (DualSimUtils.getModel().toLowerCase().indexOf("9900") > -1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Same substring test for "9970"; getMobileType treats both models alike.
     */
    private boolean isCoolpad9970() {
        try {
            if (DualSimUtils.getModel().toLowerCase().indexOf("9970") > -1) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Passes slot + 1 for the vendor card numbering; getITelephonyMSim ignores its argument, so
     * the card number is the only thing that selects the SIM. Failures are ignored.
     */
    @Override
    protected void answerRingingCall(int simSlotPos) {
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos),
                    "answerDualRingingCall", new Object[] {
                        simSlotPos + 1
                        });
        } catch (Exception e) {
        }
    }

    /**
     * Not handled here: gives -1 for any slot, as endMmsConnectivity does.
     */
    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        return -1;
    }

    /**
     * Clears card 1 and then card 2 through the same binder. A throw on card 1 skips card 2, and
     * either throw makes the result false.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean isSuccess = true;
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(0),
                    "cancelDualMissedCallsNotification", new Object[] {
                        1
                        });
            ReflecterHelper.invokeMethod(getITelephonyMSim(1),
                    "cancelDualMissedCallsNotification", new Object[] {
                        2
                        });
        } catch (Throwable e) {
            isSuccess = false;
        }

        return isSuccess;
    }

    @Override
    public ISimInterface detect(Context context, boolean failExceptionEnable) {
        // Base detection runs first, and a null from it ends detection.
        ISimInterface simInterface = super.detect(context, failExceptionEnable);
        if (simInterface == null) {
            return null;
        }
        try {
            // Probes whether the vendor manager has getDualSubscriberId. Only
            // NoSuchMethodException rejects the device; any other throwable is ignored and the
            // base result is kept.
            ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(0),
                    "getDualSubscriberId",
                    new Object[] {1});
        } catch (NoSuchMethodException e) {
            return null;
        } catch (Throwable e) {
        }

        return simInterface;
    }

    /**
     * Three tries in order: getSimOperator, then getDualSimOperator, then the base class. The
     * first try passes the 0-based slot, and getDualSimOperator gets slot + 1.
     */
    @Override
    public String getOperator(int simSlotPos) {

        String operatorString = null;
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        try {
            operatorString = (String) ReflecterHelper
                    .invokeMethod(mSimTelephonyManager, "getSimOperator",
                            new Object[] {
                                simSlotPos
                            });

        } catch (Exception e) {
            try {
                operatorString = (String) ReflecterHelper
                        .invokeMethod(mSimTelephonyManager, "getDualSimOperator",
                                new Object[] {
                                    simSlotPos + 1
                                });

            } catch (Exception e1) {
                // Reached only when both vendor methods throw, so the base implementation supplies
                // the operator.
                operatorString = super.getOperator(simSlotPos);
            }
        }

        return operatorString;

    }

    /**
     * Chooses the card with a netmode extra that getSimPosByInComingIntent reads back. For
     * example, subId 0 sends nettype2, which decodes to slot 0, and subId 1 sends nettype1, which
     * decodes to slot 1.
     */
    @Override
    public boolean directCall(Context context, String number, int subId) {
        try {
            Intent intent = new Intent(
                    Intent.ACTION_CALL, Uri.fromParts(
                            "tel", number, null));
            if (subId == 0) {
                intent.putExtra("netmode", "nettype2");
            } else {
                intent.putExtra("netmode", "nettype1");
            }
            // NEW_TASK lets the call start from a context that is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A null vendor result fails the Boolean unboxing; the catch turns that into false, as with
     * any other reflection error.
     */
    @Override
    public boolean endCall(int simSlotPos) {
        boolean returnB = false;
        try {
            returnB = (Boolean) ReflecterHelper
                    .invokeMethod(getITelephonyMSim(simSlotPos),
                            "endDualCall", new Object[] {
                                simSlotPos + 1
                                });
        } catch (Exception e) {
        }
        return returnB;
    }

    @Override
    public int endMmsConnectivity(int simSlotPos) {
        return -1;
    }

    /**
     * Falls back to 0, the value of TelephonyManager.DATA_DISCONNECTED, when the reflective call
     * throws.
     */
    @Override
    public int getDataState(int simSlotPos) {

        int rtn = 0;
        try {
            rtn = (Integer) ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(simSlotPos),
                    "getDualDataState", new Object[] {
                        simSlotPos + 1
                    });
        } catch (Throwable e) {
        }
        return rtn;
    }

    @Override
    public String getGsmSmsReceivedAction() {
        return "yulong.provider.Telephony.DUAL_SMS_RECEIVED";
    }

    /**
     * Uses the same card-from-1 method that detect() probes, and returns null when the call
     * throws.
     */
    @Override
    public String getIMSI(int simSlotPos, Context context) {
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        String imisString = null;
        try {
            imisString = (String) ReflecterHelper
                    .invokeMethod(mSimTelephonyManager,
                            "getDualSubscriberId",
                            new Object[] {
                                simSlotPos + 1
                            });

        } catch (Throwable e) {
        }
        return imisString;
    }

    /**
     * The slot is ignored and one binder serves both cards; each Dual* method's card argument
     * selects the SIM.
     */
    @Override
    protected ITelephony getITelephonyMSim(int simSlotPos) {
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService(Context.TELEPHONY_SERVICE));
    }

    /**
     * The slot is ignored, and the lazily created vendor manager is returned for every slot.
     */
    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "com.yulong.android.telephony.CPTelephonyManager",
                        "getDefault");
            } catch (Throwable e) {
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    @Override
    public int getMmsType(int simSlotPos) {
        return 8;
    }

    /**
     * Chooses the network type that isMmsNetworkAvailable passes to ConnectivityManager. On
     * 9900/9970 models, slot 0 gives 1 and slot 1 gives TYPE_MOBILE_MMS. On other models slot 0
     * gives TYPE_MOBILE. Slot 1 then gives 6 when isSDKVersionMoreOrEqual2_2 is false, 7 when
     * isSDKVersionMore4_0 is false, and 1 otherwise. For example, a non-9900 device where only the
     * first check passes returns 7 for slot 1.
     */
    @Override
    public int getMobileType(int simSlotPos) {
        int type = 1;
        if (isCoolpad9900() || isCoolpad9970()) {
            return simSlotPos == 0 ? 1 : ConnectivityManager.TYPE_MOBILE_MMS;
        } else {
        if (!DualSimUtils.isSDKVersionMoreOrEqual2_2()) {
            type = (simSlotPos == 0) ? ConnectivityManager.TYPE_MOBILE
                    : 6;
        } else if (!DualSimUtils.isSDKVersionMore4_0()) {
                type = (simSlotPos == 0) ? ConnectivityManager.TYPE_MOBILE
                    : 7;
            } else if (simSlotPos == 0) {
                type = ConnectivityManager.TYPE_MOBILE;
            } else {
                type = 1;
            }
        }
        return type;
    }

    /**
     * Reports CALL_STATE_IDLE when the vendor call throws, so a failure reads as no call.
     */
    @Override
    public int getPhoneState(Context context, int slotId) {
        Object mSimTelephonyManager = getMSimTelephonyManager(slotId);
        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            result = (Integer)ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getDualCallState", new Object[] {
                        slotId + 1
                    });
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Extra key that holds the card number 1 or 2 in incoming intents; getSimPosByInComingIntent
     * and getSmsSimCardTypeByIntent read it.
     */
    @Override
    public String getPushReceiverFromString() {
        return "phoneIdKey";
    }

    /**
     * Any positive slot gets the gsm ADN path; slot 0 and negative slots get the plain ADN URI.
     */
    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri returnUri = null;
        if (simSlotPos > 0) {
            returnUri = Uri.parse("content://icc/adn/gsm/");
        } else {
            returnUri = Uri.parse("content://icc/adn");
        }
        return returnUri;
    }

    /**
     * The empty string remains only when the call throws; a null from the vendor method is passed
     * through.
     */
    @Override
    public String getSimPhoneNumber(int simSlotPos) {

        String result = "";
        try {
            result = (String)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos),
                    "getDualLine1Number", new Object[] {
                        simSlotPos + 1
                    });
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * When netmode is present, nettype1 gives slot 1 and any other value gives slot 0. For
     * example, with no netmode and no phoneIdKey the default 1 is used, so the result is -1.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        String netmode = intent.getStringExtra("netmode");
        int result = -1;
        if (netmode == null) {
            // 只有 phoneIdKey 为 2 时才对应卡槽 1，其余为未知
            int integerExtra = intent.getIntExtra("phoneIdKey", 1);

            if (integerExtra == 2) {
                result = 1;
            }
        } else if (netmode.equals("nettype1")) {
            result = 1;
        } else {
            result = 0;
        }

        return result;
    }

    /**
     * A null value gives slot 0. Without the itemInfoid column, the value itself is the network
     * and only "2" gives slot 1. Otherwise the value is used as an itemInfo _id, and a row whose
     * network_type is 2 gives slot 1. If no row has that _id, the raw value is compared instead.
     * Example: value "17" with network_type 2 gives 1. With no row, "17" is not "2", so it gives
     * 0.
     */
    @Override
    public int getSimPosBySmsAddedFiledValue(String addFieldValue) {
        String resetStr = null;
        if (addFieldValue != null) {
            if (!mIsItemInfoidExist) {
                if (mMsgNetwork2.equals(addFieldValue)) {
                    return 1;
                } else {
                    return 0;
                }
            }
            // Looks up the itemInfo row whose _id equals the value, selecting only its
            // network_type column.
            SafeCursor cursor = new SafeContentResolver(
                    DualSimUtils.APPLICATION_CONTEXT).query(
                    getSmsDbAddedTableUri(), new String[] {
                        getSmsDbAddedTableField()
                    }, "_id=?", new String[] {
                        addFieldValue
                    },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // The numeric column is turned into text so it can be compared with mMsgNetwork2
                // ("2").
                resetStr = String.valueOf(cursor.getInt(0));
            }
            // The cursor is closed whether or not a row was found, before any return.
            if (cursor != null) {
                cursor.close();
            }
            if (resetStr == null || !resetStr.equals(mMsgNetwork2)) {
                if (resetStr != null || !addFieldValue.equals(mMsgNetwork2)) {
                    return 0;
                } else {
                    return 1;
                }
            }
            return 1;
        }
        return 0;
    }

    @Override
    public String getSmsDbAddedTable() {
        return "itemInfo";
    }

    @Override
    public String getSmsDbAddedTableField() {
        return "network_type";
    }

    /**
     * Returns null when the itemInfo lookup is off, matching the early return in
     * getSimPosBySmsAddedFiledValue.
     */
    @Override
    public Uri getSmsDbAddedTableUri() {
        if (!mIsItemInfoidExist) {
            return null;
        }
        return Uri.parse("content://mms-sms/itemInfo");
    }

    /**
     * A missing phoneIdKey gives "1", so callers always get a card number in the "1"/"2" form set
     * by init().
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        return String.valueOf(intent.getIntExtra("phoneIdKey",
                1));
    }

    /**
     * The slot is ignored, and one lazily created vendor SMS manager is shared.
     */
    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {

            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "com.yulong.android.telephony.CPSmsManager",
                        "getDefault");
            } catch (Throwable e) {
            }

        }
        return mMSimSmsManager;
    }

    /**
     * The "1" and "2" values follow the card numbering that the Dual* methods use.
     */
    @Override
    protected void init() {
        mCallLogExtraField = "moduletype";
        mMsgExtraField = "itemInfoid";
        mMmsExtraField = "itemInfoid";
        mMsgNetwork1 = "1";
        mMMsNetwork1 = "1";
        mCallNetwork1 = "1";
        mMsgNetwork2 = "2";
        mMMsNetwork2 = "2";
        mCallNetwork2 = "2";

        // 短信表没有 itemInfoid 字段时改用 network_type 记录网络
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                Telephony.Sms.CONTENT_URI, "itemInfoid") != DetectorUtils.RESULT_SUCCESS) {
            mMsgExtraField = "network_type";
            mMmsExtraField = "network_type";
        }
    }

    /**
     * Asks vendor getDualNetworkInfo with the card number and getMobileType's type. If that throws
     * or returns null, it asks the platform getNetworkInfo for the same type, and gives false when
     * that is null too.
     */
    @Override
    public boolean isMmsNetworkAvailable(int simSlotPos) {
        boolean isAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mmsNetwork = null;
        try {
            mmsNetwork = (NetworkInfo)ReflecterHelper.invokeMethod(cm,
                    "getDualNetworkInfo", new Object[] {
                        simSlotPos + 1, getMobileType(simSlotPos)
                            });
        } catch (Throwable e) {
        }

        if (mmsNetwork != null) {
            isAvailable = mmsNetwork.isAvailable();
        } else {
            NetworkInfo netInfo = cm
                    .getNetworkInfo(getMobileType(simSlotPos));
            if (netInfo != null) {
                isAvailable = netInfo.isAvailable();
            }
        }
        return isAvailable;
    }

    /**
     * Needs a non-null binder. The result is isDualRadioOn for card slot + 1, and false on any
     * throwable, including a null that fails unboxing.
     */
    @Override
    public boolean isServiceAvaliable(int simSlotPos) {

        ITelephony mSimTelephony = getITelephonyMSim(simSlotPos);
        if (mSimTelephony == null) {
            return false;
        } else {
            boolean isRadioOn = false;
            try {
                isRadioOn = (Boolean)ReflecterHelper.invokeMethod(mSimTelephony, "isDualRadioOn",
                        new Object[] {
                            simSlotPos + 1
                                });
            } catch (Throwable e) {
            }
            return isRadioOn;
        }
    }

    /**
     * Only SIM_STATE_READY counts; a null manager, a thrown call or a null result all give false.
     */
    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        try {
            Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
            if (mSimTelephonyManager != null) {
                int result = (Integer)ReflecterHelper.invokeMethod(
                        mSimTelephonyManager, "getDualSimState", new Object[] {
                            simSlotPos + 1
                });
            return result == TelephonyManager.SIM_STATE_READY ;
        }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Registers the listener with listenDual on the slot-0 manager. The second registration runs
     * only if slot 1 yields a different object, which the cached manager here does not.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener,
            int events) {
        try {
            ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(0),
                    "listenDual",
                    new Object[] {
                        listener, events
                    });
            if (getMSimTelephonyManager(0) != getMSimTelephonyManager(1)) {
                ReflecterHelper.invokeMethod(
                        getMSimTelephonyManager(1),
                        "listenDual",
                        new Object[] {
                            listener, events
                });
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    /**
     * Fixed id 10 tells this adapter apart from CoolPadDualSimV, which returns 11.
     */
    @Override
    public int getDetectorId() {
        return 10;
    }
}
