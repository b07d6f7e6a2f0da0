/*
 * Operations the app needs from a dual-SIM phone whatever its vendor: placing, answering and
 * ending calls, reading per-slot identity and state, and mapping between SIM slots and the extra
 * columns or intent extras that tag call logs, SMS and MMS. Instances come from
 * IDualDetector.detect. In the adapters shown, slots are indexes 0 and 1, and many of the getters
 * return null, false or a default instead of throwing.
 */
package com.baidu.diting.dualsim.models;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneStateListener;

import com.baidu.diting.dualsim.commons.DualSimUtils;

import java.util.ArrayList;

public abstract interface ISimInterface
{
	/**
	 * Takes no slot; the adapters shown supply protected per-slot answerRingingCall(int) and
	 * endCall(int) methods.
	 */
	public abstract boolean answerRingingCall();

	public abstract int beginMmsConnectivity(int slot);

	public abstract boolean cancelMissedCallsNotification();

	/**
	 * HuaWeiDualSimW2.directCall uses a count above 1 to decide whether to open the dialer instead
	 * of calling.
	 */
	public abstract int countAvailableSim();

	boolean directCall(Context context, String number, int simPosition);

	public abstract boolean endCall();

	public abstract int endMmsConnectivity(int slot);

	public abstract ArrayList getAvailableSimPosList();

	public abstract String getCallDbAddedField();

	/**
	 * Paired with getSimPosByCallAddedFiledValue by signature, one mapping a slot to a stored
	 * value and the other mapping a value back to a slot.
	 */
	public abstract String getCallDbAddedFieldValue(int slot);

	public abstract Uri getCarriersUri(int slot);
 
	public abstract int getDataState(int slot);

	public abstract String getFilterAPNName(String apn);

	public abstract String getGsmSmsReceivedAction();

	public abstract String getIMEI(int slot);

	public abstract String getIMSI(int slot, Context context);

	public abstract String getMmsDbAddedField();

	public abstract String getMmsDbAddedFieldValue(int slot);

	public abstract String getMmsNetworkFeature(int slot);

	public abstract int getMmsNetworkType(Object networkInfo);

	public abstract String getMmsSimCardTypeByIntent(Intent intent);

	public abstract int getMmsType(int slot);

	public abstract int getMobileType(int slot);

	public abstract String getOperator(int slot);

	/**
	 * Per-slot call state; the shown adapters return CALL_STATE_IDLE when the lookup fails.
	 */
	public abstract int getPhoneState(Context context, int slot);

	int getPhoneState(Context context, Intent intent);

	public abstract DualSimUtils.PHONE_TYPE getPhoneTypeBySmsExtraValue(
			String value);

	public abstract String getPushReceiverFromString();

	public abstract int getSimByCallLogId(long id);

	/**
	 * Shown adapters map slot 0 or below to the first SIM's ADN table and any positive slot to the
	 * second.
	 */
	public abstract Uri getSimContactUriBySimslot(int slot);

	public abstract String getSimPhoneNumber(int slot);

	public abstract int getSimPosByCallAddedFiledValue(String addedFiledValue);

	/**
	 * Shown adapters differ when the extra is missing, giving -1 or 0, so callers must check the
	 * result.
	 */
	public abstract int getSimPosByInComingIntent(Intent intent);

	public abstract int getSimPosByMmsAddedFiledValue(String addedFiledValue);

	public abstract int getSimPosBySmsAddedFiledValue(String addedFiledValue);

	public abstract int getSimSlotNum();
	 
	public abstract String getSmsDbAddedField();

	public abstract String getSmsDbAddedFieldValue(int slot);

	public abstract String getSmsDbAddedTable();

	public abstract String getSmsDbAddedTableField();

	public abstract Uri getSmsDbAddedTableUri();

	/**
	 * Returns the slot read from an SMS intent as a string, e.g. "1".
	 */
	public abstract String getSmsSimCardTypeByIntent(Intent intent);

	public abstract void initSlotRevertValues();

	public abstract boolean isCallSlotRevert();

	public abstract boolean isDualSimPhone();

	public abstract boolean isMmsNetworkAvailable(int slot);

	public abstract boolean isServiceAvaliable(int slot);
 
	public abstract boolean isSimStateIsReady(int slot);

	public abstract boolean isSmsSlotRevert();

	/**
	 * KTouchDualSim registers the same listener once for each of two subscriptions.
	 */
	public abstract void listenPhoneStateChange(
			PhoneStateListener phoneStateListener, int events);
 
	public abstract void loadCallLogsSimInfo(Context context);

	public abstract void reCorrectCallLogFiledValue();

	public abstract void reCorrectMmsFiledValue();

	public abstract void reCorrectSmsFiledValue();

	public abstract boolean requestRouteToHost(int networkType, int hostAddress);

	public abstract int sendMultipartTextMessage(int simPosition,
			String destinationAddress, String scAddress, ArrayList<String> parts,
			ArrayList<PendingIntent> sentIntents,
			ArrayList<PendingIntent> deliveryIntents);

	public abstract void setCallSlotRevert(boolean callSlotRevert);

	public abstract void setSmsSlotRevert(boolean smsSlotRevert);

}
