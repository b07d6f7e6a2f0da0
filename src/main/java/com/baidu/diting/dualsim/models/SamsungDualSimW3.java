/*
 * Adapts a dual-slot phone to the base class's slot-indexed API by calling the platform's
 * multi-SIM telephony classes through reflection and the "phone_msim" binder service. The
 * reflected MSimTelephonyManager and MSimSmsManager instances are looked up on first use, cached
 * in fields and then shared by every slot, so the slot is passed as an argument to each reflected
 * method instead. detect adds a getSubscriberId probe to the base check. init sets the call-log,
 * message and MMS extra names and the "0"/"1" network values. Most methods swallow failures and
 * return a default such as an empty string, false, -1, idle or null.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.msim.ITelephonyMSim;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

/**
 * 
 * [Desc] 三星galaxy w3
 *
 */
public class SamsungDualSimW3 extends AbsDaulSim {
	
	/**
	 * Cached after the first successful getDefault lookup; while it is null, every accessor call
	 * tries the lookup again.
	 */
	private Object mMSimTelephonyManager = null;
	/**
	 * Filled lazily by getmMSimSmsManager; a failed lookup leaves it null and is silently retried
	 * on the next call.
	 */
	private Object mMSimSmsManager = null;

	@Override
	public int getDetectorId() {
		return 45;
	}
	
	@Override
	protected void answerRingingCall(int simSlotPos) {
		try {
			// One binder service handles both slots, which are told apart by the argument. If the
			// service is null, the call throws NullPointerException, which the catch logs.
			getITelephonyMSim(simSlotPos).answerRingingCall(simSlotPos);
		} catch (Exception e) {
			DXbbLog.logWarn(TAG, e.getMessage());
		} 
	}

	@Override
	public int beginMmsConnectivity(int simSlotPos) {
		// MMS connectivity is never started by this adapter; -1 is returned for every slot.
		return -1;
	}

	@Override
	public boolean cancelMissedCallsNotification() {
		boolean success = true;
		try {
			// Both slots are cleared through the same slot-0 service. If clearing slot 0 throws,
			// slot 1 is skipped and the method returns false.
			getITelephonyMSim(0).cancelMissedCallsNotification(0);
			getITelephonyMSim(0).cancelMissedCallsNotification(1);
		} catch (Exception e) {
			DXbbLog.logWarn(TAG, e.getMessage());
			success = false;
		}
		return success;
	}

	@Override
	public ISimInterface detect(Context context, boolean use) {
		ISimInterface simInterface = null;
		try {
			 // Any exception from the base detection counts as no match, the same as a null
			 // result.
			 simInterface =super.detect(context, use);
		} catch (Exception e) {
			DXbbLog.logWarn(TAG, e.getMessage());
			simInterface = null;
		}
		
		if (simInterface != null) {
			/*
			 * 检测MSimTelephonyManager中是否能够正确获取IMSI
			 */
			Object objTm = getMSimTelephonyManager(0);
			try {
				// Probe the reflected manager: a missing getSubscriberId method keeps the match,
				// while any other Throwable from the call rejects this adapter.
				ReflecterHelper.invokeMethod(objTm, "getSubscriberId", new Object[] {0});
			} catch (NoSuchMethodException e) {
			} catch (Throwable e) {
				simInterface = null;
			}
		}
		
		return simInterface;
	}

	@Override
	public boolean directCall(Context context, String number, int simSlotPos) {
		Intent intent = new Intent(Intent.ACTION_CALL, Uri
				.fromParts("tel", number, null));
		
        String model = DualSimUtils.getModel();
        // When the model name contains this substring, the slot extra is added only if at least
        // two SIMs are available. Every other model always gets the extra.
        if (model.toLowerCase().indexOf("i8552") > -1) {
            if (countAvailableSim() >= 2) {
                intent.putExtra("simId", simSlotPos);
            }
        } else {
            intent.putExtra("simId", simSlotPos);
        }
		// Required because the context passed in need not be an activity. If startActivity throws,
		// the method returns false.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	@Override
	protected boolean endCall(int simSlotPos) {
		boolean success = false;
		try {
			// Any failure, including a null service, leaves the result false.
			success = getITelephonyMSim(simSlotPos).endCall(simSlotPos);
		} catch (Exception e) {
		}
		return success;
	}

	@Override
	public String getIMSI(int simSlotPos, Context context) {
		String strImsi = "";
		try {
			Object objTm = getMSimTelephonyManager(simSlotPos);
			// The subscriber ID is read only when the slot reports a card. A null result fails to
			// unbox and throws, and the catch then keeps the empty string.
			boolean hasIccCard = (Boolean) ReflecterHelper.invokeMethod(objTm, "hasIccCard",	new Object[] { simSlotPos });
			if(hasIccCard){
				strImsi = (String) ReflecterHelper.invokeMethod(objTm, "getSubscriberId", new Object[] { simSlotPos });
			}
		} catch (Exception e) {
		}
		return strImsi;
	}

	@Override
	protected ITelephonyMSim getITelephonyMSim(int simSlotPos) {
		ITelephonyMSim iTelephonyMSim = null;
		try {
			// Not cached, so each call looks the service up again. The slot argument is ignored
			// because one service covers both slots.
			iTelephonyMSim = ITelephonyMSim.Stub.asInterface(ServiceManagerCompat.getService("phone_msim"));
		} catch (Exception e) {
		}
		return iTelephonyMSim;
	}

	@Override
	protected Object getMSimTelephonyManager(int simSlotPos) {
		if (mMSimTelephonyManager == null) {
			try {
				// The same instance serves every slot, so the simSlotPos argument has no effect on
				// which object is returned.
				mMSimTelephonyManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimTelephonyManager", "getDefault", null, null);
			} catch (Exception e) {
				DXbbLog.logWarn(TAG, e.getMessage());
			}
		}
		return mMSimTelephonyManager;
	}

	@Override
	public String getMmsNetworkFeature(int simSlotPos) {
		return "enableMMS";
	}

	@Override
	public int getPhoneState(Context context, int simSlotPos) {
		int state = TelephonyManager.CALL_STATE_IDLE;
		Object objTm = getMSimTelephonyManager(simSlotPos);
		try {
			// The slot goes to the reflected getCallState. Any failure, including a null manager,
			// keeps CALL_STATE_IDLE.
			state = (Integer) ReflecterHelper.invokeMethod(objTm, "getCallState",	new Object[] { simSlotPos });
		} catch (Exception e) {
		}
		return state;
	}
	
	@Override
	public String getOperator(int simSlotPos) {
	    String operatior = null;
	    Object objTm = getMSimTelephonyManager(simSlotPos);
	    
        try {
            // Falls back to the base implementation only when the reflected call throws; a null
            // result is returned unchanged.
            operatior = (String) ReflecterHelper.invokeMethod(objTm, "getSimOperator",  new Object[] { simSlotPos });
        } catch (Exception e) {
            operatior = super.getOperator(simSlotPos);
        }
        return operatior;
	}

	@Override
	public String getPushReceiverFromString() {
		return "subscription";
	}

	@Override
	public Uri getSimContactUriBySimslot(int simSlotPos) {
		// Slot 0 and any negative slot read the first table; every positive slot reads the second.
		if(simSlotPos <= 0)
			return Uri.parse("content://iccmsim/adn");
		else 
			return Uri.parse("content://iccmsim/adn_sub2");
		 
	}

	@Override
	public String getSimPhoneNumber(int simSlotPos) {
		String simCardNumber = "";
		try {
			Object objTm = getMSimTelephonyManager(simSlotPos);
			simCardNumber = (String) ReflecterHelper.invokeMethod(objTm, "getLine1Number", new Object[] { simSlotPos });
		} catch (Exception e) {
		}
		return simCardNumber;
	}

	@Override
	public int getSimPosByInComingIntent(Intent intent) {
		// Returns -1 when the intent carries no subscription extra.
		return intent.getIntExtra("subscription", -1);
	}

	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
		// A missing extra reads as "0", the first slot.
		return String.valueOf(intent.getIntExtra("subscription", 0));
	}

	@Override
	protected Object getmMSimSmsManager(int simSlotPos) {
		if (mMSimSmsManager == null) {
			try {
				mMSimSmsManager = ReflecterHelper.invokeStaticMethod("android.telephony.MSimSmsManager", "getDefault", null, null);
			} catch (Exception e) {
			}
		}
		return mMSimSmsManager;
	}

	@Override
	protected void init() {
		// All three record types share the "sim_id" extra, and slots are numbered "0" and "1", the
		// same indices passed to the reflected calls.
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

	@Override
	public boolean isServiceAvaliable(int simSlotPos) {
		boolean isServiceAvailable = false;
		ITelephonyMSim service = getITelephonyMSim(simSlotPos);
		
		if(service != null){
			try {
				// Radio power stands in for availability; a null service or any exception yields
				// false.
				isServiceAvailable = service.isRadioOn(simSlotPos);
			} catch (Exception e) {
			}
		}
		
		return isServiceAvailable;
	}

	@Override
	public boolean isSimStateIsReady(int simSlotPos) {
		try {
			Object objTm = getMSimTelephonyManager(simSlotPos);
			if (objTm != null) {
				boolean hasIccCard = (Boolean) ReflecterHelper.invokeMethod(objTm, "hasIccCard",	new Object[] { simSlotPos });
				if (hasIccCard) {
					int simState = (Integer) ReflecterHelper.invokeMethod(objTm, "getSimState",	new Object[] { simSlotPos });
					// The state is read only after hasIccCard is true.
					if (simState == TelephonyManager.SIM_STATE_READY)
						return true;
				}
			}
		} catch (Exception e) {
			DXbbLog.logWarn(TAG, e.getMessage());
		}

		// Reached when there is no card, when the state is not ready, or when any step throws.
		return false;
	}

	@Override
	public void listenPhoneStateChange(PhoneStateListener listener, int events) {
		
		try {
			// The same listener is registered twice, with a different subscription value written
			// into its field before each listen call. Each step has its own try, so one failure
			// does not stop the others.
			ReflecterHelper.setProperty(listener, "mSubscription", 0);
		} catch (Exception e) {
		}
		
		try {
			// Slot 0 is passed both times, but the manager is cached per instance, so both
			// registrations go to the same object.
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] { listener, events});
		} catch (Exception e) {
		}
		
		try {
			ReflecterHelper.setProperty(listener, "mSubscription", 1);
		} catch (Exception e) {
		}
		
		try {
			ReflecterHelper.invokeMethod(getMSimTelephonyManager(0), "listen", new Object[] { listener, events});
		} catch (Exception e) {
		}
		
	}

	@Override
	public int sendMultipartTextMessage(int simSlotPos,
			String targetNumber, String centerNumber, ArrayList texts,
			ArrayList sentIntents, ArrayList deliveryIntents) {
		// Returns -4 for every request; nothing is sent.
		return -4;
	}

}
