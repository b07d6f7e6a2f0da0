/*
 * Adapts a dual-SIM device whose two cards are served by separate system services: per-slot
 * ITelephony binders from "phone1" and "phone2", per-slot TelephonyManager objects from system
 * services of those same names, and ISms binders from "isms" and "isms2". Each set is looked up
 * lazily on first use and cached in a two-element array indexed by slot 0 or 1. The radio, call,
 * SIM-state, number and IMSI queries all go through those caches, and methods of the hidden
 * ITelephony interface are invoked by reflection by method name. Outgoing calls and incoming
 * intents share the "simId" extra, whose text "ID_ZERO" or "ID_ONE" picks the slot.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

/**
 * 双卡方案V1：每张卡各自对应独立的 phone/isms 服务
 *
 */
public class KTouchDualSimV1 extends AbsDaulSim {

    /**
     * binder safe get Phone ITelephony
     */
    private ITelephony[] mTelephonyMSim = null;

    /**
     * 运营商call_state管理者
     */
    private TelephonyManager[] mMSimTelephonyManager = null;

    /**
     * Null until the first getmMSimSmsManager call and never reset afterwards, so a slot whose
     * binder lookup returned nothing stays null for the life of this object.
     */
    private ISms[] mMSimSmsManager = null;

    @Override
    protected ITelephony getITelephonyMSim(int simSlotPos) {
        // Both binders are fetched together on the first call for either slot; if a service is
        // absent, asInterface gives null for it and that null stays cached.
        if (mTelephonyMSim == null) {
            mTelephonyMSim = new ITelephony[2];
            IBinder binder = ServiceManagerCompat.getService("phone1");
            mTelephonyMSim[0] = com.android.internal.telephony.ITelephony.Stub
                .asInterface(binder);
            binder = ServiceManagerCompat.getService("phone2");
            mTelephonyMSim[1] = com.android.internal.telephony.ITelephony.Stub
                .asInterface(binder);
        }
        // simSlotPos must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException, which
        // callers wrapping this in try blocks turn into their failure result.
        return mTelephonyMSim[simSlotPos];
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // 拨打电话
        mCallLogExtraField = "sim_id";
        // Call log, SMS and MMS all use the same "sim_id" field with 0-based values, so slot 0
        // maps to "0" and slot 1 to "1".
        mCallNetwork1 = "0";
        mCallNetwork2 = "1";

        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
    }

    /**
     * 移动数据网络直接返回true
     */
    @Override
    public boolean isMmsNetworkAvailable(int simSlotPos) {
        // Reports the MMS network as usable for either slot without querying anything.
        return true;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        // The same feature string is returned for both slots.
        return "enableMMS";
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        // Does no work and reports 0 for either slot.
        return 0;
    }

    /**
     * 判断服务是否可用
     */
    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean avaliable = false;
        try {
            ITelephony iTelephony = getITelephonyMSim(simSlotPos);
            // A missing binder makes the method report the service as unavailable after logging.
            if (iTelephony == null) {
                Log.w(
                        "DaulSim",
                        new Object[] {
                                TAG,
                                "isServiceAvaliable:simSlotPos=" + simSlotPos
                                        + " itel is null"
                        });
                return avaliable;
            }
            // The reflected call returns an Object; a null result fails unboxing, the exception is
            // caught below, and false is returned.
            return (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "isServiceAvaliable:simSlotPos", simSlotPos, e
            });
        }
        return avaliable;
    }

    /**
     * 获取SIM卡的状态
     *
     * @param simSlotPos
     *            (0，1)
     */
    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        // The initial true is overwritten on both branches, so true is returned only when a
        // manager exists and it reports SIM_STATE_READY.
        boolean simStateIsReady = true;
        TelephonyManager telephonyManager = getMSimTelephonyManager(simSlotPos);
        if (telephonyManager != null) {
            simStateIsReady = telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
        } else {
            try {
                Log.w("DaulSim", new Object[] {
                        TAG, "isSimStateIsReady:simSlot=" + simSlotPos
                                + " TelephonyManager is null"
                });
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "isSimStateIsReady:simSlot", simSlotPos, e
                });
            }
            simStateIsReady = false;
        }
        return simStateIsReady;
    }

    /**
     * Resolves a constant of the nested enum RILConstants$SimCardID by reflection: slot 0 or any
     * negative slot gives ID_ZERO, anything above gives ID_ONE (slot 1 or 5 both give ID_ONE). Any
     * lookup failure is swallowed and null is returned.
     */
    private Enum getSimCardID(int simSlotPos) {
        String fullProperty = null;
        String unProperty = null;
        Enum ret = null;

        if (simSlotPos <= 0) {
            fullProperty = "com.android.internal.telephony.RILConstants$SimCardID";
            unProperty = "ID_ZERO";
        } else {
            fullProperty = "com.android.internal.telephony.RILConstants$SimCardID";
            unProperty = "ID_ONE";
        }
        try {
            ret = (Enum) ReflecterHelper.getStaticProperty(fullProperty,
                    unProperty);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 直接拨打电话
     *
     * @param context
     *            上下文
     * @param phoneNumber
     *            号码
     * @param simSlotPos
     *            (0，1)
     */
    @Override
    public boolean directCall(Context context, String phoneNumber,
            int simSlotPos) {
        boolean result = true;
        Uri uri = Uri.fromParts("tel", phoneNumber, null);
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        try {

            // The enum constant goes under "simId"; its name is the same text that
            // getSimPosByInComingIntent compares against, so both directions agree on the key and
            // values.
            it.putExtra("simId", getSimCardID(simSlotPos));
            Log.d("DaulSim", new Object[] {
                    TAG, "directCall:simSlotPos", simSlotPos
            });
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context such as the application context; without it startActivity throws and false
            // is returned.
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);
        } catch (Throwable e) {
            result = false;
            Log.w("DaulSim", new Object[] {
                    TAG, "directCall:simSlotPos", simSlotPos, e
            });
        }
        return result;
    }

    /**
     * 接听来电
     */
    @Override
    protected void answerRingingCall(int simSlotPos) {
        try {
            ITelephony iTel = getITelephonyMSim(simSlotPos);
            // A null binder or missing method makes the reflected call throw, which is swallowed,
            // so a failed answer is silent.
            ReflecterHelper.invokeMethod(iTel, "answerRingingCall");
        } catch (Exception e) {
        }
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        boolean result = false;
        try {
            // Returns false when the binder is missing, the invocation fails, or its result cannot
            // be unboxed.
            result = (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "endCall");
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 获取运营商call_state管理者
     */
    @Override
    protected TelephonyManager getMSimTelephonyManager(int simSlotPos) {

        // The array is created before the two lookups, so if either getSystemService call throws,
        // the array stays partly filled and is not retried on later calls.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone1");
                mMSimTelephonyManager[1] = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService("phone2");

            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "getMSimTelephonyManager", e
                });
            }
        }
        if (mMSimTelephonyManager != null
                && mMSimTelephonyManager.length > simSlotPos) {
            // Slots 0 and 1 return the cached manager, which may itself be null; slots of 2 or
            // more return null.
            return mMSimTelephonyManager[simSlotPos];
        }
        return null;
    }

    /**
     * 取消来电小标
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = true;
        try {
            // Slot 0 is cleared first; if it throws, slot 1 is not attempted and false is
            // returned.
            ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotification");
            ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotification");
        } catch (Throwable e) {
            result = false;
            Log.w("DaulSim", new Object[] {
                    TAG, "cancelMissedCallsNotification", e
            });
        }
        return result;
    }

    /**
     * 电话状态
     */
    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        // A missing manager or a failure reads as idle.
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            TelephonyManager telephonyManager = getMSimTelephonyManager(simSlotPos);
            state = telephonyManager.getCallState();

        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "getPhoneState:simSlotPos", simSlotPos, e
            });
        }
        return state;
    }

    /**
     * 监听电话状态
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // The same listener is registered on both managers; a null manager for slot 0 throws
            // before slot 1 is registered.
            getMSimTelephonyManager(0).listen(listener, events);
            getMSimTelephonyManager(1).listen(listener, events);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "listenPhoneStateChange", e
            });
        }
    }

    /**
     * 获取SIM卡电话号码
     */
    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        TelephonyManager telephonyMgr = getMSimTelephonyManager(simSlotPos);
        // A missing manager yields null rather than an empty number.
        return telephonyMgr != null ? telephonyMgr.getLine1Number() : null;
    }

    /**
     * 获取IMSI
     */
    @Override
    public String getIMSI(int simSlotPos, Context context) {
        String subscriberId = null;
        try {
            // A null manager throws NullPointerException here, which is caught, so the IMSI comes
            // back null.
            subscriberId = getMSimTelephonyManager(simSlotPos)
                    .getSubscriberId();
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "getIMSI:simSlotPos", simSlotPos, e
            });
        }
        return subscriberId;
    }

    @Override
    public int getDataState(int slotID) {
        TelephonyManager telephonyMgr = getMSimTelephonyManager(slotID);
        // A missing manager reads as DATA_DISCONNECTED.
        return telephonyMgr != null ? telephonyMgr.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    /**
     * OEM推送短信时对应的SIM卡作出调整
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int simSlotPos = 0;
        if (intent.getExtras() != null) {
            // The extra may be an enum constant or a string; toString on an enum gives its name,
            // so both compare equal to "ID_ONE"/"ID_ZERO". A missing or unrecognised value leaves
            // slot 0, e.g. "ID_ONE" gives 1 and "X" gives 0.
            Object simId = intent.getExtras().get("simId");
            String strSimId = simId == null ? null : simId.toString();
            if (strSimId != null) {
                if (strSimId.equals("ID_ONE")) {
                    simSlotPos = 1;
                }
                if (strSimId.equals("ID_ZERO")) {
                    simSlotPos = 0;
                }
            }
        }
        return simSlotPos;
    }

    /**
     * OEM中使用的message比较特殊，需要指定
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // 根据intent的extra字段确定哪块卡
        if (intent.getExtras() != null) {
            // Uses the same mapping as getSimPosByInComingIntent but returns the slot as text, "0"
            // or "1", matching the message values set in init.
            Object simId = intent.getExtras().get("simId");
            String strSimId = simId == null ? null : simId.toString();
            Log.d("DaulSim", new Object[] {
                "strSimId=" + strSimId
            });
            if (strSimId != null) {
                if (strSimId.equals("ID_ONE")) {
                    return String.valueOf(1);
                }
                if (strSimId.equals("ID_ZERO")) {
                    return String.valueOf(0);
                }
            }
        }
        return String.valueOf(0);
    }

    /**
     * 发送短信息专用POS参数
     */
    @Override
    public ISms getmMSimSmsManager(int slot) {
        // Cached like the phone binders: index 0 is "isms" and index 1 is "isms2". slot must be 0
        // or 1.
        if (mMSimSmsManager == null) {
            mMSimSmsManager = new ISms[2];
            IBinder binder = ServiceManagerCompat.getService("isms");
            mMSimSmsManager[0] = com.android.internal.telephony.ISms.Stub
                    .asInterface(binder);
            binder = ServiceManagerCompat.getService("isms2");
            mMSimSmsManager[1] = com.android.internal.telephony.ISms.Stub
                    .asInterface(binder);
        }
        return mMSimSmsManager[slot];
    }

    /**
     * 获取SIM卡的联系人URI
     */
    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri simUri;
        // Slot 0 or below reads the first card's contacts; any higher slot reads the second.
        if (simSlotPos <= 0) {
            simUri = Uri.parse("content://icc/adn");
        } else {
            simUri = Uri.parse("content://icc2/adn");
        }
        return simUri;
    }

    @Override
    public int getDetectorId() {
        // Fixed identifier for this scheme, distinct from 26 for the multi-SIM scheme and 27 for
        // the priority detector.
        return 25;
    }

    @Override
    public String getPushReceiverFromString() {
        // Names the same "simId" extra that getSimPosByInComingIntent reads.
        return "simId";
    }
}
