/*
 * Adapts a multi-subscription telephony stack to the dual-SIM interface of its base class. It
 * reaches the hidden MSimTelephonyManager and MSimSmsManager by reflection, and the "phone_msim"
 * service through ITelephonyMSim. init sets the field names and slot values used to tie call-log
 * rows, SMS and MMS to a SIM, adjusting the call values by model or by what the call log already
 * holds. detect refines the base-class match by rejecting it when the reflected manager lacks
 * getSubscriberId. Per-SIM queries pass the subscription index straight to the reflected manager
 * and swallow failures, returning a default such as null, false or idle.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class MSimDualSimW1 extends AbsDaulSim{

	/**
	 * Lazily filled by getMSimTelephonyManager and shared by every query; it stays null if the
	 * reflective lookup fails, so the next call retries.
	 */
	private Object mMSimTelephonyManager = null;
	/**
	 * Same lazy caching for the SMS manager, filled by getmMSimSmsManager.
	 */
	private Object mMSimSmsManager = null;

	@Override
	protected void init(){
		// Names of the call-log column and message extras that identify which SIM a record belongs
		// to.
		mCallLogExtraField = "subscription";
		mMsgExtraField = "sub_id";
		mMmsExtraField = "sub_id";

		mMsgNetwork1 = "0";
		mMMsNetwork1 = "0";
		mMsgNetwork2 = "1";
		mMMsNetwork2 = "1";
		// Call values default to 1 and 2, while message values are 0 and 1.
		mCallNetwork1 = "1";
		mCallNetwork2 = "2";

		String manufaturer = DualSimUtils.getManufaturer();
		String model = DualSimUtils.getModel();
		
		// jsr d10，或通话记录中卡槽值从0开始（有0无2）的机型，通话网络标识改为0/1
		if (manufaturer != null && model != null) {
			if (manufaturer.toLowerCase().indexOf("jsr") > -1 && model.toLowerCase().indexOf("d10") > -1) {
				mCallNetwork1 = "0";
				mCallNetwork2 = "1";
			} else if (DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, mCallLogExtraField, "0", "0")
					&& !DetectorUtils.isFieldValueExist(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, mCallLogExtraField, "2", "2")) {
				// Reached when the call-log probe finds the value 0 but not 2, a sign of
				// zero-based slots; for example, rows tagged 0 and 1 then map to SIM 1 and SIM 2.
				mCallNetwork1 = "0";
				mCallNetwork2 = "1";
			}
		}
	}

	@Override
	public int getDetectorId() {
		return 35;
	}
	
	@Override
	public ISimInterface detect(Context ct, boolean contact){
		// Only a non-null base-class match is refined; null passes through unchanged.
		ISimInterface iSimInterface = super.detect(ct, contact);
		if(iSimInterface != null){
			Object mSimTelephonyManager = getMSimTelephonyManager(0);
			try{
				// A NoSuchMethodException means getSubscriberId(int) is absent, so the match is
				// dropped; any other Throwable is ignored and keeps the match.
				ReflecterHelper.invokeMethod(mSimTelephonyManager, "getSubscriberId", new Object[]{0});
			} catch (NoSuchMethodException e){
				iSimInterface = null;
			}catch (Throwable t){}
		}
		return iSimInterface;
	}
	
	@Override
	public String getPushReceiverFromString(){
		return "subscription";
	}

	@Override
	public int getSimPosByInComingIntent(Intent intent){
		// Gives -1 when the extra is missing, whereas the SMS variant below falls back to slot 0.
		return intent.getIntExtra("subscription", -1);
	}

	@Override
	public String getSmsSimCardTypeByIntent(Intent intent){
		return String.valueOf(intent.getIntExtra("subscription", 0));
	}
	
	@Override
	public Uri getSimContactUriBySimslot(int slotId){
		// Slot 0 or below, including -1 for unknown, maps to the first SIM's ADN contacts; every
		// other slot maps to the second SIM's.
		if (slotId <= 0) {
			return Uri.parse("content://iccmsim/adn_sub1");
		}
		return Uri.parse("content://iccmsim/adn_sub2");
	}

	@Override
	public int getMobileType(int slotId){
		String model = DualSimUtils.getModel();
		// Only models whose name contains "m35c" get fixed types: EDGE for slot 0 or below, eHRPD
		// otherwise. All other models use the base class.
		if (model != null && (model.toLowerCase().indexOf("m35c") > -1)) {
			if(slotId<= 0){
				return TelephonyManager.NETWORK_TYPE_EDGE;
			} else {
				return TelephonyManager.NETWORK_TYPE_EHRPD;
			}
		}else{
			return super.getMobileType(slotId);
		}
	}

	@Override
	public String getOperator(int subscription){
		Object mSimTelephonyManager = getMSimTelephonyManager(subscription);
		String operator = null;
		try {
			// Falls back to the base-class lookup when the reflective call throws any Exception.
			operator = (String) ReflecterHelper.invokeMethod(mSimTelephonyManager, "getSimOperator", new Object[]{subscription});
		} catch (Exception e) {
			operator = super.getOperator(subscription);
		}
		return operator;
	}
	
	@Override
	public void listenPhoneStateChange(PhoneStateListener listener,int events){
		try {
			// The same listener is registered twice, with mSubscription set to 0 and then 1, so
			// that it covers both SIMs. If a step throws, the remaining steps are skipped
			// silently.
			ReflecterHelper.setProperty(listener, "mSubscription", 0);
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {listener, events});
			ReflecterHelper.setProperty(listener, "mSubscription", 1);
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] {listener, events});
		} catch (Exception e) {
		}
	}

	@Override
	public String getSimPhoneNumber(int simPosition){
		// Gives an empty string, not null, when the lookup fails.
		String number = "";
		Object mSimTelephonyManager = getMSimTelephonyManager(simPosition);
		try {
			number = (String) ReflecterHelper.invokeMethod(mSimTelephonyManager, "getLine1Number", new Object[]{simPosition});
		} catch (Throwable e){}
		return number;
	}

	// 判断subid卡是否可用
	@Override
	public boolean isServiceAvaliable(int subscription){
		boolean isSimEnable = false;
		ITelephonyMSim iTelephonyMSim = getITelephonyMSim(subscription);
		if (iTelephonyMSim != null) {
			try {
				// Availability here means the radio for that subscription is on; it is false on
				// any error or when no service is found.
				isSimEnable = iTelephonyMSim.isRadioOn(subscription);
			} catch (Throwable t) {
			}
		} else {
			isSimEnable = false;
		}
		return isSimEnable;
	}
	
	@Override
	public String getMmsNetworkFeature(int slotId){
		String model = DualSimUtils.getModel();
		// On "m35c" models, slot 1 and above use a separate MMS feature name.
		if (model != null && (model.toLowerCase().indexOf("m35c") > -1)) {
			if(slotId > 0){
				return "enableMMSExt";
			} else {
				return "enableMMS";
			}
		}else{
			return "enableMMS";
		}
	}

	@Override
	public boolean directCall(Context ct, String phoneNumber, int simPotision){
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
		// The chosen SIM travels in the "subscription" extra, the same key that is read from
		// incoming intents. Any Throwable from startActivity yields false.
		intent.putExtra("subscription", simPotision);
		intent.putExtra("Bluetooth","true");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			ct.startActivity(intent);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	@Override
	public int sendMultipartTextMessage(int subscription, String destinationAddress, String scAddress,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents){
		// Sends nothing and returns the constant -4.
		return -4;
	}

	@Override
	public int beginMmsConnectivity(int simPotision){
		return 0;
	}

	@Override
	protected ITelephonyMSim getITelephonyMSim(int subscription){
		ITelephonyMSim it = null;
		try {
			// The subscription argument is ignored, and every call wraps the same "phone_msim"
			// service. The result is null if the lookup throws.
			it = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
		} catch (Throwable t) {

		}
		return it;
	}

	@Override
	protected boolean endCall(int subscription){
		boolean isEnd = false;
		try {
			if (subscription <= 0) {
				// Both branches reach the same service, with the subscription choosing the line to
				// end. A null service throws inside the try, which leaves false.
				isEnd = getITelephonyMSim(0).endCall(subscription);

			} else {
				isEnd = getITelephonyMSim(1).endCall(subscription);
			}

		} catch (Exception e) {
		}
		return isEnd;
	}

	@Override
	protected void answerRingingCall(int subscription){
		try {
			ITelephonyMSim singleton = getITelephonyMSim(subscription);
			if (singleton != null) {
				singleton.answerRingingCall(subscription);
			}
		} catch (Exception e) {
		}

	}

	@Override
	public boolean cancelMissedCallsNotification(){
		boolean cancal = true;
		try {
			// Clears missed-call notifications for subscription 0 and then 1. If the first call
			// throws, the second is skipped and false is returned.
			getITelephonyMSim(0).cancelMissedCallsNotification(0);
			getITelephonyMSim(0).cancelMissedCallsNotification(1);
		} catch (Throwable t) {
			cancal = false;
		}
		return cancal;
	}

	@Override
	public String getIMSI(int subscription, Context ct){
		Object mSimTelephonyManager = getMSimTelephonyManager(subscription);
		String imsi = null;
		try {
			// Gives null when the manager is missing or the call fails.
			imsi = (String)ReflecterHelper.invokeMethod(mSimTelephonyManager,
					"getSubscriberId", new Object[]{subscription});
		} catch (Throwable e) {
		}
		return imsi;
	}

	@Override
	public boolean isSimStateIsReady(int subscription){
		Object mSimTelephonyManager = getMSimTelephonyManager(subscription);
		try {
			int ret = (Integer) ReflecterHelper.invokeMethod(mSimTelephonyManager,
					"getSimState", new Object[]{subscription});
			// Only SIM_STATE_READY counts as ready; any other state or an error gives false.
			return ret == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public int getPhoneState(Context ct, int subscription){
		Object mSimTelephonyManager = getMSimTelephonyManager(subscription);
		// Stays idle if the reflective call fails.
		int retVal = TelephonyManager.CALL_STATE_IDLE;
		try {
			retVal = (Integer) ReflecterHelper.invokeMethod(mSimTelephonyManager, "getCallState",
					new Object[]{subscription});
		} catch (Throwable t) {
		}
		return retVal;
	}

	@Override
	protected Object getMSimTelephonyManager(int slotId){
		// slotId is ignored: one instance from MSimTelephonyManager.getDefault serves every slot.
		if (mMSimTelephonyManager == null) {
			try {
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault", null,
						null);
			} catch (Throwable t) {
			}
		}
		return mMSimTelephonyManager;
	}
	
	@Override
	protected Object getmMSimSmsManager(int slotId){
		if (mMSimSmsManager == null) {
			try {
				mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
			} catch (Throwable t) {}
		}
		return mMSimSmsManager;
	}
}
