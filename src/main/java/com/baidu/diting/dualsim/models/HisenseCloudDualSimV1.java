/*
 * Adapts a dual-SIM abstraction to a telephony stack whose per-slot operations are reached by
 * reflection on "Gemini"-suffixed methods that take the slot index as their last argument. A
 * cached telephony-manager object serves reads such as IMSI, SIM state, call state and data state,
 * while the phone and SMS binder services serve answering, ending calls, radio state and
 * messaging. init sets default extra-field names, derives per-slot network values from SIM id
 * lookups, then applies manufacturer and model overrides and rebuilds the siminfo id-to-slot map.
 * A content observer repeats the lookups and overrides whenever SIM ids change. Most reflective
 * calls catch failures, log them and return a sentinel such as -1, null, false or an idle or
 * unknown state.
 */
package com.baidu.diting.dualsim.models;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Telephony;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.baidu.diting.dualsim.commons.SafeContentResolver;
import com.baidu.diting.dualsim.commons.SafeCursor;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.HashMap;

public class HisenseCloudDualSimV1 extends AbsDaulSim
{

	/**
	 * Cached by the first getMSimTelephonyManager call and shared by both slots; the slot argument
	 * never selects a separate instance.
	 */
	private Object mMSimTelephonyManager = null;
	/**
	 * Held for the observer created in init, whose callback reruns onSimIdChange and then
	 * processSpecialMachines.
	 */
	private ContentObserver mSimObserver = null;

	  /**
	   * Reads the slot's SIM serial number through getSimSerialNumberGemini. Any Throwable,
	   * including a missing method, is logged and yields null.
	   */
	  private String getSimIccId(int simSlotPos)
	  {
	    String iccidString = null;
	    try
	    {
	      Object msimTelephonyManager = getMSimTelephonyManager(simSlotPos);
	      iccidString = (String)ReflecterHelper.invokeMethod(msimTelephonyManager, 
	        "getSimSerialNumberGemini", new Object[] { Integer.valueOf(simSlotPos) });
	    }
	    catch (Throwable e) {
	      Log.w("DaulSim", new Object[] { TAG, "getSimIccId:simPos", 
	        Integer.valueOf(simSlotPos), e });
	    }

	    return iccidString;
	  }

	  /**
	   * Resolves a slot to its database id in two tries: by ICCID when one could be read, then by
	   * slot position. If both lookups give a negative value, the result stays negative and
	   * onSimIdChange falls back to the slot index.
	   */
	  private int getSimId(int simSlotPos) {
	    int simSlotId = -1;
	    String iccidString = getSimIccId(simSlotPos);
	    Log.d("DaulSim", new Object[] { TAG, "getSimId:iccidString", 
	      Integer.valueOf(simSlotPos), iccidString });
	    if (iccidString != null) {
	      simSlotId = DualSimUtils.get_idInDBBySimIccId(iccidString);
	    }
	    Log.d("DaulSim", new Object[] { TAG, "getSimId:try1", 
	      Integer.valueOf(simSlotPos), Integer.valueOf(simSlotId) });

	    // Runs when the serial was null or the ICCID lookup returned a negative id.
	    if (simSlotId < 0) {
	      simSlotId = DualSimUtils.get_idInDBBySimSlotPos(simSlotPos);
	    }
	    Log.d("DaulSim", new Object[] { TAG, "getSimId:try2", 
	      Integer.valueOf(simSlotPos), Integer.valueOf(simSlotId) });
	    return simSlotId;
	  }

	  // Maps the siminfo row ids to their slot indexes.
	  private void initIdtoSlotMapFromSimInfo()
	  {
	    Uri simInfoUri = Uri.parse("content://telephony/siminfo");
	    SafeCursor cursor = null;
	    // Created lazily and never cleared, so each rebuild adds or overwrites entries keyed by
	    // the id as a string.
	    if (mCallLogSimIdToSlot == null) {
	      mCallLogSimIdToSlot = new HashMap<String, Integer>(5);
	    }
	    try
	    {
	      cursor = new SafeContentResolver(DualSimUtils.APPLICATION_CONTEXT).query(simInfoUri, new String[]{ "_id", 
	        "slot" }, null, null, "_id desc");

	      while (cursor.moveToNext()) {
	        int simId = cursor.getInt(0);
	        int slot = cursor.getInt(1);
	        mCallLogSimIdToSlot.put(String.valueOf(simId), Integer.valueOf(slot));
	      }
	    }
	    catch (Exception e)
	    {
	      e.printStackTrace();
	    } finally {
	      // Closed in finally so the cursor is released even when reading a row throws.
	      if (cursor != null)
	        cursor.close();
	    }
	  }

	  /**
	   * Sets every per-slot network value for SMS, MMS and calls from the same id. For example, if
	   * slot 0 resolves to id 3 and slot 1's lookup gives -1, the slot 0 values become "3" and the
	   * slot 1 values become "1".
	   */
	  private void onSimIdChange() {
	    int simId = getSimId(0);
	    mMsgNetwork1 = mMMsNetwork1 = mCallNetwork1 = 
	      simId < 0 ? "0" : String.valueOf(simId);
	    simId = getSimId(1);
	    mMsgNetwork2 = mMMsNetwork2 = mCallNetwork2 = 
	      simId < 0 ? "1" : String.valueOf(simId);
	  }

	  /**
	   * Runs after onSimIdChange, so its overrides replace the id-derived values. A later branch
	   * can overwrite an earlier one. Matching is a case-insensitive substring test. When the
	   * model or manufacturer is null, all overrides are skipped, but the map is still rebuilt.
	   */
	  private void processSpecialMachines()
	  {
	    String modeStr = DualSimUtils.getModel();
	    String manufaturer = DualSimUtils.getManufaturer();
	    if ((modeStr == null) || (manufaturer == null)){
			  initIdtoSlotMapFromSimInfo();
			  
	        return;
	    }
	    modeStr = modeStr.toLowerCase();
	    manufaturer = manufaturer.toLowerCase();

	    if (manufaturer.indexOf("huawei") > -1) {
	      int fieldState = DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, "subscription");
	      // Only RESULT_SUCCESS switches the call-log field. Any other value keeps the field set in
	      // init.
	      if (fieldState == DetectorUtils.RESULT_SUCCESS) {
	        mCallLogExtraField = "subscription";
	        mCallNetwork1 = "0";
	        mCallNetwork2 = "1";
	      }
	      // This model forces slot-index values for messages, MMS and calls even when the
	      // subscription-field check did not succeed.
	      if (modeStr.indexOf("g750-t01") > -1) {
	        mMsgNetwork1 = "0";
	        mMMsNetwork1 = "0";
	        mCallNetwork1 = "0";

	        mMsgNetwork2 = "1";
	        mMMsNetwork2 = "1";
	        mCallNetwork2 = "1";
	      }
	    }
	    // Extra fields and network values change only when the call log has a subtype column;
	    // otherwise the values from init and onSimIdChange remain.
	    if (manufaturer.indexOf("hisense") > -1) {
	      int fieldState = DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, "subtype");
	      if (fieldState == DetectorUtils.RESULT_SUCCESS) {
	        mCallLogExtraField = "subtype";
	        mMsgExtraField = "sub_id";
	        mMmsExtraField = "sub_id";
	        mMsgNetwork1 = "0";
	        mMMsNetwork1 = "0";
	        mCallNetwork1 = "0";
	        mMsgNetwork2 = "1";
	        mMMsNetwork2 = "1";
	        mCallNetwork2 = "1";
	      }
	    }
	    // Only the message and MMS values change here. The call values keep whatever earlier steps
	    // set.
	    if ((manufaturer.indexOf("lenovo") > -1) && 
	      (modeStr.indexOf("a360") > -1))
	    {
	      mMsgNetwork1 = "7";
	      mMMsNetwork1 = "7";

	      mMsgNetwork2 = "8";
	      mMMsNetwork2 = "8";
	    }

	    // Rebuilt last on every path, so getSimPosByCallAddedFiledValue sees the current siminfo
	    // rows.
	    initIdtoSlotMapFromSimInfo();
	  }


	@Override
	protected void answerRingingCall(int simSlot) {
		// The binder is the same for every slot; the slot reaches the service only as the
		// answerRingingCallGemini argument. Failures are printed and swallowed.
		Object iTelephonyMSim= getITelephonyMSim( simSlot);
	    Object[] param = { Integer.valueOf(simSlot) };
	    try {
	      ReflecterHelper.invokeMethod(iTelephonyMSim, "answerRingingCallGemini", param);
	    } catch (Exception e) {
	      e.printStackTrace();
	    }
	}

	/**
	 * Passes mobile type 0 and "enableMMS" from the getters below, plus the slot, to
	 * startUsingNetworkFeatureGemini. It returns the manager's result, or -1 if reflection or
	 * unboxing fails.
	 */
	@Override
	public int beginMmsConnectivity( int simSlot) {
		 int result = -1;
		 ConnectivityManager conn = (ConnectivityManager)DualSimUtils.APPLICATION_CONTEXT.getSystemService("connectivity");
		 try
		 {
			 
			 int mobileType=getMobileType( simSlot);
			 String mmsNetworkFeature=  getMmsNetworkFeature( simSlot);
			 
			 result = ((Integer)ReflecterHelper.invokeMethod(conn, "startUsingNetworkFeatureGemini",
					 new Object[]{Integer.valueOf( mobileType), mmsNetworkFeature, 
					Integer.valueOf( simSlot) })).intValue();
		 } catch (Throwable e) {
			 Log.w("DaulSim", new Object[] { TAG, "beginMmsConnectivity", e });
		 }

		 return result;
	}

	/**
	 * Accepts base detection only if the telephony manager exposes getSubscriberIdGemini. A
	 * NoSuchMethodException on slot 0 rejects this model by returning null; any other failure is
	 * logged and the interface is kept.
	 */
	@Override
	public ISimInterface detect(Context context, boolean matchByModelName) {
		 ISimInterface simInterface = super.detect(context, matchByModelName);
		 if (simInterface != null) {
		   Object msimTelephonyManager = getMSimTelephonyManager(0);
		   try
		   {
		     ReflecterHelper.invokeMethod(msimTelephonyManager, "getSubscriberIdGemini", new Object[] { Integer.valueOf(0) });
		   }
		   catch (NoSuchMethodException ex) {
		     Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", Integer.valueOf(0), ex });
		     simInterface = null;
		   }
		   catch (Throwable e) {
		     Log.w("DaulSim", new Object[] { TAG, "detect:simSlotPos", Integer.valueOf(0), e });
		   }
		 }
		 return simInterface;
	}

	/**
	 * Tries three dialing routes in order and falls through when one throws. The first is a CALL
	 * activity intent when isSDKVersionMore4_1 holds, the second a broadcast to the phone app's
	 * OutgoingCallReceiver when isSDKVersionMore4_0 holds, and the last a custom broadcast. True
	 * means an intent was dispatched without an exception, not that a call connected.
	 */
	@Override
	public boolean directCall(Context context, String phoneNumber,  int simSlot) {
		boolean isSuccessful = true;
	    Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos", 
	      Integer.valueOf(simSlot) });
	    if (DualSimUtils.isSDKVersionMore4_1()) {
	      try {
	        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", phoneNumber, null));

	        intent.putExtra("simId", simSlot);
	        intent.putExtra("com.android.phone.extra.slot", simSlot);

	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

	        context.startActivity(intent);
	        return isSuccessful;
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }

	    if (DualSimUtils.isSDKVersionMore4_0()) {
	      try {
	        Intent intent = new Intent("com.android.phone.OutgoingCallReceiver");
	        intent.putExtra("com.android.phone.extra.slot", simSlot);
	        intent.putExtra("simId", simSlot);
	        intent.putExtra("com.android.phone.force.slot", true);
	        intent.setClassName("com.android.phone", "com.android.phone.OutgoingCallReceiver");
	        intent.setData(Uri.fromParts("tel", phoneNumber, null));
	        context.sendBroadcast(intent);
	        return isSuccessful;
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }

	    try {
	      Intent intent = new Intent();
	      intent.setAction("out_going_call_to_phone_app");
	      intent.putExtra("number", phoneNumber);
	      intent.putExtra("simId", simSlot);
	      intent.putExtra("com.android.phone.extra.slot", simSlot);
	      intent.putExtra("launch_from_dialer", 1);
	      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	      context.sendBroadcast(intent);
	    } catch (Exception e) {
	      e.printStackTrace();
	      // Only the last route can report false; failures in the first two just move on to the
	      // next route.
	      isSuccessful = false;
	    }
	    return isSuccessful;
	}
	
	/**
	 * Returns false when reflection fails or when endCallGemini itself returns false. The slot is
	 * autoboxed into the argument array.
	 */
	@Override
	protected boolean endCall(int simSlotPos) {
	    boolean res = false;
	    Object iphone  = getITelephonyMSim(simSlotPos);
	    Object[] param = new Object[]{simSlotPos};
	    
	    try {
	    	res = ((Boolean)ReflecterHelper.invokeMethod(iphone, "endCallGemini", param)).booleanValue();
	    }catch(Exception e) {
	    	e.printStackTrace();
	    }
	    
	    return res;
	}
	
	/**
	 * Mirrors beginMmsConnectivity with the same type, feature and slot, so the release matches
	 * the request. It returns -1 on failure.
	 */
	@Override
	public int endMmsConnectivity(int simSlotPos) {
		 int result = -1;

		 ConnectivityManager conn = (ConnectivityManager)DualSimUtils.APPLICATION_CONTEXT.getSystemService("connectivity");
		 try
		 {
		   int mobileType = getMobileType(simSlotPos);
		   String mmsNetworkFeature = getMmsNetworkFeature(simSlotPos);
		   result = ((Integer)ReflecterHelper.invokeMethod(conn, "stopUsingNetworkFeatureGemini", 
		     new Object[] { Integer.valueOf(mobileType), mmsNetworkFeature, 
		     Integer.valueOf(simSlotPos) })).intValue();
		 } catch (Throwable e) {
		   Log.w("DaulSim", new Object[] { TAG, "beginMmsConnectivity", e });
		 }

		 return result;
	}
	
	@Override
	@TargetApi(19)
	public Uri getCarriersUri(int simSlot)
	{
	  if (DualSimUtils.isSDKVersionEqual4_2()) {
	    return simSlot == 0 ? Uri.parse("content://telephony/carriers_sim1") : 
	      Uri.parse("content://telephony/carriers_sim2");
	  }
	  return simSlot == 0 ? Telephony.Carriers.CONTENT_URI : 
	    Uri.parse("content://telephony/carriers_gemini");
	}

	/**
	 * Returns getDataStateGemini's value for the slot, or -1 when the call or unboxing fails.
	 */
	@Override
	public int getDataState( int simSlot) {
		int result = -1;

		try
		{
		  Object msimTelephonyManager = getMSimTelephonyManager(simSlot);
		  result = ((Integer)ReflecterHelper.invokeMethod(
		    msimTelephonyManager, "getDataStateGemini", 
		    new Object[] { Integer.valueOf(simSlot) }))
		    .intValue();
		} catch (Throwable e) {
		  Log.w("DaulSim", new Object[] { TAG, "getDataState", e });
		}

		return result;
	}

	/**
	 * Returns null if getSubscriberIdGemini is missing or throws.
	 */
	@Override
	public String getIMSI(int simSlot, Context context) {
		String imsi=null;
		Object obj= getMSimTelephonyManager( simSlot);
		try{
			imsi=(String) ReflecterHelper.invokeMethod( obj, "getSubscriberIdGemini", new Object[]{simSlot});
		}catch(Throwable e){
			Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos", Integer.valueOf(simSlot), e });
		}
		return imsi;
	}

	/**
	 * Returns the same phone binder for every slot, because each Gemini method takes the slot
	 * itself. asInterface yields null for a null binder, and isServiceAvaliable checks for that.
	 */
	@Override
	protected Object getITelephonyMSim(int simSlot) {
		ITelephony  numberList =
		ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
		return numberList ;
	
	}
	  
	/**
	 * Probes the phone system service with getSubscriberIdGemini(0). If the probe throws, the
	 * service is replaced by a reflective TelephonyManager.getDefault(). If that also throws, the
	 * field keeps the system service object. A null result is not reused, so the next call tries
	 * again.
	 */
	@Override
	protected Object getMSimTelephonyManager( int simSlot) {
	    if (mMSimTelephonyManager != null) {
	        return mMSimTelephonyManager;
	      }

	      mMSimTelephonyManager = DualSimUtils.APPLICATION_CONTEXT.getSystemService("phone");
	      try
	      {
	        ReflecterHelper.invokeMethod(mMSimTelephonyManager, "getSubscriberIdGemini", new Object[] { Integer.valueOf(0) });
	      }
	      catch (Throwable e)
	      {
	        try {
	          mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault", null, null);
	          Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager e=",e });
	        } catch (Throwable e1) {
	          Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager:simPos", 
	            Integer.valueOf(simSlot), e1 });
	        }

	      }

	      if (mMSimTelephonyManager == null) {
	        Log.d("DaulSim", new Object[] { TAG, "mMSimTelephonyManager == null" });
	      }
	      return mMSimTelephonyManager;
	}
	
	@Override
	public String getMmsNetworkFeature(int simSlot)
	  {
	    return "enableMMS";
	  }

	  /**
	   * Type 0 is ConnectivityManager.TYPE_MOBILE, used for every slot by the MMS connectivity
	   * calls.
	   */
	  @Override
	  public int getMobileType( int simSlot)
	  {
	    return 0;
	  }

	/**
	 * Falls back to CALL_STATE_IDLE when the reflective call fails, so a failure reads as no call
	 * in progress.
	 */
	@Override
	public int getPhoneState(Context context, int simSlot) {
		int state = TelephonyManager.CALL_STATE_IDLE;
		Object msimTelephonyManager = getMSimTelephonyManager(simSlot);
		try
		{
		  state = ((Integer)ReflecterHelper.invokeMethod(msimTelephonyManager, 
		    "getCallStateGemini", 
		    new Object[] { Integer.valueOf(simSlot) }))
		    .intValue();
		} catch (Throwable e) {
		  Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos", 
		    Integer.valueOf(simSlot), e });
		}
		return  state;
	}
	/**
	 * The intent extra key for the SIM; the same key is read by getSimPosByInComingIntent and
	 * getSmsSimCardTypeByIntent.
	 */
	@Override
	public String getPushReceiverFromString() {
		return "simId";
	}

	@Override
	public Uri getSimContactUriBySimslot(int simSlot) {
		Uri uri;
		  try {
		    uri = (Uri)ReflecterHelper.invokeStaticMethod(
		      "com.mediatek.providers.contacts.SimCardUtils", "getSimUri", 
		      new Object[] { Integer.valueOf(simSlot) });
		  }
		  catch (Throwable e)
		  {
		    Log.w("DaulSim", new Object[] { TAG, "getSimContactUriBySimslot:simSlot", 
		      Integer.valueOf(simSlot), e });
		    if (simSlot <= 0)
		      uri = Uri.parse("content://icc/adn1");
		    else {
		      uri = Uri.parse("content://icc/adn2");
		    }
		  }
		  return uri;
	}

	/**
	 * Defaults to an empty string when reflection fails. The reflected method may still return
	 * null itself.
	 */
	@Override
	public String getSimPhoneNumber( int simSlot) {
		String phoneNumber = "";

		try {
		  Object param = getMSimTelephonyManager(simSlot);

		  String methodName = "getLine1NumberGemini";
		  phoneNumber = (String)ReflecterHelper.invokeMethod(param, methodName, 
		    new Object[] { Integer.valueOf(simSlot) });
		} catch (Throwable ex) {
		  Log.w("DaulSim", new Object[] { TAG, "getSimPhoneNumber", ex });
		}

		return phoneNumber;
	     }

	/**
	 * Resolves a call-log value in three steps. First it checks the two call network values,
	 * swapped when isCallSlotRevert holds, then the siminfo map with a negative slot clamped to 0,
	 * then getDefaultSimPos. For example, with network values "3" and "1" and no reversal, "1"
	 * gives slot 1. The argument must not be null, because equals is called on it.
	 */
	@Override
	public int getSimPosByCallAddedFiledValue(String callAddedFiledValue) {
		 int simPos = 1;
		    if (!isCallSlotRevert()) {
		      if (callAddedFiledValue.equals(mCallNetwork1)) {
		        simPos = 0;
		        return simPos;
		      }
		      if (callAddedFiledValue.equals(mCallNetwork2)) {
		        simPos = 1;
		        return simPos;
		      }
		    } else {
		      if (callAddedFiledValue.equals(mCallNetwork1)) {
		        simPos = 1;
		        return simPos;
		      }
		      if (callAddedFiledValue.equals(mCallNetwork2)) {
		        simPos = 0;
		        return simPos;
		      }
		    }

		    if (mCallLogSimIdToSlot != null) {
		      Integer value = (Integer) mCallLogSimIdToSlot.get(callAddedFiledValue);
		      if (value != null) {
		        // The stored Integer is unboxed; a map entry holding -1 becomes slot 0.
		        simPos = value.intValue() < 0 ? 0 : value;
		        return simPos;
		      }
		    }
		    simPos = getDefaultSimPos();
		    return  simPos;
	}

	@Override
	public int getSimPosByInComingIntent(Intent intent) {
		return intent.getIntExtra("simId", 0);
	}

	/**
	 * A missing or non-positive simId selects slot 1's message value; any positive id selects slot
	 * 2's.
	 */
	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
	    int temp = intent.getIntExtra("simId", 0);
	    return temp <= 0 ? this.mMsgNetwork1 : this.mMsgNetwork2;
	}
	
	  
	/**
	 * A positive slot uses the "isms2" service and any other slot uses "isms". Returns null when
	 * the lookup throws.
	 */
	@Override
	public ISms getmMSimSmsManager(int simSlot) {
		ISms iSMS = null;
	    try {
	      if (simSlot > 0)
	        iSMS = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms2"));
	      else {
	        iSMS = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
	      }
	    }catch (Exception e) {
	      e.printStackTrace();
	    }
	    
	    return iSMS;
	  }
	
	/**
	 * Order matters here. The default extra fields are set first so processSpecialMachines can
	 * override them, and the ids are computed before the overrides are applied. If observer
	 * registration fails, it is logged and initialization continues.
	 */
	@Override
	protected void init() {
	    mCallLogExtraField = "simid";
	    mMsgExtraField = "sim_id";
	    mMmsExtraField = "sim_id";
	    onSimIdChange();
	    try {
	      mSimObserver = new ContentObserver(null) {
	        @Override
	        public void onChange(boolean selfChange) {
	          super.onChange(selfChange);
	          // Ids are refreshed before the overrides are reapplied, so model-specific values
	          // still win after a SIM change.
	          onSimIdChange();
	          processSpecialMachines();
	        }
	      };
	      DualSimUtils.regSimIdContentObserver(mSimObserver);
	    } catch (Throwable e) {
	      Log.w("DaulSim", new Object[] { TAG, "init", e });
	    }
	    processSpecialMachines();
	    Log.d("DaulSim", new Object[] { TAG, "init ok" });
	  }

	/**
	 * Uses the phone binder, not the telephony manager. Returns false when the binder is null or
	 * isRadioOnGemini fails.
	 */
	@Override
	public boolean isServiceAvaliable(int simSlot) {
		 boolean state = false;
		    Object msimTelephonyManager = getITelephonyMSim(simSlot);

		    if (msimTelephonyManager == null) {
		      state = false;
		      return state;
		    }
		    try
		    {
		      state = ((Boolean)ReflecterHelper.invokeMethod(msimTelephonyManager, 
		        "isRadioOnGemini", new Object[] { 
		        Integer.valueOf(simSlot) })).booleanValue();
		    } catch (Throwable e) {
		      Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos", 
		        Integer.valueOf(simSlot), e });
		    }
		   
		    return  state;
	}

	/**
	 * Tries getSimStateGemini first, then getSimState with the same slot argument. If both throw,
	 * the state stays SIM_STATE_UNKNOWN and the result is false. Only Exceptions are caught, so
	 * Errors propagate.
	 */
	@Override
	public boolean isSimStateIsReady(int simSlot) {
		int state = TelephonyManager.SIM_STATE_UNKNOWN;
	    Object objectGetSimStateGemini = getMSimTelephonyManager(simSlot);
	    try {
	      state =  ((Integer) ReflecterHelper.
	    		  invokeMethod(objectGetSimStateGemini, 
	    		  "getSimStateGemini", 
	    		  new Object[]{simSlot})).intValue();
	    } catch (Exception e1) {
	      e1.printStackTrace();
	      try {
	    	 
	    	  state =  ((Integer) ReflecterHelper.
	 	    		  invokeMethod(objectGetSimStateGemini, 
	 	    				  "getSimState", 
	 	    		  				new Object[]{simSlot})).intValue();
	      }
	      catch (Exception e) {
	        e.printStackTrace();
	      }
	    }
	    return TelephonyManager.SIM_STATE_READY == state;
	}
	
	/**
	 * Registers the same listener for slots 0 and 1 through listenGemini. Both calls share one try
	 * block, so if slot 0 throws, slot 1 is never registered.
	 */
	@Override
	public void listenPhoneStateChange(PhoneStateListener callStateListener, int events) {
	    try {
	      ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listenGemini", 
	        new Object[] { callStateListener, Integer.valueOf(events), Integer.valueOf(0) });
	      ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listenGemini", 
	        new Object[] { callStateListener, Integer.valueOf(events), Integer.valueOf(1) });
	    } catch (Throwable e) {
	      Log.w("DaulSim", new Object[] { TAG, "listenPhoneStateChange", e });
	    }
	}
	@Override
	public int getDetectorId() {
		return 14;
	}

}
