/*
 * Fetches a list of default feedback words from a server on a repeating schedule and stores the
 * text of each entry in Preferences. init keeps the application context and registers
 * updateRunnable with ScheduleManager. Each run queues a Volley request, and its listener parses
 * the reply on a new thread, so the JSON work stays off the thread that delivers the response.
 * init must run before the task fires, because the runnable reads mContext.
 */
package com.baidu.diting.dial.ui;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.android.UnProguardable;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.volley.VolleyManager;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.schedule.ScheduleManager;
import com.baidu.diting.stats.DTStatsCommon;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.api.BaseDuphoneRequest;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public enum DialerManager {
    INSTANCE;

    private Context mContext;


    public synchronized void init(Context context) {
        // The application context is kept because the enum instance lives as long as the process,
        // and a shorter-lived context held here would outlive its owner.
        mContext = context.getApplicationContext();
        ScheduleManager.INSTANCE.registerBackThreadIntervalTask(UPDATE_FEEDBACK_WORDS_ACTION,
                updateRunnable, UPDATE_FEEDBACK_INTERVAL, 0);
    }



    private Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            VolleyManager vm = VolleyManager.getInstance(mContext);
            String deviceID = DTStatsCommon.getDeviceId2(mContext);
            vm.addRequest(new BaseDuphoneRequest(deviceID,
                    ApiConstants.SEARCH_BASE_URL, "/feedback/getdefault",
                    requestListener, errorListener));
        }
    };

    private Response.Listener<String> requestListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            parseResponse(response);
        }
        // A reply is used only when status is 0. Each element of data is mapped to FeedBackWord
        // through Gson and its text is collected, so data [{"text":"a"},{"text":"b"}] stores
        // ["a","b"]. Any exception is printed and leaves the stored words unchanged.
        public void parseResponse(final String response) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getInt("status") == 0) {
                            JSONArray jsonArray = json.getJSONArray("data");
                            if (null != jsonArray) {
                                DebugLog.debug("Dialer data = " + jsonArray.toString());
                                ArrayList<String> lists = new ArrayList<String>();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    FeedBackWord feedBackWord = DialerManager.json.fromJson(
                                            jsonArray.getJSONObject(i).toString(), FeedBackWord.class);
                                    if (feedBackWord != null) {
                                        lists.add(feedBackWord.text);
                                    }
                                }
                                // The stored list is replaced only after the whole array has been
                                // parsed, and an empty data array stores an empty list.
                                Preferences.setDefaultWords(lists);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError arg0) {
            DebugLog.debug("update default words failed!");
        }
    };

    public class FeedBackWord implements UnProguardable {
        public String text;
    }

    private static final String UPDATE_FEEDBACK_WORDS_ACTION = "UPDATE_FEEDBACK_WORDS_ACTION";
    /**
     * 86400000 ms is 24 hours.
     */
    private static final long UPDATE_FEEDBACK_INTERVAL = 86400000;

    private static final Gson json = new Gson();
}
