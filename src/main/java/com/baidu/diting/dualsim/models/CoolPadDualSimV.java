/*
 * Adapts the dual-SIM interface for devices where the platform TelephonyManager and the ITelephony
 * binder take a subscription index. Through reflection it calls their per-subscription variants:
 * the OnSubscription methods and the int-taking overloads of getSubscriberId, getCallState,
 * getSimState, getLine1Number and getSimOperator. Slots are passed unchanged as 0 or 1, unlike the
 * card-from-1 adapter, and init() stores "0"/"1" network values to match. The telephony and SMS
 * managers are cached lazily in fields and shared by both slots. Failures are swallowed and give
 * null, false or idle defaults.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class CoolPadDualSimV extends AbsDaulSim {

    /**
     * Cached platform telephony service from the application context, shared by both slots and
     * retried while null.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * Cached platform SmsManager, shared by both slots and retried while null.
     */
    private Object mMSimSmsManager = null;

    /**
     * Passes the 0-based slot unchanged and does nothing when no binder is available.
     */
    @Override
    protected void answerRingingCall(int simSlotPos) {
        ITelephony iTelephony = getITelephonyMSim(simSlotPos);
        if (iTelephony != null) {
            try {
                ReflecterHelper.invokeMethod(iTelephony,
                        "answerRingingCallOnSubscription", new Object[] {
                            simSlotPos
                        });
            } catch (Exception e2) {
            }
        }
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        return 0;
    }

    /**
     * Each subscription is tried on its own, so a failure on 0 is logged and 1 is still attempted.
     * The result is true either way.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        ITelephony mSimTelephony1 = getITelephonyMSim(0);
        if (mSimTelephony1 != null) {
            try {
                ReflecterHelper.invokeMethod(mSimTelephony1,
                        "cancelMissedCallsNotificationOnSubscription",
                        new Object[] {
                            0
                        });
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "endCall:simSlotPos 0", e
                });
            }
        }
        ITelephony mSimTelephony2 = getITelephonyMSim(1);
        if (mSimTelephony2 != null) {
            try {
                ReflecterHelper.invokeMethod(mSimTelephony2,
                        "cancelMissedCallsNotificationOnSubscription",
                        new Object[] {
                            1
                        });
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                        TAG, "endCall:simSlotPos 1", e
                });
            }
        }
        return true;
    }

    /**
     * Puts the subscription in two extras that differ only in case, plus a Bluetooth flag.
     */
    @Override
    public boolean directCall(Context context, String number, int subId) {
        boolean isSuccess = true;
        Intent intent = new Intent(
                Intent.ACTION_CALL, Uri.fromParts(
                        "tel", number, null));
        intent.putExtra("Subscription", subId);
        intent.putExtra("subscription", subId);
        intent.putExtra("Bluetooth",
                "true");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Writes the callback_priority_enabled system setting before dialing; if this throws,
            // the call still goes ahead.
            Settings.System.putInt(
                    DualSimUtils.APPLICATION_CONTEXT
                            .getContentResolver(),
                    "callback_priority_enabled", 1);
        } catch (Throwable e2) {
        }
        try {
            // Only a failure to start the activity makes the result false.
            context.startActivity(intent);
        } catch (Throwable e1) {
            isSuccess = false;
             }
        return isSuccess;
    }

    /**
     * Returns the binder's endCallOnSubscription result; a missing binder, a throw or a null
     * result gives false.
     */
    @Override
    protected boolean endCall(int simSlotPos) {
        ITelephony mSimTelephony = getITelephonyMSim(simSlotPos);
        if (mSimTelephony != null) {
            try {
                return (Boolean) ReflecterHelper.invokeMethod(mSimTelephony,
                        "endCallOnSubscription", new Object[] {
                            simSlotPos
                        });
            } catch (Exception e) {
            }
        }
        return false;
    }

    /**
     * Calls the int-taking getSubscriberId overload with the slot as is, and returns null if that
     * throws.
     */
    @Override
    public String getIMSI(int simSlotPos, Context context) {

        Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        String result = null;
        try {
            result = (String) ReflecterHelper.invokeMethod(
                    mSimTelephonyManager, "getSubscriberId", new Object[] {
                        simSlotPos
                    });
        } catch (Throwable e) {
        }
        return result;

    }

    /**
     * The slot is ignored, and one binder serves both subscriptions through the index each call
     * passes.
     */
    @Override
    protected ITelephony getITelephonyMSim(int simSlotPos) {
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService(Context.TELEPHONY_SERVICE));
    }

    /**
     * The slot is ignored and the same cached service is returned for every slot.
     */
    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT
                        .getSystemService(Context.TELEPHONY_SERVICE);
            } catch (Throwable e) {
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simSlotPos) {
        return "enableMMS";

    }

    /**
     * Reports CALL_STATE_IDLE when the per-subscription getCallState call throws.
     */
    @Override
    public int getPhoneState(Context context, int slotId) {
        Object mSimTelephonyManager = getMSimTelephonyManager(slotId);
        int result = TelephonyManager.CALL_STATE_IDLE;
        try {
            result = (Integer)ReflecterHelper.invokeMethod(mSimTelephonyManager,
                    "getCallState", new Object[] {
                        slotId
                    });
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Extra key that carries the 0-based subscription in incoming SMS intents;
     * getSmsSimCardTypeByIntent reads it.
     */
    @Override
    public String getPushReceiverFromString() {
        return "sub_id";
    }

    /**
     * Any positive slot gets the adn_sub2 URI; slot 0 and negative slots get the plain ADN URI.
     */
    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        Uri returnUri = null;
        if (simSlotPos > 0) {
            returnUri = Uri.parse("content://icc/adn_sub2");
        } else {
            returnUri = Uri.parse("content://icc/adn");
        }
        return returnUri;
    }

    /**
     * The empty string remains only when the call throws; a null result is passed through.
     */
    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        String result = "";
        try {
            result = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos),
                    "getLine1Number", new Object[] {
                        simSlotPos
                    });
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * 酷派返回 0 代表 卡槽一 ；1 代表 卡槽 2 ；
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // A missing extra gives -1, the same unknown-slot value that CoolPadDualSim returns.
        return intent.getIntExtra("Subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // A missing sub_id gives "0", which equals mMsgNetwork1, so such messages are treated as
        // the first slot.
        return String.valueOf(intent.getIntExtra("sub_id", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simSlotPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = SmsManager.getDefault();
            } catch (Throwable e) {
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Message, MMS and call-log rows all record the subscription in a sub_id column.
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallLogExtraField = "sub_id";

        // COOLPAD 网络为 0 1 的模式
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    /**
     * Needs a non-null binder. The result is isRadioOnOnSubscription for the slot, and false on
     * any throwable.
     */
    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
        ITelephony mSimTelephony = getITelephonyMSim(simSlotPos);
        if (mSimTelephony == null) {
            return false;
        } else {
            boolean getService = false;
            try {
                getService = (Boolean) ReflecterHelper.invokeMethod(
                        mSimTelephony, "isRadioOnOnSubscription",
                        new Object[] {
                            simSlotPos
                        });
            } catch (Throwable e1) {
            }
            return getService;
        }
    }

    @Override
    public boolean isSimStateIsReady(int simSlotPos) {
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        boolean result = false;
        try {
            // A null result fails the Integer unboxing and lands in the catch, giving false.
            result =  (Integer)ReflecterHelper.invokeMethod(mSimTelephonyManager, "getSimState",
                    new Object[] {
                        simSlotPos
                    }) == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            return result;
        }
        return result;
    }

    @Override
    public String getOperator(int simSlotPos) {
        String result = null;
        Object mSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
        // One per-subscription try; if it throws, the base implementation supplies the operator.
        try {
            result = (String) ReflecterHelper
                    .invokeMethod(mSimTelephonyManager, "getSimOperator",
                            new Object[] {
                                simSlotPos
                            });
        } catch (Exception e) {
            result = super.getOperator(simSlotPos);
        }
        return result;

    }

    /**
     * Registers the same listener twice with the slot-0 manager. Before each listen call it writes
     * 0 and then 1 into the listener's mSubscription field, so each call carries a different
     * subscription. If setting the field or the first listen throws, the remaining steps are
     * skipped.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener,
            int events) {
        try {
            ReflecterHelper
                    .setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(0),
                    "listen",
                    new Object[] {
                        listener, events
                    });
            ReflecterHelper
                    .setProperty(listener, "mSubscription", 1);
            ReflecterHelper.invokeMethod(
                    getMSimTelephonyManager(0),
                    "listen",
                    new Object[] {
                        listener, events
                    });
        } catch (Exception e) {
        }

    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    /**
     * Fixed id 11 tells this adapter apart from CoolPadDualSim's 10.
     */
    @Override
    public int getDetectorId() {
        return 11;
    }


}
