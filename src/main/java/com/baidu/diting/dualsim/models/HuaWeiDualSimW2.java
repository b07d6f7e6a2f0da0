/*
 * Adapts a dual-SIM phone to ISimInterface by calling per-subscription telephony methods through
 * reflection, passing the slot index (0 or 1) as the subscription argument. Two lazily cached
 * handles are shared by the methods. The first is the "phone" system service from the application
 * context, used for subscriber id, operator, call state, line number and SIM state. The second is
 * an ITelephony binder for the "phone" service, used for answering and ending calls, radio state
 * and missed-call notifications. detect keeps the base class's result only if getSubscriberId(int)
 * can be found, and init sets the per-slot values used to tag call log, SMS and MMS records.
 * Reflection failures are logged and turned into default returns such as false, null or idle
 * instead of being thrown.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class HuaWeiDualSimW2
  extends AbsDaulSim
{
  /**
   * Held as a plain Object because every method on it is reached by reflection; filled on the
   * first getMSimTelephonyManager call and left null if getSystemService throws, so the next call
   * tries again.
   */
  private Object mMSimTelephonyManager = null;
  /**
   * Binder proxy cached on first use and shared by both slots, since getITelephonyMSim ignores its
   * slot argument.
   */
  private ITelephony mTelephonyMSim;
  
  protected void answerRingingCall(int simSlotPos)
  {
    try
    {
      // The slot is passed as the subscription number; a failure is only logged, so callers get no
      // sign that the call was not answered.
      ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "answerRingingCallOnSubscription", new Object[] { Integer.valueOf(simSlotPos) });
      return;
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "answerRingingCall simPos=", Integer.valueOf(simSlotPos), e });
    }
  }
  
  public int beginMmsConnectivity(int simSlotPos)
  {
    return -1;
  }
  
  public boolean cancelMissedCallsNotification()
  {
    // Stays false unless both slot calls succeed; if the slot 0 call throws, slot 1 is never
    // attempted.
    boolean success = false;
    try
    {
      ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotificationOnSubscription", new Object[] { Integer.valueOf(0) });
      ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotificationOnSubscription", new Object[] { Integer.valueOf(1) });
      success = true;
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "cancelMissedCallsNotification e=", e });
    }
    return success;
  }
  
  public ISimInterface detect(Context context, boolean force)
  {
    ISimInterface sim = super.detect(context, force);
    if (sim != null) {
      try
      {
        // Probe only: the returned id is discarded. A NoSuchMethodException means this phone lacks
        // the per-subscription API, so null is returned and HuaWeiPriorityDetector moves on to the
        // next adapter; any other failure still keeps the base result.
        ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "getSubscriberId", new Object[] { Integer.valueOf(0) });
        return sim;
      }
      catch (NoSuchMethodException e)
      {
        Log.w(TAG, new Object[] { "detect NoSuchMethodException e=" + e });
        return null;
      }
      catch (Throwable e)
      {
        Log.w(TAG, new Object[] { "detect exception e=" + e });
      }
    }
    return sim;
  }
  
  public boolean directCall(Context context, String number, int simSlotPos)
  {
    String str = DualSimUtils.getModel().toLowerCase();
    Intent intent;
    // Matching models that have more than one usable SIM get the dialer activity with DIAL, so the
    // number is shown rather than called; every other case places the call directly with CALL.
    if (((str.indexOf("u8661") > -1) || (str.indexOf("y210-0010") > -1)) && (countAvailableSim() > 1))
    {
      intent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null));
      intent.setClassName("com.android.contacts", "com.android.contacts.DialtactsActivity");
    }
    else
    {
      intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
    }
    // The slot travels in the "Subscription" extra for the telephony app to read.
    intent.putExtra("Subscription", simSlotPos);
    intent.putExtra("Bluetooth", "true");
    Log.d("DaulSim", new Object[] { TAG, "isSimStateIsReady:simSlotPos", Integer.valueOf(simSlotPos) });
    // Needed because the passed context need not be an Activity, and Android requires a new task
    // when starting an activity from a non-activity context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    try
    {
      context.startActivity(intent);
      return true;
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "isSimStateIsReady:simSlotPos", Integer.valueOf(simSlotPos), e });
    }
    return false;
  }
  
  protected boolean endCall(int simSlotPos)
  {
    try
    {
      // A null or non-Boolean result fails in the cast or unboxing, is caught below, and yields
      // false.
      return ((Boolean)ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "endCallOnSubscription", new Object[] { Integer.valueOf(simSlotPos) })).booleanValue();
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "endCall simPos=", Integer.valueOf(simSlotPos), e });
    }
    return false;
  }
  
  public String getIMSI(int simSlotPos, Context context)
  {
    Object o = getMSimTelephonyManager(simSlotPos);
    String tmp = null;
    try
    {
      tmp = (String)ReflecterHelper.invokeMethod(o, "getSubscriberId", new Object[] { Integer.valueOf(simSlotPos) });
      return tmp;
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos", Integer.valueOf(simSlotPos), e });
    }
    return tmp;
  }
  
  public String getOperator(int simSlotPos)
  {
    Object obj = getMSimTelephonyManager(simSlotPos);
    String operator = null;
    try
    {
      // Only Exception triggers the fallback to the base class's operator lookup; an Error escapes
      // this method.
      operator = (String)ReflecterHelper.invokeMethod(obj, "getSimOperator", new Object[] { Integer.valueOf(simSlotPos) });
      return operator;
    }
    catch (Exception e)
    {
      operator = super.getOperator(simSlotPos);
    }
    return operator;
  }
  
  protected ITelephony getITelephonyMSim(int simSlotPos)
  {
    if (this.mTelephonyMSim == null) {
      // When the service lookup gives null, asInterface also gives null, so the field stays null
      // and the lookup is retried on the next call.
      this.mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
    }
    return this.mTelephonyMSim;
  }
  
  protected Object getMSimTelephonyManager(int simSlotPos)
  {
    if (this.mMSimTelephonyManager == null) {
      try
      {
        this.mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT.getSystemService("phone");
      }
      catch (Throwable e)
      {
        Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager", e });
      }
    }
    return this.mMSimTelephonyManager;
  }
  
  public String getMmsNetworkFeature(int simSlotPos)
  {
    return "enableMMS";
  }
  
  public int getPhoneState(Context context, int simSlotPos)
  {
    Object o = getMSimTelephonyManager(simSlotPos);
    int callState = TelephonyManager.CALL_STATE_IDLE;
    try
    {
      // Stays CALL_STATE_IDLE when reflection fails, so a failing lookup looks like no call in
      // progress.
      callState = ((Integer)ReflecterHelper.invokeMethod(o, "getCallState", new Object[] { Integer.valueOf(simSlotPos) })).intValue();
      return callState;
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos", Integer.valueOf(simSlotPos), e });
    }
    return callState;
  }
  
  public String getPushReceiverFromString()
  {
    return "sub_id";
  }
  
  public Uri getSimContactUriBySimslot(int simSlotPos)
  {
    // Slot 0 or any negative value maps to the first SIM's ADN table; any positive slot, e.g. 1 or
    // 5, maps to adn_sub2.
    if (simSlotPos <= 0) {
      return Uri.parse("content://icc/adn");
    }
    return Uri.parse("content://icc/adn_sub2");
  }
  
  public String getSimPhoneNumber(int simSlotPos)
  {
    try
    {
      return (String)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getLine1Number", new Object[] { Integer.valueOf(simSlotPos) });
    }
    catch (Throwable e)
    {
      Log.d("DaulSim", new Object[] { TAG, "getSimPhoneNumber e=" + e });
    }
    return null;
  }
  
  public int getSimPosByInComingIntent(Intent intent)
  {
    // Returns -1 when the "SUBSCRIPTION" extra is absent, so callers must handle an unknown slot.
    return intent.getIntExtra("SUBSCRIPTION", -1);
  }
  
  public String getSmsSimCardTypeByIntent(Intent intent)
  {
    // A missing "sub_id" extra yields "0", the first slot.
    return String.valueOf(intent.getIntExtra("sub_id", 0));
  }
  
  protected ISms getmMSimSmsManager(int simSlotPos)
  {
    try
    {
      // Unlike the telephony binder, this proxy is not cached: each call does a fresh service
      // lookup and returns null on failure.
      return ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "getmMSimSmsManager", e });
    }
    return null;
  }
  
  protected void init()
  {
    // Slot 1 is stored as "0" and slot 2 as "1" in call, SMS and MMS records; models whose name
    // contains s8600 instead store "1" and "4" in the call log.
    this.mCallLogExtraField = "subscription";
    this.mMsgExtraField = "sub_id";
    this.mMmsExtraField = "sub_id";
    this.mMsgNetwork1 = "0";
    this.mMMsNetwork1 = "0";
    this.mCallNetwork1 = "0";
    this.mMsgNetwork2 = "1";
    this.mMMsNetwork2 = "1";
    this.mCallNetwork2 = "1";
    String model = DualSimUtils.getModel().toLowerCase();
    if (model.indexOf("s8600") > -1)
    {
      this.mCallNetwork1 = "1";
      this.mCallNetwork2 = "4";
    }
  }
  
  public boolean isServiceAvaliable(int simSlotPos)
  {
    ITelephony telephony = getITelephonyMSim(simSlotPos);
    if (telephony == null) {
      return false;
    }
    try
    {
      // The slot is passed as the subscription; a null binder was already rejected above, so only
      // reflection or unboxing failures reach the catch.
      return ((Boolean)ReflecterHelper.invokeMethod(telephony, "isRadioOnOnSubscription", new Object[] { Integer.valueOf(simSlotPos) })).booleanValue();
    }
    catch (Throwable e)
    {
      Log.w("DaulSim", new Object[] { TAG, "isSimStateIsReady:simSlotPos", Integer.valueOf(simSlotPos), e });
    }
    return false;
  }
  
  public boolean isSimStateIsReady(int simSlotPos)
  {
    try
    {
      // Any state other than SIM_STATE_READY, or any Exception such as a failed unboxing, gives
      // false.
      int simState = ((Integer)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getSimState", new Object[] { Integer.valueOf(simSlotPos) })).intValue();
      if (simState == TelephonyManager.SIM_STATE_READY) {
        return true;
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
  
  public int sendMultipartTextMessage(int simSlotPos, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents)
  {
    return 0;
  }

@Override
public int getDetectorId() {
	return 23;
}
}
