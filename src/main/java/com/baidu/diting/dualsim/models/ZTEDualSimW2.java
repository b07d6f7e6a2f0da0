/*
 * Adapts one dual-SIM telephony variant to the shared AbsDaulSim contract by calling hidden
 * framework methods through reflection, passing the SIM slot as an extra argument. Two lazily
 * cached handles do most of the work. The ITelephony binder from the "phone" service handles call
 * control and radio state. The object from the static TelephonyManager.getDefault() answers
 * subscriber, call-state, SIM-state and line-number queries. A third field caches the ISms binder.
 * Reflective failures are logged or printed and turned into default return values instead of
 * propagating, and detect() accepts the variant only when base detection passes and
 * getSubscriberId(int) exists.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class ZTEDualSimW2 extends AbsDaulSim {
    /**
     * Binder proxy for the "phone" service, bound on first use by getITelephonyMSim and shared by
     * both slots; the slot travels as a method argument instead.
     */
    private ITelephony mTelephonyMSim = null;

    /**
     * Result of TelephonyManager.getDefault(), fetched once and reused for both slots; it stays
     * null, and is retried on the next call, if that lookup fails.
     */
    private Object mMSimTelephonyManager = null;

    /**
     * ISms proxy for the "isms" service, bound lazily by getmMSimSmsManager.
     */
    private Object mMSimSmsManager = null;

    @Override
    public int getDetectorId() {
        return 45;
    }

    @Override
    protected void answerRingingCall(int simPos) {
        try {
            // The slot is passed both to getITelephonyMSim and as the subscription argument of
            // answerRingingCallOnSubscription; a failure is only logged.
            ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "answerRingingCallOnSubscription", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "answerRingingCall", e
            });
        }
    }

    @Override
    public int beginMmsConnectivity(int simPos) {
        return -1;
    }

    @Override
    public boolean cancelMissedCallsNotification() {
        boolean result = true;
        // Slot 0 and slot 1 are cleared in one try block, so if the slot 0 call throws, slot 1 is
        // never attempted and false is returned.
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotificationOnSubscription", new Object[] {
                0
            });
            ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotificationOnSubscription", new Object[] {
                1
            });

        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "cancelMissedCallsNotification", e
            });
            result = false;
        }
        return result;
    }

    @Override
    public ISimInterface detect(Context context, boolean isDoubleCardCandidate) {
        // The base class check runs first; a null there rejects this variant without any
        // reflective probing.
        ISimInterface sim = super.detect(context, isDoubleCardCandidate);
        if (sim == null) {
            return null;
        }

        int simPos = 0;
        Object telephonyManager = getMSimTelephonyManager(simPos);
        // Probes for getSubscriberId(int) on slot 0: a NoSuchMethodException means this is not the
        // variant and detection fails, while any other error is logged and the variant is still
        // accepted.
        try {
            ReflecterHelper.invokeMethod(telephonyManager, "getSubscriberId", new Object[] {
                simPos
            });
        } catch (NoSuchMethodException e) {
            Log.w("DaulSim", new Object[] {
                TAG, "detect:simSlotPos", simPos, e
            });
            return null;
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "detect:simSlotPos", simPos, e
            });
        }
        return sim;
    }

    @Override
    public boolean directCall(Context context, String number, int simSlotPos) {
        boolean result = true;
        // Builds a tel: URI from the raw number and tags the intent with a "Subscription" extra
        // holding the slot, 0 or 1.
        Intent dialIntent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        dialIntent.putExtra("Subscription", simSlotPos);
        Log.d("DaulSim", new Object[] {
            TAG, "directCall:simSlotPos", simSlotPos
        });
        // NEW_TASK lets startActivity work when the supplied context is not an Activity.
        dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // An exception from startActivity is logged and reported as false; true only means the
        // intent was dispatched.
        try {
            context.startActivity(dialIntent);
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "directCall:simSlotPos", simSlotPos, e
            });
            result = false;
        }
        return result;
    }

    @Override
    protected boolean endCall(int simPos) {
        boolean result = false;

        try {
            // The Boolean is unboxed inside the try, so a throwing call or a null return leaves
            // result at false.
            result = (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simPos), "endCallOnSubscription", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "endCall", e
            });
        }
        return result;
    }

    @Override
    public String getIMSI(int slotPos, Context context) {
        String imsi = null;

        Object mtkTelephonyManager = getMSimTelephonyManager(slotPos);
        try {
            // Returns null when the reflective lookup throws, unlike getSimPhoneNumber, which
            // returns an empty string.
            imsi = (String) ReflecterHelper.invokeMethod(mtkTelephonyManager, "getSubscriberId", new Object[] {
                slotPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "getIMSI:simSlotPos", slotPos, e
            });
        }

        return imsi;
    }

    @Override
    protected ITelephony getITelephonyMSim(int simPos) {
        // Bound once; if the lookup yields no binder the field stays null and the next call tries
        // again. simPos does not select a different proxy.
        if (mTelephonyMSim == null) {
            mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
        }
        return mTelephonyMSim;
    }

    @Override
    protected Object getMSimTelephonyManager(int simSlotPos) {
        // simSlotPos does not pick a per-slot object, so callers pass the slot to each reflective
        // method instead; on failure null is returned and the lookup is retried on the next call.
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", null,
                        null);
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                    TAG, "getMSimTelephonyManager", e
                });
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

        // Defaults to idle, so a failed lookup reports no call in progress for the slot.
        int phoneState = TelephonyManager.CALL_STATE_IDLE;

        Object mtkTelephonyManager = getMSimTelephonyManager(simPos);
        try {
            phoneState = (Integer) ReflecterHelper.invokeMethod(mtkTelephonyManager, "getCallState", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "getPhoneState:simSlotPos", simPos, e
            });
        }

        return phoneState;
    }

    @Override
    public String getPushReceiverFromString() {
        return "sub_id";
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
        // Slot 1 maps to the adn_sub2 SIM phonebook; 0 and any other value fall back to adn_sub1.
        if (simSlotPos == 1) {
            return Uri.parse("content://icc/adn_sub2");
        } else {
            return Uri.parse("content://icc/adn_sub1");
        }
    }

    @Override
    public String getSimPhoneNumber(int simPos) {
        String number = null;
        Object mMSimTelephonyManager = getMSimTelephonyManager(simPos);
        try {
            number = (String) ReflecterHelper.invokeMethod(mMSimTelephonyManager, "getLine1Number", new Object[] {
                simPos
            });
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[] {
                TAG, "getSimPhoneNumber", e
            });
            // A failed lookup yields "" rather than null, though a successful call can still
            // return null.
            number = "";
        }
        return number;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Any positive SUBSCRIPTION extra counts as the second slot, e.g. 1 or 2 both give 1; a
        // missing extra defaults to 0 and gives slot 0, as does a negative value.
        int subscription = intent.getIntExtra("SUBSCRIPTION", 0);
        if (subscription > 0) {
            return 1;
        }
        return 0;
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // Reports the raw "sub_id" extra as text, "0" when absent, the same key init assigns to
        // the message field.
        return String.valueOf(intent.getIntExtra("sub_id", 0));
    }

    @Override
    protected Object getmMSimSmsManager(int simPos) {
        if (mMSimSmsManager == null) {
            try {
                mMSimSmsManager = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                    TAG, "getmMSimSmsManager", e
                });
            }
        }
        return mMSimSmsManager;
    }

    @Override
    protected void init() {
        // Call-log entries are keyed by "mode_id" with 1-based values "1"/"2", while SMS and MMS
        // use "sub_id" with 0-based values "0"/"1".
        mCallLogExtraField = "mode_id";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
    }

    @Override
    public boolean isServiceAvaliable(int simPos) {
        boolean result = false;

        ITelephony telephony = getITelephonyMSim(simPos);
        // Without a telephony binder the slot is reported as having no service.
        if (telephony == null) {
            result = false;
        } else {
            try {
                result = (Boolean) ReflecterHelper.invokeMethod(telephony, "isRadioOnOnSubscription", new Object[] {
                    simPos
                });
            } catch (Throwable e) {
                Log.w("DaulSim", new Object[] {
                    TAG, "isServiceAvaliable:simSlotPos", simPos, e
                });
            }
        }
        return result;
    }

    @Override
    public boolean isSimStateIsReady(int position) {
        boolean result = false;
        try {
            // Ready only when getSimState(position) equals SIM_STATE_READY; an Exception from the
            // call gives false, but an Error is not caught here.
            int stateMsim = (Integer) ReflecterHelper.invokeMethod(getMSimTelephonyManager(position), "getSimState", new Object[] {
                position
            });
            result = stateMsim == TelephonyManager.SIM_STATE_READY;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            // Each registration first sets the listener's mSubscription field to the slot and then
            // registers it; the two blocks are independent, so slot 1 is still tried when slot 0
            // fails.
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {
                listener, events
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }

        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 1);
            // Slot 1 registers through listenGemini rather than listen; because the same listener
            // object is reused, its mSubscription ends up as 1 whenever this second setProperty
            // succeeds.
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listenGemini", new Object[] {
                    listener, events
            });
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public int sendMultipartTextMessage(int simPos, String destAddress, String scAddress, ArrayList parts, ArrayList sentIntents,
            ArrayList deliveryIntents) {
        return -1;
    }
}
