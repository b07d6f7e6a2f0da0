/*
 * Adapts a multi-SIM telephony stack to the dual-SIM interface of its base class, reaching it only
 * by reflection and through the "phone_msim" binder service. Per-slot queries such as IMSI, call
 * state, SIM state, operator and line number go to one shared manager from a static getDefault
 * call, each passing the slot index as its single argument. Call control (answer, end, missed-call
 * clearing, radio check) goes through the binder interface instead. init sets the column name and
 * slot labels for messages, MMS and the call log, and detect keeps the base result only if the
 * manager's getSubscriberId can be found. The managers are cached lazily in two fields.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class LaDualSim extends AbsDaulSim {
    /**
     * Filled on first use by getMSimTelephonyManager. It stays null if the reflective lookup
     * fails, so every later call retries the lookup and callers may receive null.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * Lazy cache for the SMS manager, filled by getmMSimSmsManager in the same way.
     */
    private Object mMSimSmsManager = null;

    /**
     * Called last in init, so its values replace the defaults set just before. Both strings are
     * lowercased, so the substring tests ignore case. For the one matching brand and model, the
     * call-log labels become "1" for the first slot and "0" for the second. A null model or brand
     * leaves the defaults as they are.
     */
    private void processSpecialMachines() {
        String model = DualSimUtils.getModel();
        String brand = DualSimUtils.getManufaturer();
        if (model != null && brand != null) {
            model = model.toLowerCase();
            brand = brand.toLowerCase();
            if (brand.indexOf("changhong") > -1) {
                if (model.indexOf("changhongc600") > -1) {
                    mCallNetwork1 = "1";
                    mCallNetwork2 = "0";
                }
            }
        }
    }

    @Override
    protected void answerRingingCall(int simPos) {
        try {
            // getITelephonyMSim ignores its argument, so the slot only matters here. A null binder
            // or a remote failure throws, the exception is swallowed, and the caller gets no
            // signal.
            this.getITelephonyMSim(simPos).answerRingingCall(simPos);
        } catch (Exception ex) {
        }
    }

    @Override
    public int beginMmsConnectivity(int simPos) {
        return 0;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        // One binder clears both slots, 0 then 1. If the first call throws, the second is skipped
        // and false is returned.
        try {
            this.getITelephonyMSim(0).cancelMissedCallsNotification(0);
            this.getITelephonyMSim(0).cancelMissedCallsNotification(1);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    public ISimInterface detect(Context context, boolean debug) {
        // The base detection runs first. Only a non-null result gets the extra probe below.
        ISimInterface res = super.detect(context, debug);
        if (res != null) {
            Object mtm = getMSimTelephonyManager(0);
            try {
                // Probes slot 0. Only NoSuchMethodException rejects this adapter; any other
                // Throwable, such as a failure inside the call, keeps the base result.
                ReflecterHelper.invokeMethod(mtm, "getSubscriberId", new Object[] {
                    0
                });
            } catch (NoSuchMethodException e) {
                res = null;
            } catch (Throwable e) {
            }
        }
        return res;
    }

    @Override
    public boolean directCall(Context context, String number, int simPos) {
        // The slot travels in the "subscription" extra, together with two fixed extras.
        // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the call.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("subscription", simPos);
        intent.putExtra("Bluetooth", "true");
        intent.putExtra("Cdma_Supp", true);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // ActivityNotFoundException or SecurityException from startActivity ends up as a false
            // result, not a crash.
            context.startActivity(intent);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @Override
    protected boolean endCall(int simPos) {
        boolean endCall = false;
        try {
            // endCall keeps false when the binder is missing or the remote call throws.
            endCall = this.getITelephonyMSim(simPos).endCall(simPos);
        } catch (Exception ex) {
        }
        return endCall;
    }

    @Override
    public String getIMSI(int simPos, Context context) {
        String id = null;
        // The slot argument does not choose the manager. One shared instance serves both slots,
        // and the slot is passed on to getSubscriberId instead.
        Object mtm = this.getMSimTelephonyManager(simPos);
        try {
            id = (String)ReflecterHelper.invokeMethod(mtm, "getSubscriberId", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    protected ITelephonyMSim getITelephonyMSim(int type) {
        ITelephonyMSim phone = null;
        try {
            phone = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "getITelephonyMSim path=", DualSimUtils.getMSimBinderDescriptor(), e
            });
        }
        return phone;
    }

    @Override
    protected Object getMSimTelephonyManager(int type) {
        // Check-then-set without locking. Concurrent first calls may each run getDefault, and the
        // last write wins.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                    "android.telephony.MSimTelephonyManager", "getDefault",
                    null, null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimTelephonyManager;
    }

    @Override
    public String getMmsNetworkFeature(int simPos) {
        return "enableMMS";
    }

    @Override
    public int getPhoneState(Context context, int simPos) {
        Object mtm = this.getMSimTelephonyManager(simPos);
        // Starts as CALL_STATE_IDLE, so a failed lookup reports idle rather than an error. If the
        // reflected call returns null, the unboxing throws, that is caught too, and idle is
        // returned.
        int callState = TelephonyManager.CALL_STATE_IDLE;
        try {
            callState = ((Integer)ReflecterHelper.invokeMethod(mtm, "getCallState", new Object[] {
                simPos
            })).intValue();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return callState;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simPos) {
        Uri contactsUri;
        // Slot 0 and any negative slot map to the first SIM's adn table. Every positive slot, not
        // only 1, maps to adn_sub2.
        if (simPos <= 0) {
            contactsUri = Uri.parse("content://iccmsim/adn");
        } else {
            contactsUri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return contactsUri;
    }

    @Override
    public String getSimPhoneNumber(int mSimPos) {
        Object mtm = this.getMSimTelephonyManager(mSimPos);
        // Stays "" only when reflection throws. A null returned by getLine1Number is passed
        // straight to the caller.
        String number = "";
        try {
            number = (String)ReflecterHelper.invokeMethod(mtm, "getLine1Number",
                new Object[] {
                    mSimPos
                });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "getSimPhoneNumber", e
            });
        }
        return number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // -1 when the extra is absent, so callers can tell an unknown slot from slot 0.
        return intent.getIntExtra("subscription", -1);
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Here a missing extra defaults to 0, so the result is "0" and a slot-less intent counts
        // as the first SIM.
        return String.valueOf(intent.getIntExtra("subscription", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int type) {
        // Same lazy, unsynchronized caching as getMSimTelephonyManager.
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                    "android.telephony.MSimSmsManager", "getDefault", null,
                    null);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // All three record types use the "sub_id" field, with labels "0" and "1" for the two
        // slots. processSpecialMachines must run after these assignments, or they would overwrite
        // its values.
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallLogExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
        processSpecialMachines();
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        ITelephonyMSim phone = getITelephonyMSim(simPos);
        // Despite the variable name, the result reports whether the slot's radio is on. It is
        // false when the binder is null or the call throws.
        boolean isSimInsert = false;
        if (null != phone) {
            try {
                isSimInsert = phone.isRadioOn(simPos);
            } catch (Throwable e) {
                Log.w("log", new Object[] {
                    e
                });
            }
        }
        return isSimInsert;
    }

    @Override
    public boolean isSimStateIsReady(int simpos) {
        boolean isSimReady = false;
        Object obj = getMSimTelephonyManager(simpos);
        if (null != obj) {
            try {
                // Only SIM_STATE_READY gives true. Absent, locked or unknown states, and any
                // reflection failure, all give false.
                int simState = (Integer)ReflecterHelper.invokeMethod(obj, "getSimState",
                    new Object[] {
                        simpos
                    });
                isSimReady = (TelephonyManager.SIM_STATE_READY == simState);
            } catch (Exception e) {

            }
        }
        return isSimReady;
    }

    @Override
    public String getOperator(int simPos) {
        Object obj = getMSimTelephonyManager(simPos);
        String operator = "";
        try {
            // Only when reflection throws does it fall back to the base class's operator lookup. A
            // null return is passed on without fallback.
            operator = (String)ReflecterHelper.invokeMethod(obj, "getSimOperator",
                new Object[] {
                    simPos
                });
        } catch (Exception e) {
            operator = super.getOperator(simPos);
        }
        return operator;

    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // One listener object is registered twice. Its mSubscription field is set by
            // reflection to 0 before the first listen and to 1 before the second, so each rewrite
            // must precede its listen call. If an early step throws, the slot 1 registration never
            // happens.
            Object listener2SubId = 0;
            ReflecterHelper.setProperty(listener, "mSubscription", listener2SubId);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events
            });
            listener2SubId = 1;
            ReflecterHelper.setProperty(listener, "mSubscription", listener2SubId);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                    listener, events
            });
        } catch (Exception ex) {
            /** no need handle this */
        }
    }

    @Override
    public int sendMultipartTextMessage(int simPos, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        // Returns -4 at once; no message is sent.
        return -4;
    }

    @Override
    public int getDetectorId() {
        return 46;
    }

}
