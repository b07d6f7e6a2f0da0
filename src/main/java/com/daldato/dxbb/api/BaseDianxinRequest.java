/*
 * Volley request that returns the response body as a JSONObject and signs its query string.
 * Construction picks GET or POST from the body argument and stores the common auth parameters,
 * plus a check string for POST. getUrl then appends all params URL-encoded, followed by an MD5
 * signature s over the sorted raw values. parseNetworkResponse decodes the bytes with the charset
 * from the headers and parses JSON, turning either failure into a ParseError. deliverResponse
 * routes through deliverJson.
 */
package com.daldato.dxbb.api;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.duphone.encrypt.MD5Util;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseDianxinRequest extends Request<JSONObject> {

    private static final String CHARSET = "utf-8";
    private static final String CONTENT_TYPE = String.format("application/json; charset=%s",
            CHARSET);

    // token or channel
    protected String token;

    // key-values params
    protected Map<String, String> params = new HashMap<String, String>();

    // use default gson
    protected Gson gson =new Gson();

    private Response.Listener<JSONObject> listener;
    private String body; // null if GET

    /**
     * constructor
     * body: if null represents the HTTP method is GET otherwise POST
     */
    public BaseDianxinRequest(String token, String url, JSONObject body, Response.Listener<JSONObject> listener,
                        Response.ErrorListener errorListener) {
        super(body == null ? Method.GET : Method.POST, url, errorListener);
        // The body is serialized once and feeds both getBody and the checkStr hash, so the two
        // always agree.
        this.body = body == null ? null : body.toString();
        this.listener = listener;
        this.token = token;

        // Called after super(...), so getMethod() already reflects the GET or POST choice.
        initParams();
    }

    /**
     * common params added to every request
     */
    private void initParams(){
        params.put("auth_ver", "2");
        params.put("appkey", "YOUR_APP_KEY");
        // Taken once per request object, so each getUrl call reuses it and the URL stays stable
        // across calls.
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        params.put("tk", token);
        // only when post, should have the checkStr param
        if(getMethod() == Method.POST){
            // Only reached for POST, where body is known to be non-null.
            params.put("checkStr", computeCheckStr(body.toString()));
        }
    }

    /**
     * add request param
     */
    public void addParam(String key, String value) {
        // Stored as given, with encoding done when the URL is built; re-adding a key replaces its
        // value, including common ones such as tk.
        params.put(key, value);
    }

    /**
     * add request param
     */
    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * add request param
     */
    public void addParam(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * add request param
     */
    public void addParam(String key, double value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * sign
     */
    private String sign() {
        // TreeMap sorts by key; e.g. tk=abc, nonce=5, appkey=k, auth_ver=2 yields
        // appkeykauth_ver2nonce5tkabc, and then the secret string is appended before MD5 hashing.
        Map<String, String> sortedParams = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sortedParams.put(entry.getKey(), entry.getValue());
        }

        StringBuilder paramsBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // Empty or null values contribute "-" rather than nothing.
            paramsBuilder.append(entry.getKey()).append((TextUtils.isEmpty(entry.getValue()) ?
                    "-" : entry.getValue()));
        }
        paramsBuilder.append("YOUR_SIGN_SECRET_PLACEHOLDER");

        String check = paramsBuilder.toString();
        return MD5Util.md5(check);
    }

    /**
     * build request full url
     */
    private String buildUrl(String base) {
        StringBuilder builder = new StringBuilder(base);
        builder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each pair carries its own leading "&", so the result reads base?&k=v...&s=<sign>.
            builder.append("&").append(entry.getKey()).append("=").append(encodeValue(entry.getValue()));
        }
        builder.append("&").append("s=").append(sign());
        base = builder.toString();
        return base;
    }

    /**
     * Null passes through unchanged and an unsupported charset falls back to the raw value, so URL
     * building does not throw here.
     */
    private static String encodeValue(String value) {
        if (value == null) {
            return null;
        }
        try {
            return URLEncoder.encode(value, CHARSET);
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * compute check string from the first 50 chars of the body
     */
    private String computeCheckStr(String orig) {
        // Hashes at most the first 50 characters of the body followed by the key; a 49-character
        // body is used whole, while a 200-character one is cut at index 50.
        String s = orig;
        if (s.length() > 50) {
            s = s.substring(0, 50);
        }
        return MD5Util.md5(s + "YOUR_CHECK_STR_KEY");
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJson(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // Cache headers are parsed so Volley's cache can store this entry.
            return Response.success(new JSONObject(jsonString), HttpHeaderParser
                    .parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // Decoding and JSON failures both become a ParseError, which Volley passes to the
            // error listener instead of the listener.
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }

    /**
     * hands the parsed json to the listener
     */
    protected void deliverJson(JSONObject response) {
        // deliverResponse always routes through here, so overriding this changes what the listener
        // receives.
        listener.onResponse(response);
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    /**
     * only non-null when POST
     */
    @Override
    public byte[] getBody() {
        try {
            return body == null ? null : body.getBytes(CHARSET);
        } catch (UnsupportedEncodingException uee) {
            VolleyLog.wtf("Unsupported Encoding while trying to get the bytes of %s using %s",
                    body, CHARSET);
            return null;
        }
    }

    /**
     * super.getUrl() + params
     */
    @Override
    public String getUrl() {
        // Recomputed on every call from the current params.
        String fullUrl = super.getUrl();
        return buildUrl(fullUrl);
    }

}
