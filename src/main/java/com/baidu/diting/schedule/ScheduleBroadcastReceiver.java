/*
 * Receives scheduled alarm broadcasts and starts DXbbService with action 0 and the received intent
 * under "data". The work is thus handed to the service instead of being done in the receiver.
 */
package com.baidu.diting.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.debug.DebugLog;
import com.daldato.dxbb.DXbbService;

public class ScheduleBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.debug("recevice intent ");
        Intent serviceIntent = new Intent(context, DXbbService.class);
        serviceIntent.putExtra("action", 0);
        serviceIntent.putExtra("data", intent);
        context.startService(serviceIntent);
    }

}
