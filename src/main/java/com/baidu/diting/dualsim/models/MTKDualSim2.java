/*
 * Adapts a dual-SIM telephony stack to the shared dual-SIM interface. It reaches an extended
 * telephony manager, the phone service and the SMS services through reflection and the service
 * manager. One manager instance is looked up lazily and cached, and most per-slot queries pass the
 * slot index as an extra argument to it, returning a default when the reflective call throws. init
 * sets the call-log and message column names and the per-slot identifier strings. A content
 * observer recomputes those identifiers whenever SIM info changes. Device-specific overrides are
 * always applied after the database-derived values.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.CallLog;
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

import java.util.ArrayList;
import java.util.HashMap;

public class MTKDualSim2 extends AbsDaulSim {
	/**
	 * Stays null until a lookup succeeds; a failed lookup leaves it null, so the next call
	 * retries.
	 */
	private Object mMSimTelephonyManager = null;

	public int getDetectorId() {
		return 37;
	}

	/**
	 * Tries three routes in order, falling through only when a step throws: a CALL activity when
	 * isSDKVersionMore4_1, then an explicit broadcast to the phone app's OutgoingCallReceiver when
	 * isSDKVersionMore4_0, then a custom-action broadcast. It returns false only when that last
	 * broadcast throws. Each route sends the slot under both "simId" and
	 * "com.android.phone.extra.slot".
	 */
	public boolean directCall(Context context, String phoneNumber, int simPos) {
		Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos",
				Integer.valueOf(simPos) });

		if (DualSimUtils.isSDKVersionMore4_1()) {
			try {
				Intent intent = new Intent("android.intent.action.CALL",
						Uri.fromParts("tel", phoneNumber, null));
				intent.putExtra("simId", simPos);
				intent.putExtra("com.android.phone.extra.slot", simPos);
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (DualSimUtils.isSDKVersionMore4_0()) {
			try {
				Intent intent = new Intent(
						"com.android.phone.OutgoingCallReceiver");
				intent.putExtra("com.android.phone.extra.slot", simPos);
				intent.putExtra("simId", simPos);
				intent.putExtra("com.android.phone.force.slot", true);
				intent.setClassName("com.android.phone",
						"com.android.phone.OutgoingCallReceiver");
				intent.setData(Uri.fromParts("tel", phoneNumber, null));
				context.sendBroadcast(intent);
				return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			Intent intent = new Intent();
			intent
					.setAction("out_going_call_to_phone_app");

			intent.putExtra("number", phoneNumber);

			intent.putExtra("simId", simPos);
			intent.putExtra("com.android.phone.extra.slot", simPos);

			intent.putExtra("launch_from_dialer", 1);

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	public MTKDualSim2() {
		try {
			// The order matters: onSimIdChange writes the database-derived ids first, so
			// processSpecialMachines can then overwrite them for particular devices.
			mSimObserver = new ContentObserver(null) {
				public void onChange(boolean selfChange) {
					super.onChange(selfChange);
					MTKDualSim2.this.onSimIdChange();

					MTKDualSim2.this.processSpecialMachines();
				}
			};
			// If registration throws, the failure is logged and the instance is still built, but
			// it will not refresh on SIM changes.
			DualSimUtils.regSimIdContentObserver(mSimObserver);
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG, "init", tr });
		}
	}

	/**
	 * aFlag is ignored. All slots share one cached manager, and callers choose the slot by passing
	 * it as a method argument. Exceptions are swallowed, so callers must handle a null return.
	 */
	@Override
	protected Object getMSimTelephonyManager(int aFlag) {
		if (mMSimTelephonyManager == null) {
			try {
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
						"com.mediatek.telephony.TelephonyManagerEx",
						"getDefault", null, null);
			} catch (Throwable e) {
			}
		}

		return mMSimTelephonyManager;
	}

	/**
	 * A phoneId above zero selects "isms2", while zero or a negative id selects "isms". The method
	 * returns null when the lookup throws or the service is absent.
	 */
	public ISms getmMSimSmsManager(int phoneId) {
		try {
			ISms iSms = null;
			if (phoneId > 0)
				iSms = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms2"));
			else {
				iSms = ISms.Stub
						.asInterface(ServiceManagerCompat.getService("isms"));
			}
			return iSms;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Prefers the ITelephony bound to the "phone" service and calls getITelephony on the manager
	 * only when that stub is null. aFlag reaches only this fallback.
	 */
	protected Object getITelephonyMSim(int aFlag) {
		Object iTelephony = null;

		try {
			ITelephony stub = ITelephony.Stub.asInterface(ServiceManagerCompat
					.getService("phone"));
			if (stub != null)
				iTelephony = stub;
			else
				iTelephony = ReflecterHelper.invokeMethod(
						getMSimTelephonyManager(aFlag), "getITelephony");
		} catch (Exception e) {
			e.printStackTrace();
		}

		return iTelephony;
	}

	/**
	 * Always asks the manager for slot 0; aFlag appears only in the warning log. The method
	 * returns null on failure.
	 */
	private Object getITelephonyMSimEx(int aFlag) {
		Object iSimTelephonyEx = null;
		try {
			iSimTelephonyEx = ReflecterHelper.invokeMethod(
					getMSimTelephonyManager(0), "getITelephonyEx");
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG, "getITelephonyMSim",
					Integer.valueOf(aFlag), tr });
		}
		return iSimTelephonyEx;
	}

	/**
	 * Calls getSimSerialNumber with the slot as its argument and returns null if the reflective
	 * call throws.
	 */
	private String getSimIccId(int aSimSlotPos) {
		String iccidString = null;
		try {
			iccidString = (String) ReflecterHelper.invokeMethod(
					getMSimTelephonyManager(aSimSlotPos), "getSimSerialNumber",
					new Object[] { Integer.valueOf(aSimSlotPos) });
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG,
					"getSimIccId:simPos", Integer.valueOf(aSimSlotPos), tr });
		}
		return iccidString;
	}

	/**
	 * Resolves the id in two tries: first by the card's serial number, then by slot position if
	 * the first try gives a negative value. Callers treat a negative result as "not found".
	 */
	private int getSimId(int aSimSlotPos) {
		int result = -1;
		String iccidString = getSimIccId(aSimSlotPos);
		Log
				.d("DaulSim", new Object[] { TAG,
						"getSimId:iccidString", Integer.valueOf(aSimSlotPos),
						iccidString });
		if (iccidString != null) {
			result = DualSimUtils.get_idInDBBySimIccId(iccidString);
		}
		Log.d("DaulSim", new Object[] { TAG, "getSimId:try1",
				Integer.valueOf(aSimSlotPos), Integer.valueOf(result) });

		if (result < 0) {
			result = DualSimUtils.get_idInDBBySimSlotPos(aSimSlotPos);
		}

		Log.d("DaulSim", new Object[] { TAG, "getSimId:try2",
				Integer.valueOf(aSimSlotPos), Integer.valueOf(result) });
		return result;
	}

	/**
	 * Fills the id-to-slot map from every siminfo row, keyed by the _id as a string. The map is
	 * created once and never cleared, so rows that have left the table keep their entries. Query
	 * errors are printed, and the cursor is closed in finally either way.
	 */
	private void initIdtoSlotMapFromSimInfo() {
		SafeCursor cursor = null;
		Uri uri = Uri.parse("content://telephony/siminfo");

		if (mCallLogSimIdToSlot == null) {
			mCallLogSimIdToSlot = new HashMap<String, Integer>(5);
		}
		try {
			SafeContentResolver resolver = new SafeContentResolver(
					DualSimUtils.APPLICATION_CONTEXT);
			cursor = resolver.query(uri, new String[] { "_id", "slot" },
					null, null, "_id desc");
			if (cursor != null) {
				int id = 0;
				String idStr = null;
				int slot = -1;
				while (cursor.moveToNext()) {
					id = cursor.getInt(0);
					slot = cursor.getInt(1);
					idStr = String.valueOf(id);
					mCallLogSimIdToSlot.put(idStr, Integer.valueOf(slot));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
	}

	/**
	 * Sets the message, MMS and call identifiers for both slots, using the slot index as text when
	 * no id is found. Example: if slot 0 resolves to id 3 and slot 1 resolves to nothing, the
	 * first three fields become "3" and the second three become "1".
	 */
	private void onSimIdChange() {
		String tmpStr = null;
		int sim1_id = getSimId(0);
		if (sim1_id < 0) {
			tmpStr = "0";
		} else
			tmpStr = String.valueOf(sim1_id);
		mMsgNetwork1 = tmpStr;
		mMMsNetwork1 = tmpStr;

		mCallNetwork1 = tmpStr;

		int sim2_id = getSimId(1);
		if (sim2_id < 0) {
			tmpStr = "1";
		} else
			tmpStr = String.valueOf(sim2_id);
		mMsgNetwork2 = tmpStr;
		mMMsNetwork2 = tmpStr;

		mCallNetwork2 = tmpStr;
	}

	/**
	 * Matches substrings of the lower-cased manufacturer and model. Several blocks can apply to
	 * the same device, and a later block overwrites an earlier one. Column names change only where
	 * hasField returns RESULT_SUCCESS, while the model-only branches set fixed identifier strings
	 * unconditionally.
	 */
	private void processSpecialMachines() {
		String model = DualSimUtils.getModel();
		String manufacturer = DualSimUtils.getManufaturer();
		if ((model != null) && (manufacturer != null)) {
			String lower_model = model.toLowerCase();
			String lower_manufacturer = manufacturer.toLowerCase();

			if (lower_manufacturer.indexOf("huawei") > -1) {
				// Switches the call log column only when hasField returns RESULT_SUCCESS for it.
				if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT,
						CallLog.Calls.CONTENT_URI, "subscription") == DetectorUtils.RESULT_SUCCESS) {
					mCallLogExtraField = "subscription";

					mCallNetwork1 = "0";
					mCallNetwork2 = "1";
				}

				// This model gets fixed "0" and "1" identifiers for every kind of traffic, whether
				// or not the field probe above succeeded.
				if (lower_model.indexOf("g750-t01") > -1) {
					mMsgNetwork1 = "0";
					mMMsNetwork1 = "0";
					mCallNetwork1 = "0";

					mMsgNetwork2 = "1";
					mMMsNetwork2 = "1";
					mCallNetwork2 = "1";
				}

			}

			if (lower_manufacturer.indexOf("hisense") > -1) {
				if (DetectorUtils
						.hasField(DualSimUtils.APPLICATION_CONTEXT,
								CallLog.Calls.CONTENT_URI, "subtype") == DetectorUtils.RESULT_SUCCESS) {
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

			if (lower_manufacturer.indexOf("lenovo") > -1) {
				if (lower_model.indexOf("a360") > -1) {
					mMsgNetwork1 = "7";
					mMMsNetwork1 = "7";

					mMsgNetwork2 = "8";
					mMMsNetwork2 = "8";
				}
			}

			if (lower_manufacturer.indexOf("coolpad") > -1) {
				if (lower_model.indexOf("8297") > -1) {
					mCallNetwork1 = "0";
					mCallNetwork2 = "1";
				}
			}

		}

		// Runs even when the model or manufacturer is null, so the id-to-slot map is refreshed on
		// every call.
		initIdtoSlotMapFromSimInfo();
	}

	/**
	 * Reports isRadioOn for the slot through the extended telephony interface. The result is false
	 * when that interface is missing or the call throws.
	 */
	public boolean isServiceAvaliable(int aSimSlotPos) {
		boolean result = false;

		Object iTelephony = getITelephonyMSimEx(aSimSlotPos);
		if (iTelephony == null)
			return result;
		try {
			result = ((Boolean) ReflecterHelper.invokeMethod(iTelephony,
					"isRadioOn",
					new Object[] { Integer.valueOf(aSimSlotPos) }))
					.booleanValue();
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG,
					"isServiceAvaliable:simSlotPos", Integer.valueOf(aSimSlotPos),
					tr });
		}

		return result;
	}

	/**
	 * Falls back to CALL_STATE_IDLE when the manager is null or the reflective call fails.
	 */
	public int getPhoneState(Context context, int aSimSlotPos) {
		int result = TelephonyManager.CALL_STATE_IDLE;
		Object manager = getMSimTelephonyManager(aSimSlotPos);
		try {
			result = ((Integer) ReflecterHelper.invokeMethod(manager,
					"getCallState",
					new Object[] { Integer.valueOf(aSimSlotPos) }))
					.intValue();
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG,
					"getPhoneState:simSlotPos", Integer.valueOf(aSimSlotPos),
					tr });
		}
		return result;
	}

	public Uri getSimContactUriBySimslot(int aSimSlotPos) {
		Uri result = null;
		try {
			result = (Uri) ReflecterHelper.invokeStaticMethod(
					"com.mediatek.providers.contacts.SimCardUtils", "getSimUri",
					new Object[] { Integer.valueOf(aSimSlotPos) });
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG,
					"getSimContactUriBySimslot:simSlot",
					Integer.valueOf(aSimSlotPos), tr });
			// The fallback maps any positive slot to adn2 and slot 0 or a negative slot to adn1.
			if (aSimSlotPos > 0)
				result = Uri.parse("content://icc/adn2");
			else {
				result = Uri.parse("content://icc/adn1");
			}
		}
		return result;
	}

	/**
	 * simIdString must be non-null because equals is called on it. It is matched first against the
	 * two call identifiers, with slots swapped when isCallSlotRevert is true. Next it is looked up
	 * in the siminfo map, where a negative slot is clamped to 0. Otherwise getDefaultSimPos is
	 * returned. Example: not reverted, mCallNetwork1 "3", input "3" gives 0.
	 */
	public int getSimPosByCallAddedFiledValue(String simIdString) {
		if (!isCallSlotRevert()) {
			if (simIdString.equals(mCallNetwork1))
				return 0;
			else if (simIdString.equals(mCallNetwork2)) {
				return 1;
			}
		} else if (simIdString.equals(mCallNetwork1))
			return 1;
		else if (simIdString.equals(mCallNetwork2)) {
			return 0;
		}

		if (mCallLogSimIdToSlot != null) {
			Integer intValue = (Integer) mCallLogSimIdToSlot.get(simIdString);
			if (intValue != null) {
				int result = intValue.intValue();
				if (result < 0) {
					result = 0;
				}
				return result;
			}
		}
		return getDefaultSimPos();
	}

	/**
	 * Returns "" only when the call throws; a null result from the manager is passed through
	 * unchanged.
	 */
	public String getSimPhoneNumber(int aSimSlotPos) {
		String telnum = "";
		try {
			telnum = (String) ReflecterHelper.invokeMethod(
					getMSimTelephonyManager(aSimSlotPos), "getLine1Number",
					new Object[] { Integer.valueOf(aSimSlotPos) });
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG, "getSimPhoneNumber",
					tr });
		}
		return telnum;
	}

	public int getSimPosByInComingIntent(Intent intent) {
		// Returns -1 when the intent carries no "simId" extra.
		return intent.getIntExtra("simId", -1);
	}

	public String getPushReceiverFromString() {
		return "simId";
	}

	private ContentObserver mSimObserver = null;

	/**
	 * Sets the default column names before recomputing ids, so the device overrides in
	 * processSpecialMachines can replace them.
	 */
	protected void init() {
		mCallLogExtraField = "simid";
		mMsgExtraField = "sim_id";
		mMmsExtraField = "sim_id";
		onSimIdChange();
		processSpecialMachines();
		Log.d("DaulSim", new Object[] { TAG, "init ok" });
	}

	/**
	 * Accepts this implementation only when the SDK check passes and the manager, its extended
	 * interface and both probes all succeed. The probes run in that order and stop at the first
	 * failure. Otherwise the phone and SMS binders are looked up only for the debug log, and null
	 * is returned.
	 */
	public ISimInterface detect(Context context, boolean sync) {
		if (!DualSimUtils.isSDKVersionMoreOrEqual4_4()) {
			return null;
		}

		if (getMSimTelephonyManager(0) != null
				&& getITelephonyMSimEx(0) != null
				&& detectSms(context, sync)
				&& detectCallLog(context, sync)) {
			return this;
		}

		Object phone = getITelephonyMSim(0);
		Object isms = getmMSimSmsManager(0);
		Log.d("DaulSim", new Object[] { TAG, "detect result", null,
				"phone", phone, "isms", isms, getmMSimSmsManager(1) });
		return null;
	}

	/**
	 * Uses the superclass value only when the reflective call throws an Exception.
	 */
	public String getOperator(int aSimSlot) {
		String result = null;
		Object tel = getMSimTelephonyManager(aSimSlot);
		try {
			result = (String) ReflecterHelper.invokeMethod(tel,
					"getSimOperator",
					new Object[] { Integer.valueOf(aSimSlot) });
		} catch (Exception e) {
			result = super.getOperator(aSimSlot);
		}
		return result;
	}

	/**
	 * Registers the same listener once per slot, passing the slot as the third argument. A failure
	 * on one slot does not stop the other registration.
	 */
	public void listenPhoneStateChange(PhoneStateListener aListener,
			int events) {
		try {
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
					new Object[] { aListener, Integer.valueOf(events),
							Integer.valueOf(0) });
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
		try {
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen",
					new Object[] { aListener,
							Integer.valueOf(events),
							Integer.valueOf(1) });
		} catch (Throwable e2) {
			e2.printStackTrace();
		}
	}

	/**
	 * Requests the MMS network feature for the slot with mobile type 0 and "enableMMS". It returns
	 * the reflected result, or -1 when the call fails.
	 */
	public int beginMmsConnectivity(int aSlotPos) {
		int result = -1;

		ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
				.getSystemService("connectivity");
		try {
			result = ((Integer) ReflecterHelper.invokeMethod(cm,
					"startUsingNetworkFeatureGemini", new Object[] {
							Integer.valueOf(getMobileType(aSlotPos)),
							getMmsNetworkFeature(aSlotPos),
							Integer.valueOf(aSlotPos) })).intValue();
		} catch (Throwable tr) {
			Log.w(
					"DaulSim",
					new Object[] { TAG, "beginMmsConnectivity", tr });
		}
		return result;
	}

	/**
	 * Mirror of beginMmsConnectivity using the stop method; it returns -1 on failure.
	 */
	public int endMmsConnectivity(int aSlotPos) {
		int result = -1;

		ConnectivityManager cm = (ConnectivityManager) DualSimUtils.APPLICATION_CONTEXT
				.getSystemService("connectivity");
		try {
			result = ((Integer) ReflecterHelper.invokeMethod(cm,
					"stopUsingNetworkFeatureGemini", new Object[] {
							Integer.valueOf(getMobileType(aSlotPos)),
							getMmsNetworkFeature(aSlotPos),
							Integer.valueOf(aSlotPos) })).intValue();
		} catch (Throwable tr) {
			Log.w(
					"DaulSim",
					new Object[] { TAG, "beginMmsConnectivity", tr });
		}
		return result;
	}

	public int getMobileType(int aSlotPos) {
		return 0;
	}

	public String getMmsNetworkFeature(int aSlotPos) {
		return "enableMMS";
	}

	public int getDataState(int aSlotPos) {
		int result = -1;
		try {
			result = ((Integer) ReflecterHelper.invokeMethod(
					getMSimTelephonyManager(aSlotPos), "getDataState",
					new Object[] { Integer.valueOf(aSlotPos) })).intValue();
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG, "getDataState", tr });
		}
		return result;
	}

	public String getIMSI(int aSlotPos, Context aContext) {
		String result = null;

		Object telManager = getMSimTelephonyManager(aSlotPos);
		try {
			result = (String) ReflecterHelper.invokeMethod(telManager,
					"getSubscriberId",
					new Object[] { Integer.valueOf(aSlotPos) });
		} catch (Throwable tr) {
			Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos",
					Integer.valueOf(aSlotPos), tr });
		}
		return result;
	}

	/**
	 * Any nonzero slot counts as the second card. Example: when isSDKVersionEqual4_2 is true, slot
	 * 1 maps to carriers_sim2; otherwise slot 1 maps to carriers_gemini.
	 */
	public Uri getCarriersUri(int aSlotPos) {
		if (DualSimUtils.isSDKVersionEqual4_2()) {
			if (aSlotPos == 0) {
				return Uri.parse("content://telephony/carriers_sim1");
			}

			return Uri.parse("content://telephony/carriers_sim2");
		}

		if (aSlotPos == 0) {
			return Uri.parse("content://telephony/carriers");
		}

		return Uri.parse("content://telephony/carriers_gemini");
	}

	/**
	 * A missing, zero or negative "simId" extra selects the first slot's identifier, and any
	 * positive value selects the second.
	 */
	public String getSmsSimCardTypeByIntent(Intent aIntent) {
		String result = mMsgNetwork1;
		int simCardNum = aIntent.getIntExtra("simId", 0);
		if (simCardNum <= 0) {
			result = mMsgNetwork1;
		} else {
			result = mMsgNetwork2;
		}

		return result;
	}

	protected void answerRingingCall(int aSlotPos) {
		Object phone = getITelephonyMSim(aSlotPos);
		try {
			ReflecterHelper.invokeMethod(phone, "answerRingingCallGemini",
					new Object[] { Integer.valueOf(aSlotPos) });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false when the interface is missing or endCallGemini throws.
	 */
	protected boolean endCall(int aSlotPos) {
		boolean result = false;
		Object phone = getITelephonyMSim(aSlotPos);
		try {
			result = ((Boolean) ReflecterHelper.invokeMethod(phone,
					"endCallGemini", new Object[] { Integer.valueOf(aSlotPos) }))
					.booleanValue();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	public int sendMultipartTextMessage(int aSlotPos, String aDes, String aSca,
			ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		return 0;
	}

	/**
	 * True only when getSimState for the slot equals SIM_STATE_READY; any exception yields false.
	 */
	public boolean isSimStateIsReady(int aSlot) {
		boolean result = false;
		try {
			result = ((Integer) ReflecterHelper.invokeMethod(
					getMSimTelephonyManager(aSlot), "getSimState",
					new Object[] { Integer.valueOf(aSlot) })).intValue() == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
}
