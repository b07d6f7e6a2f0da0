/*
 * Adapts a dual-slot phone to the base class API through the platform's multi-SIM classes. Call
 * control goes through the "phone_msim" binder interface. IMSI, state, number and listener
 * registration go through a reflected MSimTelephonyManager, and SMS uses a reflected
 * MSimSmsManager. All three handles are looked up lazily, cached in fields and shared by both
 * slots, with the slot passed into each call. detect rejects this adapter only when the manager
 * lacks getSubscriberId. init makes "sub_id" the extra for calls, messages and MMS. Most failures
 * are logged and turned into a null, false, empty or idle result.
 */
package com.baidu.diting.dualsim.models;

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

/**
 * 
 * [Desc]ZTE双卡，中兴专用
 * 
 */
public class ZTEDualSimV1 extends AbsDaulSim {
	/**
	 * Cached binder interface. Because it is checked only for null, a lookup that returns or
	 * leaves null is tried again on the next call.
	 */
	private ITelephonyMSim mTelephonyMSim = null;
	private Object mMSimTelephonyManager = null;
	private Object mMSimSmsManager = null;

	@Override
	public int getDetectorId() {
		return 45;
	}

	/*
	 *  接听电话
	 */
	@Override
	protected void answerRingingCall(int simSlotPos) {
		try {
			// Only RemoteException is caught here; any other exception, such as a
			// NullPointerException when no interface was found, reaches the caller.
			getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int beginMmsConnectivity(int simSlotPos) {
		return -1;
	}

	@Override
	public boolean cancelMissedCallsNotification() {
		boolean result = true;
		try {
			getITelephonyMSim(0).cancelMissedCallsNotification(0);
			// Both calls go to the same cached interface. A Throwable on slot 0 skips slot 1 and
			// returns false.
			getITelephonyMSim(1).cancelMissedCallsNotification(1);
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG,
					"cancelMissedCallsNotification", e });
			result = false;
		}
		return result;
	}

	/*
	 *  检查接口
	 */
	@Override
	public ISimInterface detect(Context context, boolean use) {
		// Unlike the probe below, exceptions from the base detection are not caught here.
		ISimInterface simInterface = super.detect(context, use);

		if (simInterface != null) {
			/*
			 * 检测MSimTelephonyManager中是否能够正确获取IMSI
			 */
			Object objTm = getMSimTelephonyManager(0);
			try {
				// Only a missing getSubscriberId method rejects the match; any other Throwable is
				// logged and the match is kept.
				ReflecterHelper.invokeMethod(objTm,
						"getSubscriberId", new Object[] { Integer.valueOf(0) });
			} catch (NoSuchMethodException e) {
				Log.w("DaulSim",
						new Object[] { TAG, "detect:simSlotPos", Integer.valueOf(0), e });
				simInterface = null;
			} catch (Throwable e) {
				Log.w("DaulSim",
						new Object[] { TAG, "detect:simSlotPos", Integer.valueOf(0), e });
			}
		}

		return simInterface;
	}

	/*
	 *  拨打电话
	 */
	@Override
	public boolean directCall(Context context, String number, int simSlotPos) {
		boolean result = true;
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.fromParts("tel", number, null));
		// The slot index is passed unchanged as the subscription extra.
		intent.putExtra("subscription", simSlotPos);
		Log.d("DaulSim", new Object[] { TAG, "directCall:simSlotPos",
				Integer.valueOf(simSlotPos) });
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "directCall:simSlotPos",
					Integer.valueOf(simSlotPos), e });
			result = false;
		}
		return result;
	}

	/*
	 *  结束电话
	 */
	@Override
	protected boolean endCall(int simSlotPos) {
		boolean bool = false;
		try {
			// Only RemoteException is caught; other exceptions propagate to the caller.
			bool = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return bool;
	}

	/*
	 *  获取IMSI
	 */
	@Override
	public String getIMSI(int simSlotPos, Context context) {
		String imsi = null;
		Object objTm = getMSimTelephonyManager(simSlotPos);
		try {
			// Returns null on any Throwable, or when the reflected call itself yields null.
			imsi = (String) ReflecterHelper.invokeMethod(objTm, "getSubscriberId",
					new Object[] { Integer.valueOf(simSlotPos) });
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getIMSI:simSlotPos",
					Integer.valueOf(simSlotPos), e });
		}
		return imsi;
	}

	/*
	 *  获取接口 ITelephonyMSim
	 */
	@Override
	protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
		if (mTelephonyMSim == null) {
			try {
				// A null binder from asInterface is stored as null, which triggers another lookup
				// on the next call.
				mTelephonyMSim = com.android.internal.telephony.ITelephonyMSim.Stub
						.asInterface(ServiceManagerCompat
								.getService("phone_msim"));
			} catch (Throwable e) {
				Log
						.w(
								"DaulSim",
								new Object[] {
										TAG,
										"getITelephonyMSim path=",
										DualSimUtils
												.getMSimBinderDescriptor(), e });
			}
		}

		return mTelephonyMSim;
	}

	/*
	 *  获取MSim TelephonyManager的object对象
	 */
	@Override
	protected Object getMSimTelephonyManager(int simSlotPos) {
		if (mMSimTelephonyManager == null) {
			try {
				// The slot argument is ignored; one manager instance serves both slots.
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimTelephonyManager", "getDefault",
						null, null);
			} catch (Throwable e) {
				Log.w("DaulSim",
						new Object[] { TAG, "getMSimTelephonyManager", e });
			}
		}

		return mMSimTelephonyManager;
	}

	@Override
	public String getMmsNetworkFeature(int simSlotPos) {
		return "enableMMS";
	}

	/*
	 *  获取电话状态
	 */
	@Override
	public int getPhoneState(Context context, int simSlotPos) {
		Object objTm = getMSimTelephonyManager(simSlotPos);
		int callState = TelephonyManager.CALL_STATE_IDLE;
		try {
			callState = (Integer) ReflecterHelper.invokeMethod(objTm, "getCallState",
					new Object[] { Integer.valueOf(simSlotPos) });
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getPhoneState:simSlotPos",
					Integer.valueOf(simSlotPos), e });
		}
		return callState;
	}

	@Override
	public String getPushReceiverFromString() {
		return "subscription";
	}

	@Override
	public Uri getSimContactUriBySimslot(int simSlotPos) {
		// Only slot 1 gets the second table; 0, negative and higher slots all use the first.
		if (simSlotPos == 1) {
			return Uri.parse("content://iccmsim/adn_sub2");
		}
		return Uri.parse("content://iccmsim/adn");
	}

	/*
	 *  获取SIM卡手机号
	 */
	@Override
	public String getSimPhoneNumber(int simSlotPos) {
		String simCardNumber = "";
		try {
			Object objTm = getMSimTelephonyManager(simSlotPos);
			simCardNumber = (String) ReflecterHelper.invokeMethod(objTm,
					"getLine1Number", new Object[] {
							Integer.valueOf(simSlotPos)});
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[] { TAG, "getSimPhoneNumber",
					e });
		}
		return simCardNumber;
	}

	@Override
	public int getSimPosByInComingIntent(Intent intent) {
		int pos = intent.getIntExtra("subscription", 0);
		// Any positive subscription maps to 1, while zero, negative values or a missing extra map
		// to 0. For example, a subscription of 2 gives 1.
		return pos > 0 ? 1 : 0;
	}

	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
		// Returns the raw value as a string ("0" when the extra is absent), without the clamping
		// used in getSimPosByInComingIntent.
		return String.valueOf(intent.getIntExtra("subscription", 0));
	}

	/*
	 *  获取MSim SmsManager的object对象
	 */
	@Override
	protected Object getmMSimSmsManager(int simSlotPos) {
		if (mMSimSmsManager == null) {
			try {
				mMSimSmsManager = ReflecterHelper.invokeStaticMethod(
						"android.telephony.MSimSmsManager", "getDefault", null,
						null);
			} catch (Throwable e) {
				Log
						.w("DaulSim",
								new Object[] { TAG, "getmMSimSmsManager", e });
			}
		}
		return mMSimSmsManager;
	}

	/*
	 *  初始化变量
	 */
	@Override
	protected void init() {
		// Call network values are "1"/"2", while message and MMS values are "0"/"1". For example,
		// slot 0 is "1" for calls but "0" for messages.
		mCallLogExtraField = "sub_id";
		mMsgExtraField = "sub_id";
		mMmsExtraField = "sub_id";
		mCallNetwork1 = "1";
		mCallNetwork2 = ("2");

		mMsgNetwork1 = "0";
		mMMsNetwork1 = "0";

		mMsgNetwork2 = "1";
		mMMsNetwork2 = "1";
	}

	@Override
	public boolean isServiceAvaliable(int simSlotPos) {
		boolean isServiceAvailable = false;
		ITelephonyMSim service = getITelephonyMSim(simSlotPos);

		if (service != null) {
			try {
				// Radio power stands in for availability. A null service or any Throwable yields
				// false.
				isServiceAvailable = service.isRadioOn(simSlotPos);
			} catch (Throwable e) {
				Log.w("DaulSim", new Object[] { TAG, "isServiceAvaliable:simSlotPos",
						Integer.valueOf(simSlotPos), e });
			}
		}

		return isServiceAvailable;
	}

	/*
	 *  判断SIM卡状态
	 */
	@Override
	public boolean isSimStateIsReady(int simSlotPos) {
		boolean ready = false;
		try {
			Object objTm = getMSimTelephonyManager(simSlotPos);
			// No ICC-card check is made. Any failure, including a null result failing to unbox,
			// yields false.
			int simState = (Integer) ReflecterHelper.invokeMethod(objTm, "getSimState",
					new Object[] { Integer.valueOf(simSlotPos) });
			ready = simState == TelephonyManager.SIM_STATE_READY;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ready;
	}

	/*
	 *  来电监听
	 */
	@Override
	public void listenPhoneStateChange(PhoneStateListener listener, int events) {
		try {
			// Each subscription is registered in its own try block, so a failure on slot 0 does
			// not stop slot 1. Within a block, a failed field write skips that block's listen
			// call.
			ReflecterHelper.setProperty(listener, "mSubscription", 0);
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen",
					new Object[] { listener, events });
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			ReflecterHelper.setProperty(listener, "mSubscription", 1);
			// getMSimTelephonyManager ignores its argument, so both registrations use the same
			// cached manager.
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(1), "listen",
					new Object[] { listener, events });
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public int sendMultipartTextMessage(int simSlotPos, String targetNumber,
			String centerNumber, ArrayList texts, ArrayList sentIntents,
			ArrayList deliveryIntents) {
		// Returns -1 for every request without sending anything.
		return -1;
	}

}
