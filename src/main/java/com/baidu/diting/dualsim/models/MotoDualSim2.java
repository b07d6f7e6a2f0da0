/*
 * Gives a dual-SIM interface over the multi-SIM telephony classes. It uses a lazily fetched
 * "phone_msim" binder proxy for radio, call-ending and missed-call actions, and reflective calls
 * on the cached MSimTelephonyManager.getDefault() object for subscriber ID, SIM state, call state,
 * line number and operator. Failed lookups leave the cached field null and are retried on the next
 * call. Most failures are logged or swallowed and turned into a default value. init() switches the
 * call-log column for models whose name contains "xt685", and detect() keeps the parent's positive
 * result only if getSubscriberId(0) can be found.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class MotoDualSim2 extends AbsDaulSim {

	/**
	 * Cached binder proxy for both slots; it stays null until a lookup succeeds.
	 */
	private ITelephonyMSim mTelephonyMSim = null;

	/**
	 * Cached MSimTelephonyManager instance that every reflective call uses, whatever slot it is
	 * for; it is null while getDefault keeps failing.
	 */
	private Object mMSimTelephonyManager = null;
	private Object mMSimSmsManager = null;
	
	@Override
	protected void init() {
		
		mCallLogExtraField  = "subslotcard";
		mMsgExtraField  = "sub_id";
		mMmsExtraField = "sub_id";
		
		mMsgNetwork1 = "0";
		mMMsNetwork1 = "0";
		mCallNetwork1 = "0";
		
		mMsgNetwork2 = "1";
		mMMsNetwork2 = "1";
		mCallNetwork2 = "1";
		
		// XT685 机型的通话记录使用单独的字段
		String model = DualSimUtils.getModel();
		// A null model becomes "" so that toLowerCase and indexOf cannot throw.
		if(model == null){
			model = "";
		}
		model = model.toLowerCase();
		// Case-insensitive substring match. For example, "Moto XT685" lowercases to "moto xt685",
		// which contains "xt685", so call records use "simtype" while the SMS and MMS fields stay
		// "sub_id".
		if(model.indexOf("xt685")>-1){
			mCallLogExtraField = "simtype";
		}
	}

	@Override
	protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
		if (mTelephonyMSim == null) {
			try {
				// The slot argument does not choose a proxy. If the service lookup throws, null is
				// returned and callers that use it directly fall into their own catch blocks.
				mTelephonyMSim = ITelephonyMSim.Stub
						.asInterface(ServiceManagerCompat.getService("phone_msim"));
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
				// simSlotPos is used only in the log line. The next call retries after a failure.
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
			// Any throwable, including one from a null manager, is logged and null is returned.
			imsi = (String) ReflecterHelper.invokeMethod(mMSimTelephonyManager,
					"getSubscriberId", new Object[]{Integer.valueOf(simSlotPos)});
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "getIMSI", simSlotPos, e});
		}

		return imsi;
	}

	// 通话状态监听
	@Override
	public void listenPhoneStateChange(PhoneStateListener listener,
			int events) {
		try {
			// Registers the same listener for subscription 0 and then 1 by setting its
			// mSubscription field before each listen call. An exception on the first pass skips
			// the second.
			for (int i = 0; i < 2; i++) {
				ReflecterHelper.setProperty(listener, "mSubscription", i);
				ReflecterHelper.invokeMethod(getMSimTelephonyManager(0),
						"listen", new Object[]{listener, Integer.valueOf(events)});
			}
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "listenPhoneStateChange", e});
		}
	}

	@Override
	public int sendMultipartTextMessage(int simSlotPos, String slot,
			String centerAddress, ArrayList messageBodyList,
			ArrayList sentIntent,
			ArrayList deliveryIntent) {

		return -4;
	}

	// 判断服务可用性
	@Override
	public boolean isServiceAvaliable(int simSlotPos) {
		boolean result = false;
		ITelephonyMSim telephonyService = getITelephonyMSim(simSlotPos);
		if (telephonyService != null) {
			try {
				// False when the proxy is null or isRadioOn throws.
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
				Integer simState = (Integer) ReflecterHelper.invokeMethod(
						mMSimTelephonyManager, "getSimState",
						new Object[]{Integer.valueOf(simSlotPos)});
				// Unboxes the Integer, so a null result throws and is caught, giving false.
				return simState == TelephonyManager.SIM_STATE_READY;
			} catch (Throwable e) {
				Log.w("DaulSim", new Object[]{TAG, "isSimStateIsReady", simSlotPos, e});
			}
		}

		return false;
	}

	// 取消未接来电提示
	@Override
	public boolean cancelMissedCallsNotification() {
		boolean result = true;
		try {
			// Both subscriptions go through the slot-0 proxy. A failure on the first skips the
			// second and returns false.
			getITelephonyMSim(0).cancelMissedCallsNotification(0);
			getITelephonyMSim(0).cancelMissedCallsNotification(1);
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "cancelMissedCallsNotification", e});
			result = false;
		}
		return result;
	}

	@Override
	protected boolean endCall(int simSlotPos) {
		boolean result = false;
		try {
			// A null proxy or a remote failure is swallowed and false is returned.
			result = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
		} catch (Exception e) {
		}
		return result;
	}

	@Override
	protected void answerRingingCall(int simSlotPos) {
		try {
			getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
		} catch (Exception e) {
		}
	}

	@Override
	public int getPhoneState(Context context, int simSlotPos) {

		// Idle is the fallback when the manager lookup, the call or the unboxing fails.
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

		// Slot 0 and negatives give adn_sub1, and any positive slot gives adn_sub2.
		if (simSlotPos <= 0) {
			simContactUri = Uri.parse("content://iccmsim/adn_sub1");
		} else {
			simContactUri = Uri.parse("content://iccmsim/adn_sub2");
		}

		return simContactUri;
	}

	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
		return String.valueOf(intent.getIntExtra("subscription", 0));
	}

	@Override
	public String getSimPhoneNumber(int simSlotPos) {
		// "" survives only when the call throws. A null return value replaces it with null.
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
			// Only Exception falls back to the parent's operator lookup.
			operator = super.getOperator(simSlotPos);
		}
		return operator;
	}

	@Override
	public int getSimPosByInComingIntent(Intent intent) {
		// A positive extra means slot 1, and a missing extra defaults to 0.
		if (intent.getIntExtra("subscription", 0) > 0) {
			return 1;
		}
		return 0;
	}

	@Override
	protected Object getmMSimSmsManager(int simSlotPos) {
		if (mMSimSmsManager == null) {

			try {
				// The SMS manager is fetched once and cached. A failure is logged and retried on
				// the next call.
				mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimSmsManager", "getDefault", null,
						null);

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
		// The network type comes from getMmsType, and a null NetworkInfo means unavailable.
		NetworkInfo info = cm.getNetworkInfo(getMmsType(simSlotPos));

		return info != null && info.isAvailable();
	}

	@Override
	public String getMmsNetworkFeature(int simSlotPos) {
		return simSlotPos <= 0 ? "enableMMS" : "enableMMS2";
	}

	@Override
	public int getMmsType(int simSlotPos) {
		// Before SDK 8 the type is 0 for every slot. From SDK 8 it is 2 for slot 0 and below and
		// 13 for positive slots.
		if (DualSimUtils.getSDKVersion() < 8) {
			return 0;
		} else {
			return simSlotPos > 0 ? 13 : 2;
		}
	}

	@Override
	public int getDetectorId() {
		return 50;
	}

	@Override
	public boolean directCall(Context context, String phoneNumber,
			int simSlotPos) {

		Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel",
				phoneNumber, null));
		// The slot goes in the "subscription" extra, and NEW_TASK lets a non-Activity context
		// start the call screen.
		intent.putExtra("subscription", simSlotPos);

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			Log.w("log", new Object[]{"directCall", e});
		}

		return false;
	}

	@Override
	public ISimInterface detect(Context context, boolean force) {

		// The parent decides first. A positive result is then dropped only on
		// NoSuchMethodException from the getSubscriberId(0) probe, while other throwables are
		// logged and the result is kept.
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
		return "subscription";
	}

}
