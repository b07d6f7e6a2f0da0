/*
 * Adapts the shared dual-SIM interface to handsets that expose two slots through the
 * "phone"/"phone2" binders and a pair of TelephonyManager instances found by reflection.
 * getMSimTelephonyManager builds and caches that pair, first through MultiSimTelephonyManager and,
 * failing that, through TelephonyManager's first/default and secondary accessors; state, IMSI,
 * IMEI and listener calls go through it. init sets 0-based message and MMS codes but 1-based call
 * codes, so directCall sends "simnum" 1 or 2 and getSimPosByInComingIntent turns phoneIndex into
 * simnum by adding one. Incoming SMS and MMS intents are mapped to a slot by action and "format"
 * extra, and the code pairs slot 0 with CDMA and slot 1 with GSM.
 */
package com.baidu.diting.dualsim.models;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.dualsim.commons.ReflecterHelper;
import com.daldato.dxbb.common.compat.ServiceManagerCompat;

import java.util.ArrayList;

public class SamsungDualSim3 extends AbsDaulSim {

    /**
     * Pair of per-slot managers filled on first use; after the first lookup the array is kept,
     * including any null entries.
     */
    private TelephonyManager[] mMSimTelephonyManager = null;

    @Override
    public int getDetectorId() {
        return 43;
    }

    @Override
    protected void answerRingingCall(int position) {
        try {
            ReflecterHelper.invokeMethod(getITelephonyMSim(position), "answerRingingCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    @Override
    public boolean directCall(Context context, String phoneNumber, int position) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phoneNumber, null));
        // The simnum extra carries the 1-based call code from init: position 0 sends 1 and any
        // other position sends 2.
        intent.putExtra("simnum", Integer.parseInt(position == 0 ? mCallNetwork1 : mCallNetwork2));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }

    @Override
    protected boolean endCall(int position) {
        try {
            return (Boolean) ReflecterHelper.invokeMethod(getITelephonyMSim(position), "endCall");
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return false;
    }

    @Override
    public ArrayList getAvailableSimPosList() {
        // Collects every slot index below getSimSlotNum whose SIM reports SIM_STATE_READY; a slot
        // that throws is logged and left out, so the list can be empty.
        int simCount = getSimSlotNum();
        ArrayList list = new ArrayList();
        for (int i = 0; i < simCount; i++) {
            try {
                if (isSimStateIsReady(i)) {
                    list.add(i);
                }
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }
        }
        return list;
    }

    @Override
    public int getDataState(int position) {
        TelephonyManager telephonyMgr = getMSimTelephonyManager(position);
        // A missing manager reports DATA_DISCONNECTED instead of failing.
        return telephonyMgr != null ? telephonyMgr.getDataState() : TelephonyManager.DATA_DISCONNECTED;
    }

    @Override
    protected ITelephony getITelephonyMSim(int position) {
        if (position == 1) {
            return ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone2"));
        }
        return ITelephony.Stub.asInterface(ServiceManagerCompat.getService("phone"));
    }

    @Override
    protected TelephonyManager getMSimTelephonyManager(int position) {
        if (mMSimTelephonyManager == null) {
            try {
                // The array is allocated before the reflective calls, so the null checks below
                // always have an array to inspect even when MultiSimTelephonyManager is absent.
                mMSimTelephonyManager = new TelephonyManager[2];
                mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                            .invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{0});
                mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
                              .invokeStaticMethod("android.telephony.MultiSimTelephonyManager", "getDefault", new Object[]{1});
            } catch (Exception e) {
                DXbbLog.logWarn(TAG, e.getMessage());
            }

            // 多sim接口不可用时，改用TelephonyManager的主卡/副卡接口
            if (mMSimTelephonyManager[0] == null || mMSimTelephonyManager[1] == null) {
                // Both entries are cleared so a half-resolved pair is not mixed with the fallback
                // accessors; slot 0 tries getFirst and then getDefault, and slot 1 only
                // getSecondary.
                mMSimTelephonyManager[0] = mMSimTelephonyManager[1] = null;
                try {
                    mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                                 .invokeStaticMethod("android.telephony.TelephonyManager", "getFirst");
                } catch (Exception e) {
                }
                // Both accessors share one try, so if getDefault throws, getSecondary is not
                // attempted and slot 1 stays null.
                try {
                    if (mMSimTelephonyManager[0] == null) {
                        mMSimTelephonyManager[0] = (TelephonyManager) ReflecterHelper
                                    .invokeStaticMethod("android.telephony.TelephonyManager", "getDefault");
                    }
                    mMSimTelephonyManager[1] = (TelephonyManager) ReflecterHelper
                                    .invokeStaticMethod("android.telephony.TelephonyManager", "getSecondary");
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());

                }
            }
        }

        if (mMSimTelephonyManager != null && mMSimTelephonyManager.length > position) {
            return mMSimTelephonyManager[position];
        }

        return null;
    }

    @Override
    protected void init() {
        mMsgNetwork1 = "0";
        mMMsNetwork1 = "0";

        mMsgNetwork2 = "1";
        mMMsNetwork2 = "1";

        // Call codes are 1-based ("1" for slot 0, "2" for slot 1), unlike the 0-based message and
        // MMS codes.
        mCallNetwork1 = "1";
        mCallNetwork2 = "2";

        mMsgExtraField = "sub_id";
        mMmsExtraField = "sub_id";
        mCallLogExtraField = "sub_id";
    }

    @Override
    public String getPushReceiverFromString() {
        return "from";
    }

    @Override
    public String getSmsSimCardTypeByIntent(Intent intent) {
        // The format extra is first read as an int and a value of 1 is returned directly as "1"; a
        // string format such as "3gpp" yields the default -1 here and is examined below by action.
        int simSlot = intent.getIntExtra("format", -1);
        if (simSlot == 1) {
            return String.valueOf(simSlot);
        } else if (intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED")) {
            String format = intent.getStringExtra("format");
            // Example: SMS_RECEIVED with format "3gpp" gives "1", "3gpp2" gives "0", and no format
            // gives "0"; the MMS codes returned here hold the same values as the message codes.
            if ("3gpp".equals(format)) {
                return mMMsNetwork2;
            } else if ("3gpp2".equals(format)) {
                return mMMsNetwork1;
            }
            return mMsgNetwork1;
        } else if (intent.getAction().equals("android.provider.Telephony.GSM_SMS_RECEIVED")) {
            // GSM_SMS_RECEIVED maps to the second slot's code "1"; any other action maps to "0".
            return mMsgNetwork2;
        }
        return mMsgNetwork1;
    }

    @Override
    public String getMmsSimCardTypeByIntent(Intent intent) {
        // A simSlot extra of 1 wins; otherwise WAP_PUSH_RECEIVED is split by format as for SMS,
        // WAP_PUSH_GSM_RECEIVED gives "1", and everything else, including an unknown format, gives
        // "0".
        int simSlot = intent.getIntExtra("simSlot", -1);
        if (simSlot == 1) {
            return String.valueOf(simSlot);
        } else {
            if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_RECEIVED")) {
                String format = intent.getStringExtra("format");
                if ("3gpp".equals(format)) {
                    return mMMsNetwork2;
                } else if ("3gpp2".equals(format)) {
                    return mMMsNetwork1;
                }
            } else if (intent.getAction().equals("android.provider.Telephony.WAP_PUSH_GSM_RECEIVED")) {
                return mMMsNetwork2;
            }
            return mMMsNetwork1;
        }
    }

    @Override
    public boolean isServiceAvaliable(int simCardPosition) {
        ITelephony iTelephony;
        try {
            // A null binder, a lookup failure and a failed or missing isRadioOn call all yield
            // false.
            iTelephony = getITelephonyMSim(simCardPosition);
            if (iTelephony == null) {
                return false;
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            return false;
        }
        try {
            return (Boolean) ReflecterHelper.invokeMethod(iTelephony, "isRadioOn");
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public boolean isSimStateIsReady(int simCardPosition) {
        try {
            TelephonyManager telephonyManager = getMSimTelephonyManager(simCardPosition);
            // A null manager reports not ready rather than throwing.
            if (telephonyManager != null) {
                return telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY;
            } else {
                return false;
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
            return false;
        }
    }

    @Override
    public int getPhoneState(Context context, int position) {
        try {
            // A null manager throws inside the try, so an unresolved slot reports CALL_STATE_IDLE.
            return getMSimTelephonyManager(position).getCallState();
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
        return TelephonyManager.CALL_STATE_IDLE;
    }

    @Override
    public void listenPhoneStateChange(PhoneStateListener phoneLis, int events) {
        try {
            // Both registrations share one try: if slot 0's manager is null, slot 1 is never
            // registered; if only slot 1's is null, slot 0 still listens.
            getMSimTelephonyManager(0).listen(phoneLis, events);
            getMSimTelephonyManager(1).listen(phoneLis, events);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    @Override
    public int sendMultipartTextMessage(int position, String destinationAddress, String scAddress, ArrayList parts, ArrayList sentIntents, ArrayList deliveryIntents) {
        return -4;
    }

    @Override
    public int getMmsType(int simCardPosition) {
        // Below SDK 8 the inherited type is used; from SDK 8 on, slot 0 returns 16 and any higher
        // position 15.
        if (DualSimUtils.getSDKVersion() < 8) {
            return super.getMmsType(simCardPosition);
        }
        return (simCardPosition > 0 ? 15 : 16);
    }

    @Override
    public String getGsmSmsReceivedAction() {
        return "android.provider.Telephony.GSM_SMS_RECEIVED";
    }

    @Override
    public String getMmsNetworkFeature(int position) {
        // Position 0 requests the CDMA MMS feature and every other position the GSM one, matching
        // the split in getCarriersUri.
        return position == 0 ? "enableCDMAMMS" : "enableGSMMMS";
    }
    
    @Override
    public String getIMSI(int position, Context context)
    {
        String imsi = null;
        try
        {
    		TelephonyManager telephonyManager = getMSimTelephonyManager(position);
    		// A missing manager throws inside the try, so the IMSI comes back null.
    		imsi =  telephonyManager.getSubscriberId();
    	}
        catch (Exception e)
        {
            DXbbLog.logWarn(TAG, "getIMSI" + e.getMessage());
        }
        return imsi;
    }

    @Override
    public String getIMEI(int position)
    {
        String imei = null;
    	try
    	{
    		TelephonyManager telephonyManager = getMSimTelephonyManager(position);
    		// As in getIMSI, a missing manager leaves the result null.
    		imei =  telephonyManager.getDeviceId();
    	}
    	catch (Exception e)
    	{
    		DXbbLog.logWarn(TAG, "getIMEI:" + e.getMessage());
    	}
    	return imei;
    }

    @Override
    public int getSimPosByInComingIntent(Intent intent) {
        // Example: simnum absent, subscription 0 and phoneIndex 0 give simnum 1, the slot 0 call
        // code; any subscription above 0 returns 1 directly without consulting the call codes.
        int simNum = intent.getIntExtra("simnum", -1);

        if (simNum < 0) {
            if (intent.getIntExtra("subscription", 0) > 0) {
                return 1;
            }
            else {
                int phoneIndex = intent.getIntExtra("phoneIndex", -1);
                if(phoneIndex >=0) {
                    simNum = phoneIndex + 1;
                }
            }
        }
        // -1 is returned when none of simnum, subscription or phoneIndex yields a slot.
        if(simNum >= 0) {
            return getSimPosByCallAddedFiledValue(String.valueOf(simNum));
        } else {
            return -1;
        }

    }

    @Override
    public Uri getCarriersUri(int position) {
        // Slot 0 uses the default carriers provider and any other position the GSM carriers table.
        if (position == 0) { return Uri.parse("content://telephony/carriers"); }
        return Uri.parse("content://telephony_gsm/gsm_carriers");
    }

    @Override
    public String getSimPhoneNumber(int position) {
        TelephonyManager telephonyMgr = getMSimTelephonyManager(position);
        // A missing manager gives null instead of an exception.
        return telephonyMgr != null ? telephonyMgr.getLine1Number() : null;
    }

    @Override
    public Uri getSimContactUriBySimslot(int position)
    {
        // Slot 0 reads the primary SIM phonebook and any higher position the second one.
        return position > 0?Uri.parse("content://icc2/adn"):Uri.parse("content://icc/adn");

    }
}
