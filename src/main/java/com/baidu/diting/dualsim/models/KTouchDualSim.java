/*
 * Adapts a K-Touch style dual-SIM phone to ISimInterface, mostly through reflective calls on the
 * "phone" system service and an ITelephony binder, both cached lazily. Unlike the per-subscription
 * adapters, calls on the binder to answer, end and clear missed-call notifications pass no slot,
 * so they act on whatever the binder chooses; isRadioOn does receive the slot. init picks the call
 * log tag column by probing the call log provider, and the SMS manager is chosen by SDK level.
 * detect keeps the base result only when getSubscriberId(int) exists, which lets
 * HuaWeiPriorityDetector fall through to other adapters.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.PhoneStateListener;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DetectorUtils;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class KTouchDualSim extends AbsDaulSim {
	/**
	 * Filled by getmMSimSmsManager; remains null if reflection fails, which makes the next call
	 * retry.
	 */
	private Object mMSimSmsManager = null;
	private Object mMSimTelephonyManager = null;
	private ITelephony mTelephonyMSim = null;

	protected void answerRingingCall(int simSlotPos) {
		try {
			// No subscription argument, so the slot only selects the shared binder; failures are
			// swallowed silently.
			ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "answerRingingCall");
		} catch (Exception e) {

		}
	}

	public int beginMmsConnectivity(int simSlotPos) {
		return 0;
	}

	public boolean cancelMissedCallsNotification() {
		// Starts true and turns false on the first throw; since both calls go to the same binder
		// with no argument, the second repeats the first.
		boolean success = true;
		try {
			ReflecterHelper.invokeMethod(getITelephonyMSim(0), "cancelMissedCallsNotification");
			ReflecterHelper.invokeMethod(getITelephonyMSim(1), "cancelMissedCallsNotification");
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "cancelMissedCallsNotification", e });
			success = false;
		}
		return success;
	}

	public ISimInterface detect(Context context, boolean force) {
		ISimInterface sim = super.detect(context, force);
		if (sim != null) {
			try {
				// Result discarded; only a NoSuchMethodException rejects the adapter by returning
				// null.
				ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "getSubscriberId", new Object[] { Integer.valueOf(0) });
				return sim;
			} catch (NoSuchMethodException e) {
				Log.w(TAG, new Object[] { "detect NoSuchMethodException e=" + e });
				return null;
			} catch (Throwable e) {
				Log.w(TAG, new Object[] { "detect exception e=" + e });
			}
		}
		return sim;
	}

	public boolean directCall(Context context, String number, int simSlotPos) {
		Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel", number, null));
		// The slot is written under three keys that differ in name and case, so a dialer reading
		// any one of them gets it.
		intent.putExtra("Subscription", simSlotPos);
		intent.putExtra("subscription", simSlotPos);
		intent.putExtra("Sub_ID", simSlotPos);
		intent.putExtra("Bluetooth", "true");
		Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos", Integer.valueOf(simSlotPos) });
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "directCall:simSlotPos", Integer.valueOf(simSlotPos), e });
		}
		return false;
	}

	protected boolean endCall(int simSlotPos) {
		try {
			// A null or non-Boolean result throws on the cast or unboxing and is turned into false
			// below.
			return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "endCall");
		} catch (Exception e) {
		}
		return false;
	}

	public String getIMSI(int simSlotPos, Context context) {
		Object o = getMSimTelephonyManager(simSlotPos);
		String tmp = null;
		try {
			tmp = (String) ReflecterHelper.invokeMethod(o, "getSubscriberId", new Object[] { Integer.valueOf(simSlotPos) });
			return tmp;
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos", Integer.valueOf(simSlotPos), e });
		}
		return tmp;
	}

	protected ITelephony getITelephonyMSim(int simSlotPos) {
		if (this.mTelephonyMSim == null) {
			this.mTelephonyMSim = ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
		}
		return this.mTelephonyMSim;
	}

	protected Object getMSimTelephonyManager(int simSlotPos) {
		if (this.mMSimTelephonyManager == null) {
			try {
				// Cast to TelephonyManager but kept as Object, because its per-slot methods are
				// reached by reflection.
				this.mMSimTelephonyManager = (TelephonyManager) DualSimUtils.APPLICATION_CONTEXT.getSystemService("phone");
			} catch (Throwable e) {
				Log.w("DaulSim", new Object[] { TAG, "getMSimTelephonyManager", e });
			}
		}
		return this.mMSimTelephonyManager;
	}

	public String getMmsNetworkFeature(int simSlotPos) {
		return "enableMMS";
	}

	public int getPhoneState(Context context, int simSlotPos) {
		Object o = getMSimTelephonyManager(simSlotPos);
		int callState = TelephonyManager.CALL_STATE_IDLE;
		try {
			callState = ((Integer) ReflecterHelper.invokeMethod(o, "getCallState", new Object[] { Integer.valueOf(simSlotPos) })).intValue();
			return callState;
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos", Integer.valueOf(simSlotPos), e });
		}
		return callState;
	}

	public String getPushReceiverFromString() {
		return "sub_id";
	}

	public Uri getSimContactUriBySimslot(int simSlotPos) {
		if (simSlotPos <= 0) {
			// Uses the iccmsim authority: slot 0 or below gives adn, any positive slot gives
			// adn_sub2.
			return Uri.parse("content://iccmsim/adn");
		}
		return Uri.parse("content://iccmsim/adn_sub2");
	}

	public String getSimPhoneNumber(int simSlotPos) {
		// Failure yields an empty string rather than null, while a null returned by the reflective
		// call is passed through unchanged.
		String temp = "";
		try {
			return (String) ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getLine1Number", new Object[] { Integer.valueOf(simSlotPos) });
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getSimPhoneNumber", e });
		}
		return temp;
	}

	public int getSimPosByInComingIntent(Intent intent) {
		// Missing extras count as 0; the larger of the two keys decides, and any positive value
		// means slot 1. Example: SUBSCRIPTION absent and subscription=1 gives max 1, so 1; two
		// negative values give 0.
		int subscription = intent.getIntExtra("SUBSCRIPTION", 0);
		int subscription2 = intent.getIntExtra("subscription", 0);
		int maxSubscription = subscription;
		if (subscription2 > maxSubscription) {
			maxSubscription = subscription2;
		}
		if (maxSubscription > 0) {
			return 1;
		}
		return 0;
	}

	public String getSmsSimCardTypeByIntent(Intent intent) {
		// Same maximum rule, but the raw value is returned as text: sub_id=0 and subscription=1
		// give "1".
		int subscription = intent.getIntExtra("sub_id", 0);
		int subscription2 = intent.getIntExtra("subscription", 0);
		int maxSubscription = subscription;
		if (subscription2 > maxSubscription) {
			maxSubscription = subscription2;
		}
		return String.valueOf(maxSubscription);
	}

	protected Object getmMSimSmsManager(int simSlotPos) {
		try {
			if (this.mMSimSmsManager == null) {
				// From SDK 14 it fetches MSimSmsManager.getDefault by reflection; older SDKs get
				// the single-SIM SmsManager. Any exception is swallowed and leaves the field null.
				if (DualSimUtils.getSDKVersion() >= 14) {
					this.mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
				} else {
					this.mMSimSmsManager = SmsManager.getDefault();
				}
			}
		} catch (Exception e) {
		}

		return this.mMSimSmsManager;
	}

	protected void init() {
		// Defaults assume a "simtype" call log column storing "1" and "2", while SMS and MMS use
		// "sub_id" with "0" and "1".
		this.mCallLogExtraField = "simtype";
		this.mMsgExtraField = "sub_id";
		this.mMmsExtraField = "sub_id";
		this.mCallNetwork1 = "1";
		this.mCallNetwork2 = "2";
		this.mMsgNetwork1 = "0";
		this.mMMsNetwork1 = "0";
		this.mMsgNetwork2 = "1";
		this.mMMsNetwork2 = "1";
		// When hasField returns other than RESULT_SUCCESS for "simtype", the call log fields
		// switch to "sub_id" with slot values "0" and "1".
		if (DetectorUtils.hasField(DualSimUtils.APPLICATION_CONTEXT, CallLog.Calls.CONTENT_URI, this.mCallLogExtraField) != DetectorUtils.RESULT_SUCCESS) {
			this.mCallLogExtraField = "sub_id";
			this.mCallNetwork1 = "0";
			this.mCallNetwork2 = "1";
		}
	}

	public boolean isServiceAvaliable(int simSlotPos) {
		ITelephony telephony = getITelephonyMSim(simSlotPos);
		if (telephony == null) {
			return false;
		}
		try {
			// Unlike the other binder calls here, the slot is passed through as an argument.
			return ((Boolean) ReflecterHelper.invokeMethod(telephony, "isRadioOn", new Object[] { Integer.valueOf(simSlotPos) })).booleanValue();
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos", Integer.valueOf(simSlotPos), e });
		}
		return false;
	}

	public boolean isSimStateIsReady(int simSlotPos) {
		Object objTelephonyManager = getMSimTelephonyManager(simSlotPos);
		// A missing telephony manager gives false without attempting reflection.
		if (objTelephonyManager != null) {
			try {
				int simState = ((Integer) ReflecterHelper.invokeMethod(objTelephonyManager, "getSimState", new Object[] { Integer.valueOf(simSlotPos) })).intValue();
				if (simState == TelephonyManager.SIM_STATE_READY) {
					return true;
				}
			} catch (Throwable e) {
				Log.w("DaulSim", new Object[] { TAG, "isSimStateIsReady:simSlot", Integer.valueOf(simSlotPos), e });
			}
		}
		return false;
	}

	public void listenPhoneStateChange(PhoneStateListener mPhoneStateListener, int events) {
		// Sets the listener's mSubscription to 0, registers it, then repeats for 1 on the same
		// manager. The counter only advances after a success, and any failure breaks the loop, so
		// slot 1 is skipped when slot 0 fails.
		int i = 0;
		while (i < 2) {
			try {
				ReflecterHelper.setProperty(mPhoneStateListener, "mSubscription", i);
				ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] { mPhoneStateListener, Integer.valueOf(events) });
				i += 1;
			} catch (Throwable e) {
				Log.w("DaulSim", new Object[] { TAG, "listenPhoneStateChange", e });
				break;
			}
		}
	}

	public int sendMultipartTextMessage(int simSlotPos, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
		return -4;
	}

	@Override
	public int getDetectorId() {
		return 24;
	}
}
