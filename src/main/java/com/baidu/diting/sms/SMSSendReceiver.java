/*
 * Waits for the sent-status broadcast of one SMS, matched by the id that BaiduSmsManager puts in
 * the intent, passes the result code to a listener, then unregisters itself.
 */
package com.baidu.diting.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

public class SMSSendReceiver extends BroadcastReceiver {

	private boolean registered = false;
	private String id = "";
	private BaiduSmsManager.SendSMSListener listener;

	public SMSSendReceiver(String id, BaiduSmsManager.SendSMSListener listener) {
		// An empty id is rejected because onReceive matches broadcasts by equality with it.
		if (TextUtils.isEmpty(id)) {
			throw new RuntimeException("id is not null");
		}
		this.id = id;
		this.listener = listener;
	}

	public boolean isRegistered() {
		return registered;
	}

	public void unregister(Context context) {
		if (context != null && registered) {
			context.getApplicationContext().unregisterReceiver(this);
			registered = false;
		}
	}

	public void register(Context context, String action) {
		if (context != null && !registered) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(action);
			context.getApplicationContext().registerReceiver(this, intentFilter);
			registered = true;
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String key = intent.getStringExtra(BaiduSmsManager.KEY_UNIQUE_ID);
		// Broadcasts carrying other ids belong to other sends and are ignored; getResultCode holds
		// the send status that the SMS system set.
		if (id.equals(key)) {
			if (listener != null) {
				listener.onSendResult(getResultCode());
			}
			unregister(context);
		}
	}

}
