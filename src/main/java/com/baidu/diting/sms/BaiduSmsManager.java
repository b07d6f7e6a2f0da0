/*
 * Sends a text message and reports the result of its last part to a listener through a one-shot
 * broadcast. sendSms tags the broadcast intent with a millisecond timestamp as its id, registers
 * an SMSSendReceiver that waits for that id, then hands the text to the platform SMS manager,
 * split into parts when it is too long for one message.
 */
package com.baidu.diting.sms;

import android.app.PendingIntent;
import android.content.Intent;
import android.telephony.SmsManager;

import java.util.ArrayList;

import com.daldato.dxbb.DuphoneApplication;

public class BaiduSmsManager {
	public static final String SEND_ACTION = "DITING_SMS_SEND_ACTIOIN";
	public static final String KEY_UNIQUE_ID = "key_unique_id";

	public static final void sendSms(String destinationAddress, String message, SendSMSListener sendListener) {
		Intent intent = new Intent(SEND_ACTION);
		// The timestamp is both the id extra that SMSSendReceiver matches and, cast to int, the
		// PendingIntent request code.
		long uniqueId = System.currentTimeMillis();
		intent.putExtra(KEY_UNIQUE_ID, "" + uniqueId);
		PendingIntent sendPIIntent = PendingIntent.getBroadcast(DuphoneApplication.getInstance(), (int) uniqueId, intent,
				PendingIntent.FLAG_ONE_SHOT);

		SmsManager smsManager = SmsManager.getDefault();
		SMSSendReceiver smsSendReceiver = new SMSSendReceiver("" + uniqueId, sendListener);
		smsSendReceiver.register(DuphoneApplication.getInstance(), SEND_ACTION);

		ArrayList<String> parts = smsManager.divideMessage(message);
		if (parts.size() > 1) {
			ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();
			// Only the last part carries the sent intent and earlier slots stay null, so the
			// listener is called once: three parts give [null, null, sendPIIntent].
			for (int i = 0; i < parts.size() - 1; i++) {
				sentIntents.add(null);
			}
			sentIntents.add(sendPIIntent);
			smsManager.sendMultipartTextMessage(destinationAddress, null, parts, sentIntents, null);
		} else {
			smsManager.sendTextMessage(destinationAddress, null, message, sendPIIntent, null);
		}
	}

	public interface SendSMSListener {
		public void onSendResult(int resultCode);
	}
}
