/*
 * Gives a dual-SIM interface for devices with the multi-SIM telephony classes. Slot-indexed
 * queries and actions go either to a binder proxy looked up from the "phone_msim" service or,
 * through reflection, to the object returned by MSimTelephonyManager.getDefault(). Both handles,
 * and the SMS manager, are created on first use and cached in fields. A failed lookup leaves the
 * field null and is tried again on the next call. Most methods catch failures, log them and return
 * a default such as null, false, "" or idle. detect() runs the parent's detection first and then
 * probes getSubscriberId(0), rejecting devices where that method is missing.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class MotoDualSim1 extends AbsDaulSim {

   /**
    * Cached binder proxy for both slots; it stays null until a lookup in getITelephonyMSim
    * succeeds.
    */
   private ITelephonyMSim mTelephonyMSim = null;

   /**
    * Cached result of MSimTelephonyManager.getDefault(). It is the receiver of every reflective
    * telephony call here and is null while the lookup keeps failing.
    */
   private Object mMSimTelephonyManager = null;
   private Object mMSimSmsManager = null;

   @Override
   protected void init() {

      // Column names used to tag call, SMS and MMS records by SIM, with "0" as the value for the
      // first slot and "1" for the second.
      mCallLogExtraField = "subslotcard";
      mMsgExtraField = "sub_id";
      mMmsExtraField = "sub_id";

      mMsgNetwork1 = "0";
      mMMsNetwork1 = "0";
      mCallNetwork1 = "0";

      mMsgNetwork2 = "1";
      mMMsNetwork2 = "1";
      mCallNetwork2 = "1";
   }

   @Override
   protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
      // The slot argument does not select a proxy, because one proxy serves both SIMs and each
      // call passes the slot itself. If the lookup throws, null is returned, and callers that use
      // the result directly end up in their own catch blocks.
      if (mTelephonyMSim == null) {
         try {
            mTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat
                  .getService("phone_msim"));
         } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim path=",
                  DualSimUtils.getMSimBinderDescriptor(), e});
         }
      }

      return mTelephonyMSim;
   }

   @Override
   protected Object getMSimTelephonyManager(int simSlotPos) {
      if (mMSimTelephonyManager == null) {
         try {
            // getDefault is called statically with no arguments. simSlotPos is used only in the
            // log line.
            mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
                  "android.telephony.MSimTelephonyManager", "getDefault",
                  null, null);
         } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getMSimTelephonyManager", simSlotPos, e});
         }
      }

      return mMSimTelephonyManager;
   }

   @Override
   public String getIMSI(int simSlotPos, Context apcContent) {
      Object mMSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
      String imsi = null;
      try {
         // Any throwable from the reflective call, including one caused by a null manager, is
         // logged and null is returned.
         imsi = (String) ReflecterHelper.invokeMethod(mMSimTelephonyManager,
               "getSubscriberId", new Object[]{Integer.valueOf(simSlotPos)});
      } catch (Throwable e) {
         Log.w("DaulSim", new Object[]{TAG, "getIMSI", simSlotPos, e});

      }
      return imsi;
   }

   // 通话状态监听
   @Override
   public void listenPhoneStateChange(PhoneStateListener listener, int events) {
      try {
         // The same listener is registered once per subscription. Its mSubscription field is set
         // to 0 and then to 1 before each listen call, and both calls go through the manager
         // fetched for slot 0. A failure on the first pass skips the second.
         for (int i = 0; i < 2; i++) {
            ReflecterHelper.setProperty(listener, "mSubscription", i);
            ReflecterHelper.invokeMethod(getMSimTelephonyManager(0),
                  "listen", new Object[]{listener, Integer.valueOf(events)});
         }
      } catch (Throwable e) {
         Log.w("DaulSim", new Object[]{TAG, "listenPhoneStateChange", e});
      }
   }

   // 判断服务可用性
   @Override
   public boolean isServiceAvaliable(int simSlotPos) {
      boolean result = false;
      ITelephonyMSim telephonyService = getITelephonyMSim(simSlotPos);
      if (telephonyService != null) {
         try {
            // Returns false both when the proxy could not be obtained and when isRadioOn throws.
            result = telephonyService.isRadioOn(simSlotPos);
         } catch (Throwable e) {
            Log.w("log", new Object[]{e});
         }
      }
      return result;
   }

   @Override
   public boolean isSimStateIsReady(int simSlotPos) {
      Object mMSimTelephonyManager = getMSimTelephonyManager(simSlotPos);
      if (mMSimTelephonyManager != null) {
         try {
            // A null result or a failed cast is caught and gives false.
            Integer simState = (Integer) ReflecterHelper.invokeMethod(
                  mMSimTelephonyManager, "getSimState",
                  new Object[]{Integer.valueOf(simSlotPos)});
            // Only SIM_STATE_READY counts as ready, so every other state for that slot gives
            // false.
            return simState.intValue() == TelephonyManager.SIM_STATE_READY;
         } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "isSimStateIsReady", simSlotPos, e});
         }
      }
      return false;
   }

   // 取消未接来电提示
   @Override
   public boolean cancelMissedCallsNotification() {
      // Both subscriptions are cleared through the slot-0 proxy. If the first call fails, for
      // example because the proxy is null, the second is skipped and false is returned.
      boolean result = true;
      try {
         getITelephonyMSim(0).cancelMissedCallsNotification(0);
         getITelephonyMSim(0).cancelMissedCallsNotification(1);
      } catch (Throwable e) {
         Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", e});
         result = false;
      }
      return result;
   }

   @Override
   public int sendMultipartTextMessage(int simSlotPos, String destinationAddress,
         String scAddress, ArrayList parts,
         ArrayList sentIntents,
         ArrayList deliveryIntents) {

      return -4;
   }

   @Override
   protected boolean endCall(int simSlotPos) {
      boolean result = false;
      try {
         // A null proxy or a remote failure is swallowed, and the result stays false.
         result = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
      } catch (Exception e) {
      }
      return result;
   }

   @Override
   protected void answerRingingCall(int simSlotPos) {
      try {
         // Failures, including a null proxy, are ignored without logging.
         getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
      } catch (Exception e) {
      }
   }

   @Override
   public int getPhoneState(Context context, int simSlotPos) {
      // Starts at CALL_STATE_IDLE, so a failed lookup or a null Integer result (the
      // NullPointerException is caught) reports idle.
      int state = TelephonyManager.CALL_STATE_IDLE;
      Object tm = getMSimTelephonyManager(simSlotPos);
      try {
         Integer integer = (Integer) ReflecterHelper.invokeMethod(tm,
               "getCallState", new Object[]{Integer.valueOf(simSlotPos)});
         state = integer.intValue();

      } catch (Throwable e) {
         Log.w("DaulSim", new Object[]{TAG, "getPhoneState", simSlotPos, e});
      }

      return state;
   }

   @Override
   public Uri getSimContactUriBySimslot(int simSlotPos) {

      Uri simContactUri = null;

      // Slot 0 and any negative slot map to adn_sub1, and every positive slot maps to adn_sub2.
      // For example, both 1 and 5 give adn_sub2.
      if (simSlotPos <= 0) {
         simContactUri = Uri.parse("content://iccmsim/adn_sub1");
      } else {
         simContactUri = Uri.parse("content://iccmsim/adn_sub2");
      }

      return simContactUri;
   }

   @Override
   public String getSmsSimCardTypeByIntent(Intent intent) {
      // A missing "subscription" extra yields "0".
      return String.valueOf(intent.getIntExtra("subscription", 0));
   }

   @Override
   public String getSimPhoneNumber(int simSlotPos) {
      // "" is kept when the call throws. A call that succeeds but returns null gives null.
      String number = "";
      try {
         number = (String) ReflecterHelper.invokeMethod(
               getMSimTelephonyManager(simSlotPos),
               "getLine1Number", new Object[]{Integer.valueOf(simSlotPos)});
      } catch (Throwable e) {
         Log.w("DaulSim", new Object[]{TAG, "getSimPhoneNumber", e});
      }

      return number;
   }

   @Override
   public String getOperator(int simSlotPos) {
      String operator = "";
      Object tm = getMSimTelephonyManager(simSlotPos);
      try {
         operator = (String) ReflecterHelper.invokeMethod(tm,
               "getSimOperator", new Object[]{Integer.valueOf(simSlotPos)});
      } catch (Exception e) {
         // Only Exception triggers the fallback to the parent's lookup; an Error propagates.
         operator = super.getOperator(simSlotPos);
      }
      return operator;
   }

   @Override
   public int getSimPosByInComingIntent(Intent intent) {
      // Any positive subscription extra maps to slot 1. Zero, a negative value or a missing extra
      // maps to slot 0.
      if (intent.getIntExtra("subscription", 0) > 0) {
         return 1;
      }
      return 0;
   }

   @Override
   protected Object getmMSimSmsManager(int simSlotPos) {
      // Same lazy, retry-on-next-call pattern as the telephony manager, through
      // MSimSmsManager.getDefault().
      if (mMSimSmsManager == null) {
         try {
            mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
                  "android.telephony.MSimSmsManager", "getDefault", null, null);
         } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getmMSimSmsManager", simSlotPos, e});
         }
      }

      return mMSimSmsManager;

   }

   @Override
   public boolean isMmsNetworkAvailable(int simSlotPos) {
      ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
            .getSystemService(Context.CONNECTIVITY_SERVICE);
      // Uses the per-slot network type from getMmsType; a null NetworkInfo counts as unavailable.
      NetworkInfo info = cm.getNetworkInfo(getMmsType(simSlotPos));
      return info != null && info.isAvailable();
   }

   @Override
   public String getMmsNetworkFeature(int simSlotPos) {
      // Slot 0 and below use "enableMMS", and positive slots use "enableMMS2".
      return simSlotPos <= 0 ? "enableMMS" : "enableMMS2";
   }

   @Override
   public int getMmsType(int simSlotPos) {
      // Below SDK 8 every slot gets type 0. Otherwise slot 0 and below get 2 and positive slots
      // get 13.
      if (DualSimUtils.getSDKVersion() < 8) {
         return 0;
      }
      return simSlotPos > 0 ? 13 : 2;
   }

   @Override
   public int getDetectorId() {
      return 50;
   }

   @Override
   public boolean directCall(Context context, String phoneNumber, int simSlotPos) {

      // The slot travels in the "subscription" extra. FLAG_ACTIVITY_NEW_TASK is set because
      // Android requires it when startActivity is called from a context that is not an Activity.
      Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
            phoneNumber, null));
      intent.putExtra("subscription", simSlotPos);

      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
         // Returns true once the activity starts. Any throwable is logged and gives false.
         context.startActivity(intent);
         return true;
      } catch (Throwable e) {
         Log.w("log", new Object[]{"directCall", e});
      }

      return false;
   }

   @Override
   public ISimInterface detect(Context context, boolean force) {

      // A positive result from the parent is kept only if getSubscriberId(0) exists on the
      // multi-SIM manager. NoSuchMethodException drops the result to null, while other throwables
      // are logged and the result is kept.
      ISimInterface detectListener = super.detect(context, force);

      if (detectListener != null) {

         // 为了验证是否 是此设备执行
         Object smsManager = getMSimTelephonyManager(0);

         try {

            ReflecterHelper.invokeMethod(smsManager, "getSubscriberId",
                  new Object[]{Integer.valueOf(0)});

         } catch (NoSuchMethodException e) {
            Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, e});
            detectListener = null;
         } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "detect:simSlotPos", 0, e});
         }
      }

      return detectListener;
   }

   @Override
   public String getPushReceiverFromString() {
      // Same extra key that getSimPosByInComingIntent, getSmsSimCardTypeByIntent and directCall
      // use.
      return "subscription";
   }
}
