/*
 * Adapts a dual-SIM phone whose telephony layer exposes one shared multi-SIM manager, one
 * multi-SIM SMS manager and one "phone_msim" binder service, each of which takes the slot index (0
 * or 1) as an argument. Most methods fetch the cached manager or the service, call a per-slot
 * method through ReflecterHelper by name, and on any exception log it and return a default. MMS
 * connectivity and host routing go to a "DSDS" plugin service first, and MMS start and stop also
 * call the superclass. The model is accepted only when the superclass detects it and
 * getSubscriberId(0) can be called.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class SamsungDualSimW extends AbsDaulSim {
    /**
     * Filled on the first successful getDefault call and shared by both slots; if the lookup
     * throws it stays null, and the next call tries again.
     */
    private Object mMSimTelephonyManager = null;
    
    private Object mMSimSmsManager = null;

    @Override
    public int getDetectorId() {
        return 44;
    }

    /**
     * The subscription argument is ignored: one manager serves both slots, and each method passes
     * the slot index itself.
     */
    @Override
    protected Object getMSimTelephonyManager(int subscription) {
        if (mMSimTelephonyManager == null) {
            try {
                mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                        "android.telephony.MSimTelephonyManager", "getDefault", null, null);
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        return mMSimTelephonyManager;
    }
    
    /**
     * Looks up the "phone_msim" binder on every call without caching; a failed lookup returns
     * null, and callers such as endCall rely on their own catch for the resulting
     * NullPointerException.
     */
    @Override
    protected ITelephonyMSim getITelephonyMSim(int subscription) {
        ITelephonyMSim service = null;
        try {
            service = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat
                    .getService("phone_msim"));
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return service;
    }
    
    /**
     * Same lazy, retry-on-null caching as the telephony manager, with one instance shared by both
     * slots.
     */
    @Override
    protected Object getmMSimSmsManager(int subscription) {
        if (mMSimSmsManager == null) {
            try {
                    mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        return mMSimSmsManager;
    }
    
    /**
     * Passes the slot index as the only argument to getSubscriberId; any failure yields null.
     */
    @Override
    public String getIMSI(int subscription, Context context) {
        Object mgr = getMSimTelephonyManager(subscription);
        String ret = null;
        try {
            ret = (String) ReflecterHelper.invokeMethod(mgr, "getSubscriberId", new Object[] {
                subscription
        });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Starts at CALL_STATE_IDLE, so a failed lookup reads as no call; a null reflective result
     * fails on unboxing and also ends as idle.
     */
    @Override
    public int getPhoneState(Context context, int subscription) {
        Object mgr = getMSimTelephonyManager(subscription);
        int ret = TelephonyManager.CALL_STATE_IDLE;
        try {
            ret = (Integer) ReflecterHelper.invokeMethod(mgr, "getCallState", new Object[] {
                subscription
        });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Every record kind uses the "sim_id" extra, with "0" marking the first slot and "1" the
     * second.
     */
    @Override
    protected void init() {
        mMsgExtraField = "sim_id";
        mMmsExtraField = "sim_id";
        mCallLogExtraField = "sim_id";
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mCallNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";
        mCallNetwork2 = "1";
    }

    /**
     * Starts from "", so a failure gives an empty string, whereas getIMSI gives null.
     */
    @Override
    public String getSimPhoneNumber(int subscription) {
        String ret = "";
        try {
            ret = (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(subscription),
                    "getLine1Number", new Object[] {
                        subscription
                });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Any failure, including a null service, is reported as false without logging.
     */
    @Override
    protected boolean endCall(int subscription) {
        boolean ret = false;
        try {
            ret = getITelephonyMSim(subscription).endCall(subscription);
        } catch (Exception e) {
            ret = false;
        }
        return ret;
    }

    @Override
    protected void answerRingingCall(int subscription) {
        try {
            getITelephonyMSim(subscription).answerRingingCall(subscription);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Asks the plugin to start "enableMMS" with this model's MMS type; for example, slot 1 sends
     * (19, "enableMMS"). A non-negative result is returned at once, while a negative result or an
     * exception falls through to the superclass.
     */
    @Override
    public int beginMmsConnectivity(int subscription) {
        int ret = -1;
        try {
            Object obj = ReflecterHelper.invokeStaticMethod("android.plugin.PlugInServiceManager",
                    "getService", new Object[] {
                        "DSDS"
                    });
            ret = (Integer) ReflecterHelper.invokeMethod(obj, "startUsingNetworkFeature",
                    new Object[] {
                            getMmsType(subscription), getMmsNetworkFeature(subscription)
                    });
            if (ret >= 0) {
                return ret;
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        ret = super.beginMmsConnectivity(subscription);
        return ret;
    }

    /**
     * Sends stopUsingNetworkFeature with the same arguments as the start call; its result is
     * dropped, and the superclass result is returned whether or not the plugin call succeeded.
     */
    @Override
    public int endMmsConnectivity(int subscription) {
        try {
            Object obj = ReflecterHelper.invokeStaticMethod("android.plugin.PlugInServiceManager",
                    "getService", new Object[] {
                        "DSDS"
                    });
            int ret = (Integer) ReflecterHelper.invokeMethod(obj, "stopUsingNetworkFeature", new Object[] {
                    getMmsType(subscription), getMmsNetworkFeature(subscription)
            });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return super.endMmsConnectivity(subscription);
    }

    @Override
    public String getMmsNetworkFeature(int subscription) {
        return "enableMMS";
    }

    /**
     * Returns 18 only for a slot above 0 on SDK 8 or later; slot 1 on an older SDK gets 0. This
     * value is what requestRouteToHost sends.
     */
    @Override
    public int getMobileType(int subscription) {
        if (DualSimUtils.getSDKVersion() >= 8) {
            if (subscription > 0) {
                return 18;
            }
        }
        return 0;
    }

    /**
     * Not gated by SDK, unlike getMobileType: slot 0 or a negative slot gives 2, any higher slot
     * gives 19.
     */
    @Override
    public int getMmsType(int subscription) {
        if (subscription > 0) {
            return 19;
        } else {
            return 2;
        }
    }

    /**
     * Routes the ip over the network type from getMobileType through the plugin service; any
     * failure returns false.
     */
    @Override
    public boolean requestRouteToHost(int subscription, int ip) {
        boolean ret = false;
        try {
            Object obj = ReflecterHelper.invokeStaticMethod("android.plugin.PlugInServiceManager",
                    "getService", new Object[] {
                        "DSDS"
                    });
            ret = (Boolean) ReflecterHelper.invokeMethod(obj, "requestRouteToHost",
                    new Object[] {
                            getMobileType(subscription), ip
                    });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return ret;
    }

    /**
     * Any slot above 0 maps to "adn_sub2"; 0 and negative values use the first-slot URI.
     */
    @Override
    public Uri getSimContactUriBySimslot(int subscription) {
        Uri uri = Uri.parse("content://iccmsim/adn");
        if (subscription > 0) {
            uri = Uri.parse("content://iccmsim/adn_sub2");
        }
        return uri;
    }

    /**
     * Sends nothing here and reports -4 to the caller.
     */
    @Override
    public int sendMultipartTextMessage(int subscription, String destinationAddress, String scAddress,
            ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    /**
     * Both slots are cleared through the slot-0 service, passing 0 and then 1; if the first call
     * throws, the second is skipped and false is returned.
     */
    @Override
    public boolean cancelMissedCallsNotification() {
        boolean ret = true;
        try {
            getITelephonyMSim(0).cancelMissedCallsNotification(0);
            getITelephonyMSim(0).cancelMissedCallsNotification(1);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            ret = false;
        }
        return ret;
    }

    /**
     * Probes getSubscriberId(0) to confirm this model's API is present; any exception, a missing
     * method included, turns the detection result into null.
     */
    @Override
    public ISimInterface detect(Context context, boolean eraseCache) {
        ISimInterface ret = super.detect(context, eraseCache);
        if (ret != null) {
            Object mgr = getMSimTelephonyManager(0);

            try {
                ReflecterHelper.invokeMethod(mgr, "getSubscriberId", new Object[] {
                    0
            });
            } catch (NoSuchMethodException nsme) {
                ret = null;
            } catch (Exception e) {
                ret = null;
            }
        }
        return ret;
    }

    /**
     * Returns false when the service is null or isRadioOn throws.
     */
    @Override
    public boolean isServiceAvaliable(int subscription) {
        boolean ret = false;
        ITelephonyMSim telephony = getITelephonyMSim(subscription);
        if (telephony != null) {
            try {
                ret = telephony.isRadioOn(subscription);
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Registers one listener for both slots by setting its mSubscription field before each listen
     * call, 0 then 1, so the order of set and listen matters. A failed field write is only logged,
     * but if the first listen throws, the second slot is never registered.
     */
    @Override
    public void listenPhoneStateChange(PhoneStateListener listener, int events) {
        try {
            ReflecterHelper.setProperty(listener, "mSubscription", 0);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }

        try {
            Object obj = getMSimTelephonyManager(0);
            ReflecterHelper.invokeMethod(obj, "listen", new Object[] {
                    listener, events
            });
            try {
                ReflecterHelper.setProperty(listener, "mSubscription", 1);
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
            ReflecterHelper.invokeMethod(obj, "listen", new Object[] {
                    listener, events
            });
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Names the intent extra that carries the slot index.
     */
    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

    /**
     * The initial "0" is always overwritten; a missing extra still gives "0" through the
     * getIntExtra default.
     */
    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        String ret = "0";
        ret = String.valueOf(intent.getIntExtra("subscription", 0));
        return ret;
    }

    /**
     * Returns -1 when the intent has no "subscription" extra.
     */
    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        return intent.getIntExtra("subscription", -1);
    }

    /**
     * True only when getSimState returns SIM_STATE_READY; a null manager or a failed call gives
     * false.
     */
    @Override
    public boolean isSimStateIsReady(int subscription) {
        Object mgr = getMSimTelephonyManager(subscription);
        boolean ret = false;
        if (mgr != null) {
            try {
                int state = (Integer) ReflecterHelper.invokeMethod(mgr, "getSimState", new Object[] {
                        subscription
                });
                ret = (state == TelephonyManager.SIM_STATE_READY);
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        return ret;
    }

    /**
     * Falls back to the superclass only on an exception; a null reflective result is returned as
     * is.
     */
    @Override
    public String getOperator(int subscription) {
        Object mgr = getMSimTelephonyManager(subscription);

        String ret;
        try {
            ret = (String) ReflecterHelper.invokeMethod(mgr, "getSimOperator", new Object[] {
                    subscription
            });
        } catch (Exception e) {
            ret = super.getOperator(subscription);
        }
        return ret;
    }

    /**
     * Tags the call with the slot as an int "simId" extra. FLAG_ACTIVITY_NEW_TASK allows starting
     * from a non-activity context, and any Throwable, a security refusal included, returns false.
     */
    @Override
    public boolean directCall(Context context, String number, int subscription) {
        final Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        intent.putExtra("simId", subscription);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        boolean ret = true;
        try {
            context.startActivity(intent);
        } catch (Throwable e) {
            ret = false;
        }
        return ret;
    }
}
