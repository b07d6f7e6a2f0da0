/*
 * Holds the application context in a singleton. buildSuggestUrl and buildUrl both end in
 * appendParams, which adds q and from when given, then the city, location, device id and app
 * version. fetchSuggestions builds such a URL for the suggest path and parses the reply into
 * SuggestModel items.
 */
package com.daldato.dxbb.findnumber;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.net.DXHttpHelper;
import com.baidu.diting.stats.DTStatsCommon;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.findnumber.model.SuggestModel;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the yellow-page page URLs (search, category, favourites, push messages) with the
 * parameters the server reads, and fetches search suggestions.
 */
public class PTCFrontRestService {

    public static final String SUGGEST_PATH = "/suggest";

    private static PTCFrontRestService instance;
    private final Context context;

    private PTCFrontRestService(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PTCFrontRestService getInstance(Context context) {
        if (instance == null) {
            instance = new PTCFrontRestService(context);
        }
        return instance;
    }

    /**
     * @param pathOrUrl a path on the search server, or an absolute URL
     * @param q the query, or null for none
     * @param from where the request comes from: search, sug, report, category, favorite
     */
    public String buildSuggestUrl(String pathOrUrl, String q, String from) {
        // Anything starting with "http", https included, is used as it is, and anything else is
        // joined onto SEARCH_BASE_URL. A null argument throws.
        String base = pathOrUrl.startsWith("http") ? pathOrUrl
                : ApiConstants.buildUrl(ApiConstants.SEARCH_BASE_URL, pathOrUrl);
        return appendParams(base, q, from);
    }

    /**
     * @param q the query, or null for none
     * @param from where the request comes from, e.g. "pushmsg"
     * @param url the absolute URL to add the parameters to
     */
    public String buildUrl(String q, String from, String url) {
        return appendParams(url, q, from);
    }

    private String appendParams(String url, String q, String from) {
        // Existing query parameters are kept and these are appended after them, with values
        // encoded by Uri.Builder. For example, the path /suggest with q abc and from sug gives
        // ...?q=abc&from=sug&cityid=...&deviceid=...&ver=..., with lat and lng before deviceid
        // when known.
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (q != null) {
            builder.appendQueryParameter("q", q);
        }
        if (from != null) {
            builder.appendQueryParameter("from", from);
        }
        builder.appendQueryParameter("cityid", Preferences.getCityId());
        String lat = Preferences.getLatitude();
        String lng = Preferences.getLongitude();
        // Latitude and longitude are sent only as a pair.
        if (lat != null && lng != null) {
            builder.appendQueryParameter("lat", lat);
            builder.appendQueryParameter("lng", lng);
        }
        builder.appendQueryParameter("deviceid", DTStatsCommon.getDeviceId2(context));
        builder.appendQueryParameter("ver", DTStatsCommon.getAppVersion(context));
        return builder.build().toString();
    }

    /**
     * Blocking: GET {SEARCH_BASE_URL}/suggest?q=... answered with {"status":0,"data":[{"type":n,
     * "text":"..."}]}. Returns an empty list when the server cannot be reached or says no.
     */
    public List<SuggestModel> fetchSuggestions(String query) {
        List<SuggestModel> result = new ArrayList<SuggestModel>();
        // An empty or null query returns at once without a request.
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        HttpResponse response = null;
        try {
            // This blocks on the network, so callers keep it off the main thread, where Android
            // rejects network calls.
            response = DXHttpHelper.get(DXHttpHelper.getHttpClient(context),
                    new URI(buildSuggestUrl(SUGGEST_PATH, query, "sug")), null, false);
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                JSONObject json = DXHttpHelper.getJson(response);
                // A missing status reads as -1 and counts as a refusal.
                if (json.optInt("status", -1) == 0) {
                    JSONArray data = json.optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        // An element that is not an object throws, and the catch then returns the
                        // items parsed before it.
                        JSONObject item = data.getJSONObject(i);
                        result.add(SuggestModel.create(item.optInt("type"), item.optString("text")));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // This runs on every path, so the response entity is released even after a failure.
            DXHttpHelper.releaseEntity(response);
        }
        return result;
    }
}
