/*
 * Volley string request for a second backend that signs its parameters with a per-request id. Each
 * constructor records the current time in milliseconds as requestId and adds deviceid, and callers
 * then add further parameters. For GET, getUrl appends params, reqid and sign to the URL. For
 * other methods the URL is left as is, and getParams returns the same params plus reqid and sign
 * for Volley to send in the body. The response bytes are returned as a String, and deliverString
 * forwards them to the listener.
 */
package com.daldato.dxbb.api;

import android.net.Uri;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.baidu.duphone.encrypt.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class BaseDuphoneRequest extends Request<String> {

    // key-values params
    protected Map<String, String> params = new HashMap<String, String>();
    protected String requestId;
    protected final Response.Listener<String> listener;

    public BaseDuphoneRequest(int method, String deviceId, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        // Set before addParam so the id exists before any signing; it serves as the reqid value
        // and is also part of the signed text.
        requestId = String.valueOf(System.currentTimeMillis());
        addParam("deviceid", deviceId);
    }

    public BaseDuphoneRequest(int method, String deviceId, String baseUrl, String path, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        // A leading slash is added only when path lacks one; e.g. base /api with path v1/q gives
        // /api/v1/q.
        super(method, baseUrl + (path.startsWith("/") ? path : "/" + path), errorListener);
        this.listener = listener;
        requestId = String.valueOf(System.currentTimeMillis());
        addParam("deviceid", deviceId);
    }

    public BaseDuphoneRequest(String deviceId, String baseUrl, String path, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(Method.GET, baseUrl + (path.startsWith("/") ? path : "/" + path), errorListener);
        this.listener = listener;
        requestId = String.valueOf(System.currentTimeMillis());
        addParam("deviceid", deviceId);
    }

    public void addParam(String key, String value) {
        params.put(key, value);
    }

    public void addParam(String key, int value) {
        params.put(key, String.valueOf(value));
    }

    public void addParam(String key, long value) {
        params.put(key, String.valueOf(value));
    }

    public void addParam(String key, double value) {
        params.put(key, String.valueOf(value));
    }

    /**
     * Unlike the other request bases, empty or null values add nothing, and requestId comes before
     * the secret string; e.g. deviceid=d1 and a=2 with requestId 100 sign a2deviceidd1100 followed
     * by the secret.
     */
    protected String sign() {
        Map<String, String> sortedParams = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sortedParams.put(entry.getKey(), entry.getValue());
        }

        StringBuilder paramsBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            paramsBuilder.append(entry.getKey()).append((TextUtils.isEmpty(entry.getValue()) ? "" : entry.getValue()));
        }
        paramsBuilder.append(requestId).append("YOUR_DUPHONE_SIGN_SECRET");
        String check = paramsBuilder.toString();
        return MD5Util.md5(check);
    }

    protected String buildUrl(String url) {
        StringBuilder builder = new StringBuilder(url);
        // 各种参数 always in url
        builder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Keys and values are both percent-encoded with Uri.encode; reqid and sign are
            // appended after the loop because they are not stored in params.
            builder.append("&").append(Uri.encode(entry.getKey())).append("=").append(Uri.encode(entry.getValue()));
        }
        builder.append("&reqid=").append(requestId);
        builder.append("&sign=").append(sign());
        url = builder.toString();
        return url;
    }

    @Override
    protected void deliverResponse(String response) {
        deliverString(response);
    }

    protected void deliverString(String response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String parsed;
        try {
            parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            // On an unknown charset the platform default is used instead of failing, so this
            // always returns success.
            parsed = new String(response.data);
        }
        return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Signing happens before reqid and sign are added, and on a copy, so params is never
        // changed and the signature covers only the caller's parameters.
        String sign = sign();
        Map<String, String> signedParams = new HashMap<String, String>(params);
        signedParams.put("reqid", requestId);
        signedParams.put("sign", sign);

        return signedParams;
    }

    @Override
    public String getUrl() {
        // Only GET carries parameters in the URL; other methods rely on getParams, so the two
        // never both hold them.
        if (getMethod() == Method.GET) {
            return buildUrl(super.getUrl());
        }
        return super.getUrl();
    }

}
