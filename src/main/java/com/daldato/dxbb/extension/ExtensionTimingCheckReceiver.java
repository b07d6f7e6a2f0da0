/*
 * Reacts to a scheduled broadcast by logging it and starting ExtensionTimingCheckService, which
 * runs the remote plugin check on its worker thread.
 */
package com.daldato.dxbb.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.dxbb.common.log.Logger;

public class ExtensionTimingCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.log("ExtensionTimingCheckReceiver",
				"Timing of check remote plugins is received");
		context.startService(new Intent(context,
				ExtensionTimingCheckService.class));
	}
}
