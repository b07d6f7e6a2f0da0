/*
 * Adapts a two-slot phone to the dual-SIM interface by resolving per-slot system services. Any
 * positive slot maps to the second service ("isms2", "phone2", get2ndTm) and zero or a negative
 * slot maps to the default one. Most public methods swallow failures and return a neutral value
 * such as null, false, -1 or CALL_STATE_IDLE. init stores the inherited extra keys and the "0"/"1"
 * slot values, and getSimPosByInComingIntent compares against those values. getITelephonyMSim does
 * not catch lookup errors itself, so isServiceAvaliable guards that call and also rejects a null
 * binder before any reflection.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.diting.dualsim.commons.Log;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class AsusDualSimCloudV2 extends AbsDaulSim {

    @Override
    public int getDetectorId() {
        return 2;
    }

    @Override
    public int beginMmsConnectivity(int simSlotPos) {
        // Always reports -1 without contacting any service.
        return -1;
    }

    @Override
    protected ISms getmMSimSmsManager(int simSlotPos) {
        ISms sms = null;
        try {
            if (simSlotPos > 0) {
                // Any positive slot, for example 1 or 3, selects "isms2"; 0 or a negative value
                // selects "isms".
                sms = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms2"));
            } else {
                sms = ISms.Stub.asInterface(ServiceManagerCompat.getService("isms"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sms;
    }

    @Override
    public int sendMultipartTextMessage(int simSlotPos,
            String destinationAddress, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents) {
        return -1;
    }

    @Override
    public String getIMSI(int simSlotPos, Context context) {
    	
    	try {
    		// A null manager throws here, and the catch turns that into a null IMSI.
    		return getMSimTelephonyManager(simSlotPos).getSubscriberId();
    	} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "getIMSI:simSlotPos", simSlotPos, e});
		}
    	
    	return null;
    }

    /**
     * The slot argument is unused, so both slots share the manager returned by getDefault; the
     * slot is handed to getIccProviderUri instead.
     */
    private Object getAsusMSimTelephonyManager(int simSlotPos) {
    	TelephonyManager tManager = null;
    	try {
			tManager = (TelephonyManager) ReflecterHelper.invokeStaticMethod("com.asus.telephony.AsusTelephonyManager", "getDefault");
		} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "getAsusMSimTelephonyManager", e});
		}
        return tManager;
    }

    @Override
    public int getPhoneState(Context context, int simSlotPos) {
    	try {
    		// Any failure, including a missing manager, is reported as CALL_STATE_IDLE.
    		return getMSimTelephonyManager(simSlotPos).getCallState();
    	} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "getPhoneState:simSlotPos", simSlotPos, e});
		}
    	
    	return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    protected ITelephony getITelephonyMSim(int simSlotPos) {
        String serviceName;
        try {
            // Slot 0 builds "phone" and slot 1 builds "phone2".
            serviceName = "phone" + (simSlotPos > 0 ? "2" : "");
        } catch (Throwable e) {
            Log.w("DaulSim", new Object[]{TAG, "getITelephonyMSim", e});
            return null;
        }
        // The service lookup sits outside the try, so any exception from getService reaches the
        // caller unhandled.
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService(serviceName));
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener listener,
            int events) {
    	
    	try {
    		// Both slots share one listener; an exception on slot 0 leaves slot 1 unregistered.
    		getMSimTelephonyManager(0).listen(listener, events);
        	getMSimTelephonyManager(1).listen(listener, events);
    	} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "listenPhoneStateChange", e});
		}
    	
    }

    @Override
    public boolean isServiceAvaliable(int simSlotPos) {
    	final ITelephony iTelephonyMSim;
    	try {
    		iTelephonyMSim = getITelephonyMSim(simSlotPos);
			// Checking for null before reflecting means a missing service returns false directly,
			// without going through the reflective call.
			if (iTelephonyMSim==null) {
				return false;
			}
    	} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "isServiceAvaliable:simSlotPos", simSlotPos, e});
			return false;
		}
    	try {
    		// A null result from isRadioOn fails on unboxing and is caught below, giving false.
    		return (Boolean) ReflecterHelper.invokeMethod(iTelephonyMSim, "isRadioOn");
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	return false;
    }

    @Override
    public String getSimPhoneNumber(int simSlotPos) {
        TelephonyManager tManager = getMSimTelephonyManager(simSlotPos);
        // null is returned when the slot's manager could not be resolved.
        return tManager != null ? tManager.getLine1Number() : null;
    }

    @Override
    public Uri getSimContactUriBySimslot(int simSlotPos) {
       
    	try {
    		String uriString = (String)ReflecterHelper.invokeMethod(getAsusMSimTelephonyManager(simSlotPos), "getIccProviderUri", new Object[]{simSlotPos});
    		return Uri.parse(uriString);
    	} catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "getSimContactUriBySimslot", simSlotPos, e});
		}
    	
        String contentUri = "content://icc/adn";
    	if (simSlotPos > 0) {
            contentUri = "content://icc2/adn_sub2";
        }
        return Uri.parse(contentUri);
    }

    @Override
    protected TelephonyManager getMSimTelephonyManager(int simSlotPos) {
        TelephonyManager tManager = null;
        try {
            if (simSlotPos > 0) {
            	// get2ndTm is resolved reflectively because it is not part of the public
            	// TelephonyManager API; failure prints the exception and yields null.
            	tManager = (TelephonyManager) ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "get2ndTm");
            } else {
            	tManager = (TelephonyManager) ReflecterHelper.invokeStaticMethod("android.telephony.TelephonyManager", "getDefault");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tManager;
    }

    @Override
    protected void init() {
        // Call logs are tagged through "sim_index" and messages through "sub_id", with "0" for the
        // first slot and "1" for the second on every channel.
        mCallLogExtraField = "sim_index";
        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";

        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";
        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";

        mCallNetwork1 = "0";
        mCallNetwork2 = "1";
    }

    /*
     * 多卡拨号
     */
    @Override
    public boolean directCall(Context context, String number, int simSlotPos) {
        String extra = "extra_asus_dial_use_dualsim";
        Intent intent = new Intent("android.intent.action.CALL", Uri.fromParts("tel",number, null));
        boolean result = false;
        try {
            // The slot is sent under both "subscription" and the Asus extra key, so either key can
            // carry the chosen SIM to the dialer.
            intent.putExtra("subscription", simSlotPos);
            intent.putExtra(extra, simSlotPos);
            intent.putExtra("Bluetooth", "true");
            Log.d("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos});
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the dialer; without it
            // startActivity throws and the method returns false.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            // True means only that startActivity returned without throwing.
            result = true;
        } catch (Throwable e) {
			Log.w("DaulSim", new Object[]{TAG, "directCall:simSlotPos", simSlotPos, e});
		}
        
        return result;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        int simPos = 0;

        // 对于一卡机，intent是没有extra参数的
        String data = String.valueOf(intent.getIntExtra("slot", 0));

        // For example, a slot extra of 1 becomes "1", which matches mCallNetwork2 only, so the
        // result is 1; a missing extra gives "0" and any other number such as 4 also stays 0.
        if (!mCallNetwork1.equals(data) && mCallNetwork2.equals(data)) {
            simPos = 1;
        }

        return simPos;
    }

    @Override
    public String getPushReceiverFromString() {
        return "subscription";
    }

	@Override
	public String getSmsSimCardTypeByIntent(Intent intent) {
        // A message intent without "subscription" is treated as coming from slot "0".
        return Integer.toString(intent.getIntExtra("subscription", 0));
	}


	@Override
	protected boolean endCall(int simSlotPos) throws Exception {
		try {
    		// Only RemoteException is handled; lookup failures from getITelephonyMSim and other
    		// reflective errors propagate to the caller.
    		return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "endCall");
    	} catch (RemoteException e) {
			e.printStackTrace();
		}
    	return false;
	}


	@Override
	protected void answerRingingCall(int simSlotPos) throws Exception {
		try {
            // The binder is looked up on each call; a failed lookup is not caught here because it
            // is not a RemoteException.
            ReflecterHelper.invokeMethod(getITelephonyMSim(simSlotPos), "answerRingingCall");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
	}

	@Override
	public boolean isSimStateIsReady(int simSlotPos) {
		boolean simStateReady = false;
        try {
        	// getSimState is invoked reflectively with the slot as an int argument on that slot's
        	// manager; a null manager or a null result throws inside the try and yields false.
        	int simState = (int)ReflecterHelper.invokeMethod(getMSimTelephonyManager(simSlotPos), "getSimState", new Object[]{simSlotPos});
            if (simState == TelephonyManager.SIM_STATE_READY) {
            	simStateReady = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return simStateReady;
	}
}
