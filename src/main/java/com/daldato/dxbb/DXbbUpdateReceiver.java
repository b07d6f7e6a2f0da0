/*
 * Handles broadcasts that request data refreshes, unless the migration check reports installed.
 * For a matching action it records the current time as that kind's last check time, then asks the
 * location or label update manager to start an update. Other actions are logged and otherwise
 * ignored.
 */
package com.daldato.dxbb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.MigrationManager;
import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;

public class DXbbUpdateReceiver extends BroadcastReceiver {

    private static final String TAG = "DXbbUpdateReceiver";

    public static final String ACTION_UPDATE_LOCATION = "com.daldato.dxbb.UPDATE_LOCATION";
    public static final String ACTION_UPDATE_PHONE_LABEL = "com.daldato.dxbb.UPDATE_PHONE_LABEL";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(!MigrationManager.isInstalled()){
            String action = intent.getAction();
            DXbbLog.logError(TAG,"onReceive"+action);
            // One timestamp is read before branching, so the stored check time is the moment the
            // broadcast was handled.
            long now = System.currentTimeMillis();
            if (ACTION_UPDATE_LOCATION.equals(action)) {
                Preferences.setLocationUpdateLastCheckTime(now);
                LocationUpdateManager.getInstance(context).startUpdate();
            } else if (ACTION_UPDATE_PHONE_LABEL.equals(action)) {
                Preferences.setLabelUpdateLastCheckTime(now);
                LabelUpdateManager.getInstance(context).startUpdate();
            }
        }

    }

}
