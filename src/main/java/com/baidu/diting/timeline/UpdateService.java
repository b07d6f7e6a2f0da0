/*
 * Both senders serialize their items into a JSONArray and hand it to post, which sends one form
 * field to the timeline server and reports success only for HTTP 200 with a JSON status of 0.
 * Local rows are deleted only after such a success, so anything that fails stays in the database
 * for the next sendUnlikeNumbers. Every post, successful or not, overwrites the preference that
 * isUpdated reads, so it reflects only the latest exchange.
 */
package com.baidu.diting.timeline;

import android.content.Context;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.DXHttpHelper;
import com.baidu.diting.timeline.db.bean.Call;
import com.baidu.diting.timeline.interfaces.ITimeLineDBManager;

import org.apache.http.HttpResponse;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;

import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The timeline's server sync: sends the numbers the user dismissed from the recommendations and
 * the calls deleted from the call log to the timeline server. What the server took is removed
 * here: a dismissed number leaves the recommendations and the numbers still to send.
 */
public class UpdateService {

    private static final String TAG = "UpdateService";
    private static final String UPDATED_PREF = "com.baidu.diting.timeline.updated";

    private final Context context;
    private final ITimeLineDBManager dbManager;

    public UpdateService(Context context, ITimeLineDBManager dbManager) {
        // The application context is kept so the service holds no Activity beyond its life.
        this.context = context.getApplicationContext();
        this.dbManager = dbManager;
    }

    /**
     * Whether the last exchange with the timeline server succeeded.
     */
    public boolean isUpdated() {
        return DFPreferenceManager.getBoolean(UPDATED_PREF, false);
    }

    /**
     * Sends every dismissed number stored in the timeline database.
     */
    public void sendUnlikeNumbers() {
        // An empty list from the database is still posted, as "[]", and still updates the flag.
        sendNumbers(dbManager.getNumbers());
    }

    public void sendUnlikeNumber(String number) {
        sendNumbers(Collections.singletonList(number));
    }

    private void sendNumbers(List<String> numbers) {
        if (post("/unlike", "numbers", new JSONArray(numbers))) {
            // Each number is removed both from the pending numbers and from the recommendations,
            // so it is neither resent nor recommended again.
            for (String number : numbers) {
                dbManager.deleteNumber(number);
                dbManager.deleteRecommend(number);
            }
        }
    }

    public void sendDeletedCallLogs(List<Call> calls) {
        // each call as [number, date]
        JSONArray array = new JSONArray();
        for (Call call : calls) {
            array.put(new JSONArray().put(call.getPhoneNumber()).put(call.getCallDate()));
        }
        if (post("/calls", "calls", array)) {
            for (Call call : calls) {
                dbManager.deleteCall(call);
            }
        }
    }

    /**
     * Posts the array as one form field; true when the server answers status 0.
     */
    private boolean post(String path, String field, JSONArray values) {
        boolean ok = false;
        HttpResponse response = null;
        try {
            response = DXHttpHelper.post(context, DXHttpHelper.getHttpClient(context),
                    URI.create(ApiConstants.TIMELINE_URL + path),
                    Collections.singletonList(new BasicNameValuePair(field, values.toString())));
            // A missing status field reads as -1, which counts as failure; any exception during
            // the request or the parse leaves ok false.
            ok = response.getStatusLine().getStatusCode() == 200
                    && DXHttpHelper.getJson(response).optInt("status", -1) == 0;
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, "sync failed: " + e);
        } finally {
            DXHttpHelper.releaseEntity(response);
        }
        DFPreferenceManager.putBoolean(UPDATED_PREF, ok);
        return ok;
    }
}
