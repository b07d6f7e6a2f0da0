/*
 * IntentService calls onHandleIntent on its worker thread, one intent at a time, so the requests
 * never block the main thread. Each stored log becomes the phone_log parameter of CLICK_STAT_URL.
 * Only the logs answered with status 200 are collected, and they are deleted in one call after the
 * loop, so a failed or thrown request keeps its log.
 */
package com.baidu.diting.services;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.NetUtils;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.DXHttpHelper;
import com.daldato.dxbb.findnumber.model.PhoneLogModel;
import com.daldato.dxbb.stats.YellowPagePhoneLogStatsDbManager;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends the kept phone logs of calls placed from the yellow page to the statistics server, one
 * request each, and deletes those the server took. Started on Wi-Fi.
 */
public class UploadPhoneLogService extends IntentService {

    public UploadPhoneLogService() {
        super("UploadPhoneLogService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Wi-Fi is checked once, up front; if it drops mid-loop, the remaining requests fail and
        // keep their logs.
        if (!NetUtils.isWifiConnected(this)) {
            return;
        }
        YellowPagePhoneLogStatsDbManager store = YellowPagePhoneLogStatsDbManager.getInstance(this);
        List<PhoneLogModel> sent = new ArrayList<PhoneLogModel>();
        for (PhoneLogModel log : store.getAllPhoneLogs()) {
            String url = Uri.parse(ApiConstants.CLICK_STAT_URL).buildUpon()
                    .appendQueryParameter("phone_log", log.getUrl()).build().toString();
            try {
                HttpResponse res = DXHttpHelper.get(new DefaultHttpClient(), new URI(url), null, false);
                // Any other status also keeps the log.
                if (res.getStatusLine().getStatusCode() == 200) {
                    sent.add(log);
                }
            } catch (Exception e) {
                // kept, and sent again on the next Wi-Fi connection
                DXbbLog.logException(e);
            }
        }
        // Skipped when nothing succeeded, including when there were no logs.
        if (!sent.isEmpty()) {
            store.deletePhoneLogs(sent);
        }
    }
}
