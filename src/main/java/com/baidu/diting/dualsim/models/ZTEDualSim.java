/*
 * Adapts a dual-slot phone whose second card is reached through extra TelephonyManager overloads
 * and a separate SMS binder service, not through a multi-SIM manager. Slot 0 uses the standard
 * APIs or DualSimUtils helpers. Slot 1 calls reflected overloads that take the number 2, and SMS
 * uses "isms2". Incoming calls and messages are told apart by their intent actions, not by extras.
 * getCallDbAddedFieldValue returns the "1"/"2" values that init assigns, so those values exist
 * only after init has run. Failures usually print a stack trace and fall back to null, false or
 * idle.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * 
 * [Desc] ZTE双卡
 *
 */
public class ZTEDualSim extends AbsDaulSim {

	/**
	 * The action for messages received on the second card; getSmsSimCardTypeByIntent maps it to
	 * "2".
	 */
	private final String GSM_SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED2";
	@Override
	public int getDetectorId() {
		return 45;
	}
	@Override
	public boolean directCall(Context context, String number, int simSlotPos){
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.fromParts("tel", number, null));
		// For -1, no slot extra is added. Otherwise the extra holds the mapped network value as an
		// Integer; for example, slot 0 on SDK 9 or later becomes 2.
		if (simSlotPos != -1) {
			intent.putExtra("com.android.phone.DialingModeNo",Integer
					.valueOf(getCallDbAddedFieldValue(simSlotPos)));
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public ArrayList<Integer> getAvailableSimPosList() {
		ArrayList<Integer> availableSimPosList = new ArrayList<Integer>();
		Context context = DualSimUtils.APPLICATION_CONTEXT;
		// A slot counts as available whenever getIMSI returns non-null, even if the result is an
		// empty string.
		int numSlots = getSimSlotNum();
		for (int i = 0; i < numSlots; i++) {
			String imsi = getIMSI(i, context);
			if(imsi != null){
				availableSimPosList.add(i);
			}
		}
		return availableSimPosList;
	}

	@Override
	public String getCallDbAddedFieldValue(int simSlotPos) {
		// On SDK 8 or lower, slot 0 maps to mCallNetwork1 ("1" after init) and slot 1 to
		// mCallNetwork2. On later versions the order is swapped, so slot 0 gives "2" and slot 1
		// gives "1". Any other slot gives null.
		if (DualSimUtils.getSDKVersion() <= 8) {
			if (simSlotPos == 0) {
				return mCallNetwork1;
			} else if (simSlotPos == 1) {
				return mCallNetwork2;
			} else {
				return null;
			}
		}

		if (simSlotPos == 0) {
			return mCallNetwork2;
		} else if (simSlotPos == 1) {
			return mCallNetwork1;
		} else {
			return null;
		}
	}

	@Override
	public String getGsmSmsReceivedAction() {
		return GSM_SMS_RECEIVED_ACTION;
	}
	
	@Override
	public String getIMSI(int simSlotPos, Context context) {
		String imsi = null;
		switch (simSlotPos) {
		// -1 is treated as the first card and uses the default IMSI from DualSimUtils.
		case -1:
		case 0:
			imsi = DualSimUtils.getImsi();
			break;
		case 1:
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			
			try {
				// This overload addresses the second card as 2. A failure is printed and leaves
				// null.
				imsi = (String) ReflecterHelper.invokeMethod(tm, "getSubscriberId",
						new Class[] { Integer.class }, new Object[] { Integer.valueOf(2) });
				
			} catch (Exception e) {
                e.printStackTrace();
			}
			
			break;
		}
		// Any slot other than -1, 0 or 1 matches no case and returns null.
		return imsi;
	}
	@Override
	public ITelephony getITelephonyMSim(int simSlotPos) {
		ITelephony iTelephonyMSim = null;
		Context context = DualSimUtils.APPLICATION_CONTEXT;
		switch (simSlotPos) {
		case 0:
			// Slot 0 uses the default interface from DualSimUtils. Slot 1 asks TelephonyManager
			// for an extended interface by reflection. Any other slot yields null.
			iTelephonyMSim = DualSimUtils.getITelephony();
			break;
		case 1:
			TelephonyManager tm=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
            try
            {
            	iTelephonyMSim = (ITelephony) ReflecterHelper.invokeMethod(tm,
	                    "getITelephonyExtend", new Class[] { Integer.class },
	                    new Object[] { Integer.valueOf(2) });
            }
            catch(Exception exception)
            {
            	exception.printStackTrace();
            }
		}
		return iTelephonyMSim;
	}
	@Override
	public String getMmsNetworkFeature(int simSlotPos) {
		// Slot 0 uses the CDMA feature and slot 1 the GSM feature; any other slot gets the generic
		// one.
		if (simSlotPos == 0) {
			return "enableMMS-CDMA";
		} else if (simSlotPos == 1) {
			return "enableMMS-GSM";
		}
		return "enableMMS";
	}
	@Override
	public int getPhoneState(Context context, int simSlotPos) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
		//uim卡位类小于0或为0，是第一卡位;大于0为第二卡位
		if (simSlotPos <= 0) {
			return tm.getCallState();
		} else {
			int result = TelephonyManager.CALL_STATE_IDLE;
			try {
				// The second card is addressed as 2; any failure yields CALL_STATE_IDLE.
				result = ((Integer) ReflecterHelper.invokeMethod(tm, "getCallState",
				         new Class[] { Integer.class }, new Object[] { Integer.valueOf(2) })).intValue();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}
	}
	@Override
	public Uri getSimContactUriBySimslot(int simSlotPos) {
		// Every slot uses the same contacts URI.
		return Uri.parse("content://icc/adn");
	}
	@Override
	public int getSimPosByInComingIntent(Intent intent) {
		String action = intent.getAction();
		// The intent must carry an action, because a null action throws NullPointerException here.
		// The standard phone-state action means slot 0, the second-card action means slot 1, and
		// anything else gives -1.
		if (action.equals(DualSimUtils.ACTION_NAME.PHONE_STATE.getAction())) {
			return 0;
		} else if (action.equals(DualSimUtils.ACTION_NAME.ZTE_PHONE_STATE_2.getAction())) {
			return 1;
		} else {
			return -1;
		}
	}
	@Override
	public String getSmsDbAddedTable() {
		// No extra SMS table is used; this getter and the next two return null.
		return null;
	}
	@Override
	public String getSmsDbAddedTableField() {
		return null;
	}
	@Override
	public Uri getSmsDbAddedTableUri() {
		return null;
	}
	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
		String action = intent.getAction();
		// The standard received action maps to "1", the second-card action to "2", and anything
		// else to null. A null action throws.
		if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
			return "1";
		}else if(action.equals("android.provider.Telephony.SMS_RECEIVED2")){
			return "2";
		}
		return null;
	}
	@Override
	public ISms getmMSimSmsManager(int simSlotPos) {
		ISms iSmsMsim = null;
	    String serviceName;
	    
	    // The slot picks the binder service name. Any other slot returns null before any lookup is
	    // made.
	    switch(simSlotPos)
	    {
	    case 0:
	    	serviceName = "isms";
	    	break;
	    case 1:
	    	serviceName = "isms2";
	    	break;
	    default:
	    	return null;
	    }
        try
        {
            // ServiceManager is not part of the public SDK, so it is reached by reflection. Any
            // Throwable is printed and leaves the result null.
            Class service_clazz = Class.forName("android.os.ServiceManager");
            Method getService_method = service_clazz.getMethod("getService", new Class[] {
                String.class
            });
            Object simSmsTemp = getService_method.invoke(null, new Object[] {
                serviceName
            });
            iSmsMsim = com.android.internal.telephony.ISms.Stub.asInterface((IBinder)simSmsTemp);
        }
        catch(Throwable t)
        {
        	t.printStackTrace();
        }
		return iSmsMsim;
	}
	@Override
	public void init() {
		// Calls use "mode_id" while messages use "mode"; the MMS extra is assigned last, so it
		// copies "mode".
		mCallLogExtraField = "mode_id";

		mMsgExtraField = "mode";

		mCallNetwork2 = "2";
		mCallNetwork1 = "1";

		mMsgNetwork1 = "1";
		mMsgNetwork2 = "2";

		mMmsExtraField = mMsgExtraField;
	}
	@Override
	public boolean isSimStateIsReady(int simSlotPos) {
		Context context = DualSimUtils.APPLICATION_CONTEXT;
		switch (simSlotPos) {
		case 0:
			TelephonyManager tm=(TelephonyManager)context.getSystemService(context.TELEPHONY_SERVICE);
			// Slot 0 must report SIM_STATE_READY from the default TelephonyManager.
			if (TelephonyManager.SIM_STATE_READY == tm.getSimState()) {
				return true;
			} else {
				return false;
			}
		case 1:
			// The second card counts as ready whenever its IMSI can be read; only slot 0 checks
			// for SIM_STATE_READY.
			if (getIMSI(simSlotPos, context) != null) {
				return true;
			} else {
				return false;
			}
		}

		// Any slot other than 0 or 1 is never ready.
		return false;
	}
}
