/*
 * Starts services or background updates from system broadcasts. Boot completion and user unlock
 * start DXbbService and DXWatchingService. An outgoing call, or a phone state change to ringing,
 * starts DXbbService. A connectivity change with a network available runs several update checks
 * and schedules the stats report. A second, separate check runs after that chain, so a
 * connectivity change on Wi-Fi also requests a yellow page update and starts the phone log upload
 * service.
 */
package com.daldato.dxbb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.services.DXWatchingService;
import com.baidu.diting.services.UploadPhoneLogService;
import com.baidu.diting.stats.DTStatsManager;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;
import com.daldato.dxbb.stranger.AsyncMarkedNumberManager;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;

public class BootMonitor extends BroadcastReceiver {
    private static final String TAG = BootMonitor.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        DXbbLog.logInfo(TAG, "BootMonitor receive action : " + action);
        if (Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)) {
            Intent i = new Intent(context, DXbbService.class);
            context.startService(i);
            context.startService(new Intent(context, DXWatchingService.class));
        } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            // Nothing is started on a connectivity change that leaves no usable network.
            if (NetUtils.isNetworkAvailable(context)) {
                LocationUpdateManager.getInstance(context).checkUpdate();
                MarkStrangeNumberManager.startQueueService(context);
                LabelUpdateManager.getInstance(context).checkUpdate();
                AsyncMarkedNumberManager.markReportedNumbersRingOnce(context);
                DTStatsManager.scheduleReport(context);
            }
        } else if (Intent.ACTION_NEW_OUTGOING_CALL.equals(action)) {
            Intent i = new Intent(context, DXbbService.class);
            context.startService(i);
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            // Only the ringing state starts the service; idle and off-hook changes are ignored.
            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                Intent i = new Intent(context, DXbbService.class);
                context.startService(i);
            }
        }
        // This check is independent of the chain above, so a connectivity action on Wi-Fi triggers
        // both blocks.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetUtils.isWifiConnected(context)) {
                // Wifi connected!
                DebugLog.debug("Wifi Connected! start check update YellowPage");
                // Passes false to requestUpdate.
                YellowPageManagerV2.getInstance().requestUpdate(false);
                DebugLog.debug("Net changed & Wifi connected! check db to update phone log:");
                context.startService(new Intent(context, UploadPhoneLogService.class));
            }
        }

    }
}
