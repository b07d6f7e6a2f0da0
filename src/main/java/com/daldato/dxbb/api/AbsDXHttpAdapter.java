/*
 * Collects query parameters for the proxy-based HTTP adapters, signs them and turns them into a
 * full request URL. The constructor takes the token from the application channel. Subclasses fill
 * params with the common auth fields plus anything added through addParam, and then call buildUrl.
 * buildUrl calls sign over that same map, so every parameter must be in place before it runs.
 * String values are URL-encoded when added, so the URL and the signature both use the encoded
 * form.
 */
package com.daldato.dxbb.api;

import android.text.TextUtils;

import com.baidu.diting.net.proxy.IHttpConnectStructProcessContentAdapter;
import com.baidu.duphone.encrypt.MD5Util;
import com.daldato.dxbb.DuphoneApplication;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public abstract class AbsDXHttpAdapter implements IHttpConnectStructProcessContentAdapter {

    // token or channel
    protected String token = "";

    // key-values params
    protected Map<String, String> params = new HashMap<>();

    // use default gson
    protected static Gson gson = new Gson();

    public AbsDXHttpAdapter() {
        // The application channel becomes the tk value in every request that subclasses build.
        this.token = DuphoneApplication.getInstance().getChannel();
    }

    /**
     * add request param, the value is url encoded
     */
    public void addParam(String key, String value) {
        try {
            // If encoding fails, the parameter is not stored at all.
            String encodedValue = URLEncoder.encode(value, "utf-8");
            params.put(key, encodedValue);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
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
    protected String sign() {
        // Copying into a TreeMap sorts the keys, so the signature does not depend on HashMap
        // order; e.g. tk=abc, nonce=9, appkey=k gives appkeyknonce9tkabc before the secret string
        // is appended.
        Map<String, String> sortedParams = new TreeMap<String, String>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            sortedParams.put(entry.getKey(), entry.getValue());
        }

        StringBuilder paramsBuilder = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedParams.entrySet()) {
            // Empty or null values are signed as "-", while the URL still carries the stored
            // value.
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
    protected String buildUrl(String base) {
        StringBuilder builder = new StringBuilder(base);
        // Each pair is prefixed with "&", so the query begins "?&"; e.g. base /q with a=1 gives
        // /q?&a=1&s=<md5>. s is not in params, so it never becomes part of its own signature.
        builder.append("?");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append("&").append(entry.getKey()).append("=").append(entry.getValue());
        }
        builder.append("&").append("s=").append(sign());
        base = builder.toString();
        return base;
    }

}
