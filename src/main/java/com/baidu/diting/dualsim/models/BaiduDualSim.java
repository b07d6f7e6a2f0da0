/*
 * Connects the dual-SIM operations of ISimInterface to a phone through two routes. The
 * "phone_msim" binder handles answering, ending, radio state and missed-call clearing. Reflective
 * calls on the MSimTelephonyManager and MSimSmsManager singletons handle IMSI, call state, SIM
 * state, line number and listeners. Each handle is fetched lazily, cached in a field and shared by
 * both slots, with the slot passed as an argument to every per-SIM call. init fills the per-SIM
 * identifiers that getSmsSimCardTypeByIntent returns. Caught failures yield fallback results such
 * as false, null or CALL_STATE_IDLE.
 */
package com.baidu.diting.dualsim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class BaiduDualSim extends AbsDaulSim {
  /**
   * Binder handle cached by getITelephonyMSim; the same handle serves slot 0 and slot 1.
   */
  private ITelephonyMSim mTelephonyMSim = null;
  /**
   * Cached result of MSimTelephonyManager.getDefault(), filled by getMSimTelephonyManager and
   * shared by both slots.
   */
  private Object mMSimTelephonyManager = null;
  /**
   * Cached result of MSimSmsManager.getDefault(), filled by getmMSimSmsManager.
   */
  private Object mMSimSmsManager = null;

  @Override
  protected void answerRingingCall(int slot) {
    try {
      ITelephonyMSim service = getITelephonyMSim(slot);
      // getITelephonyMSim ignores the slot, so the slot reaches the binder only as this argument;
      // a RemoteException is printed and the method returns normally.
      service.answerRingingCall(slot);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
  }

  @Override
  public int beginMmsConnectivity(int slot) {
    // This model never opens an MMS connection; -1 comes back for every slot.
    return -1;
  }

  @Override
  public boolean cancelMissedCallsNotification() {
    boolean retVal = false;
    try {
      // Subscriptions 0 and 1 are both cleared through the one binder. The result is true only
      // when both calls finish, so a Throwable from the second call still returns false even
      // though the first took effect.
      getITelephonyMSim(0).cancelMissedCallsNotification(0);
      getITelephonyMSim(0).cancelMissedCallsNotification(1);
      retVal = true;
    } catch (Throwable t) {
      Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", t});
    }
    return retVal;
  }

  @Override
  public ISimInterface detect(Context ctx, boolean isAdapter) {
    // The parent's detection runs first; only a non-null result is probed further, so a null from
    // super.detect is returned as is.
    ISimInterface simInterface = super.detect(ctx, isAdapter);
    if (simInterface != null) {
      Object o = getMSimTelephonyManager(0);
      try {
        // the model is unusable when the manager lacks getSubscriberId(int)
        ReflecterHelper.invokeMethod(o, "getSubscriberId", new Object[]{0});
      } catch (NoSuchMethodException e) {
        Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, e});
        simInterface = null;
      } catch (Throwable t) {
        Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, t});
      }
    }
    return simInterface;
  }

  @Override
  public boolean directCall(Context ctx, String phoneNumber, int simSlot) {
    boolean result = true;
    // ACTION_CALL with a tel: URI places the call directly rather than opening a dialer, and the
    // slot travels in the "subscription" extra.
    Intent intent = new Intent(Intent.ACTION_CALL,
        Uri.fromParts("tel", phoneNumber, null));

    intent.putExtra("subscription", simSlot);
    intent.putExtra("Bluetooth", "true");
    // FLAG_ACTIVITY_NEW_TASK is required when the Context is not an Activity; without it Android
    // refuses to start the activity.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try {
      ctx.startActivity(intent);
    } catch (Throwable e) {
      Log.w("log", new Object[]{"directCall", e});
      result = false;
    }
    return result;
  }

  @Override
  protected boolean endCall(int slot) {
    boolean retVal = false;
    try {
      ITelephonyMSim service = getITelephonyMSim(slot);
      // The binder's own answer is returned; a RemoteException leaves false.
      retVal = service.endCall(slot);
    } catch (RemoteException e) {
      e.printStackTrace();
    }
    return retVal;
  }

  @Override
  public String getIMSI(int simSlotPos, Context context) {
    Object o = getMSimTelephonyManager(simSlotPos);
    String retVal = null;
    try {
      // The slot is the int argument of getSubscriberId(int); any Throwable from the lookup or the
      // call yields null.
      retVal = (String) ReflecterHelper.invokeMethod(o, "getSubscriberId",
          new Object[]{simSlotPos});
    } catch (Throwable cnfe) {
      Log.w("DaulSim", new Object[]{TAG, "getIMSI", simSlotPos, cnfe});
    }
    return retVal;
  }

  @Override
  protected ITelephonyMSim getITelephonyMSim(int slot) {
    // The "phone_msim" binder is looked up lazily. After a failure the field stays null, so the
    // next call retries. slot is not used for the lookup.
    if (mTelephonyMSim == null) {
      try {
        mTelephonyMSim = ITelephonyMSim.Stub
            .asInterface(ServiceManagerCompat.getService("phone_msim"));
      } catch (Throwable t) {
        Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim path=",
            DualSimUtils.getMSimBinderDescriptor(), t});
      }
    }
    return mTelephonyMSim;
  }

  @Override
  protected Object getMSimTelephonyManager(int slot) {
    if (mMSimTelephonyManager == null) {
      try {
        mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
            "android.telephony.MSimTelephonyManager", "getDefault",
            (Object[]) null, (Class[]) null);
      } catch (Throwable t) {
        Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", slot, t});
      }
    }
    return mMSimTelephonyManager;
  }

  @Override
  public String getMmsNetworkFeature(int slot) {
    // Every slot uses the same network feature name.
    return "enableMMS";
  }

  @Override
  public int getPhoneState(Context ctx, int slot) {
    Object o = getMSimTelephonyManager(slot);
    // IDLE is the fallback when the reflective getCallState(slot) call throws.
    int retVal = TelephonyManager.CALL_STATE_IDLE;
    try {
      retVal = (Integer) ReflecterHelper.invokeMethod(o, "getCallState",
          new Object[]{slot});
    } catch (Throwable t) {
      Log.w("DaulSim", new Object[]{TAG, "getPhoneState", slot, t});
    }
    return retVal;
  }

  @Override
  public String getPushReceiverFromString() {
    return "subscription";
  }

  @Override
  public Uri getSimContactUriBySimslot(int simSlot) {
    // Slot 0 and any negative slot map to the adn table, and any positive slot maps to adn_sub2;
    // for example, -1 gives adn and 2 gives adn_sub2.
    if(simSlot<=0){
      return Uri.parse("content://iccmsim/adn");
    }else{
      return Uri.parse("content://iccmsim/adn_sub2");
    }
  }

  @Override
  public String getSimPhoneNumber(int simSlot) {
    // The empty string survives only when the reflective call throws; a null from getLine1Number
    // is returned as null.
    String result = "";
    Object o = getMSimTelephonyManager(simSlot);
    try {
      result = (String) ReflecterHelper.invokeMethod(o, "getLine1Number",
          new Object[]{simSlot});
    } catch (Throwable t) {
      Log.w("DaulSim", new Object[]{TAG, "getSimPhoneNumber", t});
    }
    return result;
  }

  @Override
  public int getSimPosByInComingIntent(Intent intent) {
    // A missing extra counts as 0, and any positive subscription maps to slot 1; for example, 2
    // gives 1 and -1 gives 0.
    int subscription = intent.getIntExtra("subscription", 0);
    return subscription > 0 ? 1 : 0;
  }

  @Override
  public String getSmsSimCardTypeByIntent(Intent intent) {
    int subscription = intent.getIntExtra("subscription", 0);
    // Returns the message network identifiers set by init: "0" and "1" by default, or the SIM ids
    // read from SIMInfo.
    return subscription > 0 ? this.mMsgNetwork2 : this.mMsgNetwork1;
  }

  @Override
  protected Object getmMSimSmsManager(int slot) {
    // Cached lazily like the telephony manager; a failed lookup leaves null, and the next call
    // tries again.
    if (this.mMSimSmsManager == null)
      try {
        this.mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
            "android.telephony.MSimSmsManager", "getDefault",
            (Object[]) null, (Class[]) null);
      } catch (Throwable t) {
        Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", slot, t});
      }
    return this.mMSimSmsManager;
  }

  @Override
  protected void init() {
    // The extra field names and the defaults "0" and "1" are set before any lookup, so they stay
    // in force when SIMInfo is unavailable.
    mMsgExtraField = "sub_id";
    mMmsExtraField = "sub_id";
    mCallLogExtraField = "sub_id";
    mMsgNetwork1 = "0";
    mMMsNetwork1 = "0";
    mCallNetwork1 = "0";
    mMsgNetwork2 = "1";
    mMMsNetwork2 = "1";
    mCallNetwork2 = "1";
    Object simInfoObject = null;
    try {
      // Slot 0 is looked up through getSIMInfoBySlot(Context, int) with the shared application
      // context; an Exception leaves simInfoObject null and keeps the defaults.
      simInfoObject = ReflecterHelper.invokeStaticMethod(
          "android.telephony.BaiduTelephonyUtils$SIMInfo",
          "getSIMInfoBySlot", new Object[] { DualSimUtils.APPLICATION_CONTEXT, 0 },
          new Class[] { Context.class, int.class });
    } catch (Exception e) {
      e.printStackTrace();
    }
    if(simInfoObject != null){
      String mSimId = null;
      try {
        // mSimId is read as a Long and turned into text, so 7 becomes "7"; a null field becomes
        // the string "null".
        mSimId = String.valueOf((Long)ReflecterHelper.getProperty(simInfoObject, "mSimId"));
        mMsgNetwork1 = mSimId;
        mMMsNetwork1 = mSimId;
        mCallNetwork1 = mSimId;
      } catch (Throwable e) {
        Log.d("DaulSim", new Object[]{TAG, "init", 0, e});
      }
    }

    try {
      // For slot 1, a null result or any Throwable ends init early and keeps the second-SIM
      // defaults of "1".
      simInfoObject = ReflecterHelper.invokeStaticMethod(
          "android.telephony.BaiduTelephonyUtils$SIMInfo",
          "getSIMInfoBySlot", new Object[]{DualSimUtils.APPLICATION_CONTEXT, 1},
          new Class[]{Context.class, int.class});
      if(simInfoObject == null){
        return;
      }
    } catch (Throwable e) {
      Log.d("DaulSim", new Object[]{TAG, "init", 1, e});
      return;
    }
    String mSimId = null;
    // The same conversion as for slot 0, here replacing all three second-SIM identifiers.
    mSimId = String.valueOf((Long)ReflecterHelper.getProperty(simInfoObject, "mSimId"));
    mMsgNetwork2 = mSimId;
    mMMsNetwork2 = mSimId;
    mCallNetwork2 = mSimId;
  }

  @Override
  public boolean isMmsNetworkAvailable(int slot) {
    // Reports the MMS network as available for every slot without checking.
    return true;
  }

  @Override
  public boolean isServiceAvaliable(int slot) {
    // The result is true only when the binder exists and isRadioOn(slot) reports the radio on; a
    // null binder or a thrown error gives false.
    ITelephonyMSim service = getITelephonyMSim(slot);
    boolean retVal = false;
    if (service != null) {
      try {
        retVal = service.isRadioOn(slot);
      } catch (Throwable e) {
        Log.w("log", new Object[]{e});
      }
    }
    return retVal;
  }

  @Override
  public boolean isSimStateIsReady(int simSlotPos) {
    boolean result;
    try {
      Object o = getMSimTelephonyManager(simSlotPos);
      // The result is true only when getSimState(slot) equals SIM_STATE_READY; any Exception gives
      // false.
      int simSate = (Integer) ReflecterHelper.invokeMethod(o, "getSimState",
          new Object[]{simSlotPos});
      result = (simSate == TelephonyManager.SIM_STATE_READY);
    } catch (Exception e) {
      e.printStackTrace();
      result = false;
    }
    return result;
  }

  @Override
  public void listenPhoneStateChange(PhoneStateListener listener, int events) {
    try {
      // The listener's mSubscription field is set before each listen call, so the manager sees the
      // listener once with 0 and once with 1, and the field ends at 1. A failure at any step skips
      // the steps after it.
      ReflecterHelper.setProperty(listener, "mSubscription", 0);
      Object o = getMSimTelephonyManager(0);
      ReflecterHelper.invokeMethod(o, "listen", new Object[]{listener, events});
      ReflecterHelper.setProperty(listener, "mSubscription", 1);
      // The slot argument does not select a different manager, so this returns the same cached
      // object as the first call.
      o = getMSimTelephonyManager(0);
      ReflecterHelper.invokeMethod(o, "listen", new Object[]{listener, events});
    } catch (Throwable t) {
      // failures are ignored
    }
  }

  @Override
  public int sendMultipartTextMessage(int simSlotPos, String destinationAddress,
                                      String scAddress, ArrayList<String> parts,
                                      ArrayList<PendingIntent> sentIntents,
                                      ArrayList<PendingIntent> deliveryIntents) {
    // Multipart SMS is not supported here; the result is always -1.
    return -1;
  }

  @Override
  public int getDetectorId() {
    // Identifier 3 tells this model apart from the other detectors.
    return 3;
  }


}
