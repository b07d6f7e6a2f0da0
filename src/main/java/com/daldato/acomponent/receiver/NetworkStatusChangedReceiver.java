/*
 * Reacts to connectivity-change broadcasts. When the device is connected, it reads a stored
 * integer flag and asks the notification manager to show a notification only if the flag is
 * positive. When it is not connected, it tells the connection manager about the disconnect.
 */
package com.daldato.acomponent.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.daldato.acomponent.manager.NotificationManager2;
import com.daldato.acomponent.net.ConnectionManager;
import com.daldato.acomponent.util.Logger;
import com.daldato.acomponent.util.NetworkUtil;
import com.daldato.acomponent.util.PrefUtil;

public class NetworkStatusChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            Logger.debug("NetworkStatusChangedReceiver", " intent action " + intent.getAction());

            if (NetworkUtil.isConnected(context)) {
                // check flag, if flag is not positive, then not show notification

                int flag = PrefUtil.getInt(context, "show_notification_flag", -1);
                Logger.debug("NetworkStatusChangedReceiver", " show Notification flag " + flag);
                // A missing preference reads as -1, and zero or any negative value also skips the
                // notification.
                if (flag > 0) {
                    NotificationManager2.getInstance(context).showNotification(context, true, false);
                }
            } else {
                // Runs on every connectivity broadcast in which the device is not connected.
                ConnectionManager.getInstance(context).onDisconnected();
            }
        }
    }

}
