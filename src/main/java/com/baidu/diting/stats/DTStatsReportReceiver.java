/*
 * onReceive stores the check time, then calls goAsync so the broadcast stays open while a new
 * thread does the network work. That thread calls finish on the PendingResult at the end. Unlike
 * UploadPhoneLogService, the log is appended after "?" without encoding, so it must already be a
 * valid query string. No network type is checked.
 */
package com.baidu.diting.stats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.DXHttpHelper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.findnumber.model.PhoneLogModel;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Receives com.baidu.diting.REPORT_DTLOGS, the alarm that DTStatsManager.scheduleReport arms:
 * sends the stored stats logs to the statistics server, one request each with the log as its
 * query, and deletes those the server took. The others are sent again at the next alarm.
 */
public class DTStatsReportReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        // Stored before any request is made, so it marks the attempt, not a success.
        Preferences.setStatsReportDtlogsCheckTime(System.currentTimeMillis());
        final PendingResult result = goAsync();
        new Thread(new Runnable() {
            @Override
            public void run() {
                DTStatsDBManager store = DTStatsDBManager.getInstance(context);
                List<PhoneLogModel> sent = new ArrayList<PhoneLogModel>();
                for (PhoneLogModel log : store.queryLogs()) {
                    try {
                        // A log that is not a valid URI query makes new URI throw
                        // URISyntaxException. It is caught below, so that log is kept and the loop
                        // goes on.
                        URI uri = new URI(ApiConstants.CLICK_STAT_URL + "?" + log.getUrl());
                        HttpResponse res = DXHttpHelper.get(new DefaultHttpClient(), uri, null, false);
                        if (res.getStatusLine().getStatusCode() == 200) {
                            sent.add(log);
                        }
                    } catch (Exception e) {
                        DXbbLog.logException(e);
                    }
                }
                if (!sent.isEmpty()) {
                    store.deleteLogs(sent);
                }
                // Runs only after the deletes, so the broadcast stays open until the sent logs are
                // removed.
                result.finish();
            }
        }).start();
    }
}
