/*
 * Adapts a dual-SIM device that exposes both cards through single multi-SIM objects: one
 * ITelephonyMSim binder from the "phone_msim" service, and MSimTelephonyManager and MSimSmsManager
 * instances obtained by reflection from their static getDefault methods. Each object is looked up
 * once and cached, and the slot number is passed as an argument to each call instead of selecting
 * an object. Calls carry the slot as the "subscription" extra, and incoming intents are read back
 * from the same key. detect adds a probe of the slot-taking getSubscriberId on top of the base
 * check, rejecting devices that lack it.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

/**
 * 双卡方案V2：基于 MSimTelephonyManager / phone_msim 服务
 *
 */
public class KTouchDualSimV2 extends AbsDaulSim {

    /**
     * One binder serves both slots; it stays null after a failed lookup, so the next call tries
     * again.
     */
    private ITelephonyMSim mTelephonyMSim = null;

    /**
     * Typed as Object because the class is reached only by reflection; null until the first
     * successful getDefault call.
     */
    private Object mMSimTelephonyManager = null;

    private Object mMSimSmsManager = null;

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        // simSlotPos is ignored: both slots share one manager, and callers pass the slot to each
        // reflected method instead.
        if (mMSimTelephonyManager == null) {

            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "getMSimTelephonyManager", e
                });
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
        if (mTelephonyMSim == null) {
            try {
                IBinder binder = ServiceManagerCompat.getService("phone_msim");
                mTelephonyMSim = ITelephonyMSim.Stub.asInterface(binder);

            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG,
                        "getITelephonyMSim path=",
                        DualSimUtils.getMSimBinderDescriptor(), e
                });
            }
        }
        return mTelephonyMSim;
    }

    /**
     * 初始化
     */
    @Override
    protected void init() {
        // 拨打电话
        mCallLogExtraField = "simtype";
        // Call log values are 1-based ("1" for slot 0, "2" for slot 1) while SMS and MMS below use
        // 0-based "sub_id" values.
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        // 短信
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        // When hasField returns other than RESULT_SUCCESS for "simtype" on the call log, the call
        // mapping switches to "sub_id" with 0 and 1.
        if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
                CallLog.Calls.CONTENT_URI, "simtype") != DetectorUtils.RESULT_SUCCESS) {

            mCallLogExtraField = "sub_id";
            mCallNetwork1 = "0";
            mCallNetwork2 = "1";
        }
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        boolean result = false;
        ITelephonyMSim iTelephonyMSim = getITelephonyMSim(simSlotPos);
        if (iTelephonyMSim != null) {
            try {
                // The shared binder takes the slot as an argument; any failure leaves false.
                result = iTelephonyMSim.isRadioOn(simSlotPos);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "isServiceAvaliable:simSlotPos", simSlotPos, e
                });
            }
        }
        return result;
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        Object telephonyManager = getMSimTelephonyManager(simSlotPos);
        if (telephonyManager != null) {
            try {
                Integer simState = (Integer) ReflecterHelper.invokeMethod(
                        telephonyManager, "getSimState", new Object[] {
                            simSlotPos
                        });
                // A null result fails unboxing; the exception is caught and false is returned.
                return simState == TelephonyManager.SIM_STATE_READY;
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "isSimStateIsReady:simSlot", simSlotPos, e
                });
            }
        }
        return false;
    }

    @Override
    public boolean directCall(Context context, String phoneNumber,
            int simSlotPos) {
        boolean result = true;
        Uri uri = Uri.fromParts("tel", phoneNumber, null);
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        // The slot goes as an int under "subscription", the key getSimPosByInComingIntent and
        // getPushReceiverFromString use.
        it.putExtra("subscription", simSlotPos);
        it.putExtra("Bluetooth", "true");
        Log.d("DaulSim", new Object[] {
                TAG, "directCall:simSlotPos", simSlotPos
        });
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(it);
        } catch (Throwable e) {
            result = false;
            Log.w("DaulSim", new Object[] {
                    TAG, "directCall:simSlotPos", simSlotPos, e
            });
        }
        return result;
    }

    @Override
    protected boolean endCall(int simSlotPos) {
        boolean result = false;
        try {
            // A null binder throws NullPointerException, which is swallowed, so false is returned.
            result = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
        int state = TelephonyManager.CALL_STATE_IDLE;
        try {
            Object mSimTel = getMSimTelephonyManager(simSlotPos);
            // A null result fails unboxing and leaves state at CALL_STATE_IDLE.
            state = (Integer) ReflecterHelper.invokeMethod(mSimTel,
                    "getCallState", new Object[] {
                        simSlotPos
                    });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "getPhoneState:simSlotPos", simSlotPos, e
            });
        }
        return state;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // 通过设置 mSubscription 让同一个监听器依次监听两张卡
            for (int i = 0; i < 2; i++) {
                // mSubscription is written before each listen so the registration for that pass
                // binds to slot i; after the loop the listener's field holds 1.
                ReflecterHelper.setProperty(listener, "mSubscription", i);
                // Slot 0 is passed only because the manager getter ignores its argument; the same
                // manager serves both passes.
                Object mSimTel = getMSimTelephonyManager(0);
                ReflecterHelper.invokeMethod(mSimTel, "listen", new Object[] {
                        listener, events
                });
            }
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "listenPhoneStateChange", e
            });
        }
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = true;
        try {
            // The one shared binder clears both slots, passing 0 then 1; if the first call throws,
            // the second is skipped and false is returned.
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(0).cancelMissedCallsNotification(1);
        } catch (Throwable e) {
            result = false;
            Log.w("DaulSim", new Object[] {
                    TAG, "cancelMissedCallsNotification", e
            });
        }
        return result;
    }

    @Override
    protected void answerRingingCall(int simSlotPos) {
        try {
            ITelephonyMSim iTel = getITelephonyMSim(simSlotPos);
            // A null binder throws here and the exception is swallowed, so nothing is answered and
            // nothing is reported.
            iTel.answerRingingCall(simSlotPos);
        } catch (Exception e) {
        }
    }

    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        // Starts as an empty string, so a failed lookup returns "", while a reflected call that
        // returns null returns null.
        String subscriberId = "";
        try {
            Object telephonyManager = getMSimTelephonyManager(simSlotPos);
            subscriberId = (String) ReflecterHelper.invokeMethod(
                    telephonyManager, "getLine1Number", new Object[] {
                        simSlotPos
                    });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "getSimPhoneNumber", e
            });
        }
        return subscriberId;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
        Object telephonyManager = getMSimTelephonyManager(simSlotPos);
        String subscriberId = null;
        try {
            subscriberId = (String) ReflecterHelper.invokeMethod(
                    telephonyManager, "getSubscriberId", new Object[] {
                        simSlotPos
                    });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                    TAG, "getIMSI:simSlotPos", simSlotPos, e
            });
        }
        return subscriberId;
    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos, String destinationAddress,
            String scAddress, ArrayList parts, ArrayList sentIntents,
            ArrayList deliveryIntents) {
        // Sends nothing and reports -4 for every request.
        return -4;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int subscription = intent.getIntExtra("subscription", 0);
        int simSlotPos = 0;
        // Any positive subscription maps to slot 1; a missing extra, 0 or a negative value gives
        // slot 0, e.g. 2 gives 1 and -1 gives 0.
        if (subscription > 0) {
            simSlotPos = 1;
        }
        return simSlotPos;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        int subscription = intent
                .getIntExtra("subscription", 0);
        // Returns the raw extra as text without clamping, so a missing extra gives "0" and 1 gives
        // "1".
        return String.valueOf(subscription);
    }

    @Override
    protected Object getmMSimSmsManager(int slot) {
        // slot is ignored. A failure leaves the field null, so the next call retries.
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "getmMSimSmsManager", e
                });
            }
        }
        return mMSimSmsManager;
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri simUri;
        // Slot 0 or below reads the first card's contacts; any higher slot reads the second card's
        // table on the same authority.
        if (simSlotPos <= 0) {
            simUri = Uri.parse("content://iccmsim/adn");
        } else {
            simUri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return simUri;
    }

    @Override
    public int getDetectorId() {
        // Fixed identifier for this scheme, distinct from 25 for the per-card scheme.
        return 26;
    }

    @Override
    public String getPushReceiverFromString() {
        // The "subscription" key matches the extra written by directCall and read by the intent
        // methods.
        return "subscription";
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        return 0;
    }

    @Override
    public String getOperator(int simSlotPos) {
        // The slot is passed to getSimOperator; if reflection throws an Exception, the base class
        // lookup for that slot is used instead.
        Object telephonyManager = getMSimTelephonyManager(simSlotPos);
        String normalImei = null;
        try {
            normalImei = (String) ReflecterHelper.invokeMethod(
                    telephonyManager, "getSimOperator", new Object[] {
                        simSlotPos
                    });
        } catch (Exception e) {
            normalImei = super.getOperator(simSlotPos);
        }
        return normalImei;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";
    }

    @Override
    public ISimInterface detect(Context context, boolean isCN) {
        // Runs the base detection first, then calls getSubscriberId(0) on the manager as a probe;
        // the probe's return value is discarded.
        ISimInterface absSim = super.detect(context, isCN);
        if (absSim != null) {
            try {
                Object telephonyManager = getMSimTelephonyManager(0);
                ReflecterHelper.invokeMethod(
                        telephonyManager, "getSubscriberId", new Object[] {
                            0
                        });
            } catch (NoSuchMethodException e) {
                Log.w(TAG, new Object[] {
                        "detect NoSuchMethodException e=" + e
                });
                // Returning null when the slot-taking method is missing lets the priority detector
                // fall through to the next scheme.
                return null;
            } catch (Throwable e) {
                // Other probe errors are only logged; the base result is still returned.
                Log.w(TAG, new Object[] {
                        "detect exception e=" + e
                });
            }
        }

        return absSim;
    }
}
