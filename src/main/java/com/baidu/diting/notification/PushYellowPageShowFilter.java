/*
 * Show filter that, for a push message carrying a URL, first tries to refresh the stored city from
 * the device location and then pulls the notification payload from that URL with Volley. accept
 * stores the URL and starts location. Each location callback ends in requestPushMessage, either
 * directly or after the reverse-geocoding task that follows a usable fix. The success listener
 * parses the JSON on a new thread and passes it to PushNotificationUtils.show. pendingUrl is a
 * single field, so a second message arriving before the first completes replaces the URL that gets
 * pulled.
 */
package com.baidu.diting.notification;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.push.PushMessage;
import com.baidu.android.volley.VolleyManager;
import com.baidu.diting.feedback.NotificationChain;
import com.baidu.diting.yellowpage.LocationManager;
import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.baidu.diting.yellowpage.entity.City;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.findnumber.model.LocationInfoModel;
import com.google.gson.Gson;

import org.json.JSONObject;

public class PushYellowPageShowFilter implements NotificationChain.ShowFilter,
        LocationManager.LocationUpdateCallback {

    public static final String STATUS_KEY = "status";
    public static final String DATA_KEY = "data";

    private String pendingUrl;

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean accept(PushMessage message) {
        if (message != null) {
            String url = message.getUrl();
            DebugLog.debug("push url = " + url);

            if (!TextUtils.isEmpty(url)) {
                pendingUrl = url;
                LocationManager.getInstance(DuphoneApplication.getInstance())
                        .startLocation(this);
            }
        }

        // Returns true whether or not a URL was present; the notification itself is shown later by
        // the pull, not by this call.
        return true;
    }

    @Override
    public void onLocationUpdated(double latitude, double longitude) {
        DebugLog.debug("get latitude & longitude successed!");
        // A fix counts as usable only when the absolute sum of latitude and longitude exceeds
        // 1e-20, so a 0,0 reading skips geocoding and pulls at once.
        if ((Math.abs(latitude + longitude)) > 1e-20) {
            new QueryLocationInfoTask().execute(Double.valueOf(latitude),
                    Double.valueOf(longitude));
        } else {
            DebugLog.debug("failed to get city name");
            requestPushMessage(pendingUrl);
        }
    }

    @Override
    public void onLocationFailed() {
        requestPushMessage(pendingUrl);
    }

    private void requestPushMessage(String pendingUrl) {
        DebugLog.debug("Pull msg url = " + pendingUrl);

        // A null or empty URL sends no request.
        if (!TextUtils.isEmpty(pendingUrl)) {
            JsonObjectRequest req = new JsonObjectRequest(
                    PTCFrontRestService.getInstance(DuphoneApplication.getInstance())
                            .buildUrl(null, "pushmsg", pendingUrl),
                            null, successListener, errorListener);
            VolleyManager.getInstance(DuphoneApplication.getInstance()).addRequest(req);
        }
    }

    private Response.Listener<JSONObject> successListener =
            new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(final JSONObject json) {
            DebugLog.debug(json);

            // Parsing, id allocation and view building run on a fresh thread instead of the thread
            // Volley delivers on, which by default is the main thread.
            new Thread(new Runnable() {
                public void run() {
                    if (json != null) {
                        try {
                            int status = json.getInt(STATUS_KEY);
                            // Only status 0 with a data object leads to a notification; any other
                            // status, or any exception while parsing, just ends the thread.
                            if (status == 0) {
                                JSONObject content = json.getJSONObject(DATA_KEY);
                                if (content != null) {
                                    PushYellowPageResponse response =
                                            new Gson().fromJson(
                                                    content.toString(),
                                                    PushYellowPageResponse
                                                    .class);
                                    int notifyId = com.daldato.dxbb.common.notification.Preferences
                                            .allocateNotificationId("push_activity_notify");
                                    PushNotificationUtils.show(response,
                                            notifyId);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    };

    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Failures are only logged, with no retry.
            DebugLog.debug(error.toString());
        }
    };

    /**
     * Reverse-geocodes the fix in the background, then on the main thread stores the matched city
     * before pulling.
     */
    private class QueryLocationInfoTask extends
            AsyncTask<Double, Void, LocationInfoModel> {

        @Override
        protected LocationInfoModel doInBackground(Double... params) {
            return queryLocation(params);
        }

        @Override
        protected void onPostExecute(LocationInfoModel locModel) {
            onLocationResolved(locModel);
        }

        protected LocationInfoModel queryLocation(Double... params) {
            final double latitude = params[0];
            final double longitude = params[1];
            return LocationManager.getInstance(DuphoneApplication.getInstance())
                    .reverseGeocode(latitude, longitude);
        }

        protected void onLocationResolved(LocationInfoModel locModel) {
            if (locModel != null) {
                City city = FNCityManager.getInstance(DuphoneApplication.getInstance())
                        .findCityByLocation(locModel);
                // City name and id are saved only when a city matches; the pull below runs either
                // way.
                if (city != null) {
                    Preferences.setCityName(city.getCityName());
                    Preferences.setCityId(city.getCityId());
                    DebugLog.debug("get city info successed: " + city.toString());
                }
            }
            requestPushMessage(pendingUrl);
        }
    }
}
