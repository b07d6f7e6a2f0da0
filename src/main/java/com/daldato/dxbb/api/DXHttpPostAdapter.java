/*
 * POST adapter for the proxy connection layer. getParam adds the common auth parameters and a
 * checkStr hash of the body, builds the signed URL, and attaches the body text as the request
 * content. checkStr must be in params before buildUrl runs, because sign covers it. A new nonce is
 * written on each call. The header declares JSON content, and replies pass through a UTF-8 string
 * filter.
 */
package com.daldato.dxbb.api;

import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.filter.ConnectionToStringFilter;
import com.baidu.diting.net.proxy.HttpConnectStructProcessParam;
import com.baidu.duphone.encrypt.MD5Util;

import java.util.HashMap;

import org.json.JSONObject;

public class DXHttpPostAdapter extends AbsDXHttpAdapter {

    // req body
    protected JSONObject body;
    // url of the request, without params
    protected String url;

    public DXHttpPostAdapter(String url, JSONObject body) {
        super();
        this.body = body;
        this.url = url;
    }

    @Override
    public HttpConnectStructProcessParam getParam() {
        // set some inner params
        params.put("auth_ver", "2");
        params.put("appkey", "YOUR_APP_KEY");
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        params.put("tk", token);
        String str = body.toString();
        // checkStr is computed from the same body text that is sent below, so the two match.
        params.put("checkStr", computeCheckStr(str));

        HttpConnectStructProcessParam param = new HttpConnectStructProcessParam(buildUrl(url));
        param.put(HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.CONTENT, body
                .toString());
        return param;
    }

    @Override
    public void configureHeaders(HashMap<String, String> header) {
        // Only Content-Type is added to the header map.
        header.put("Content-Type", "text/json; charset=utf-8");
    }

    @Override
    public Object processContent(Object object) {
        return null;
    }

    @Override
    public void configureFilters(ConnectionFilterChain filtersets) {
        filtersets.addFilter(new ConnectionToStringFilter("utf-8", 0));
    }

    /**
     * compute check str from the first 50 chars of the body
     */
    protected String computeCheckStr(String orig) {
        // Hashes at most the first 50 body characters with a fixed key appended; e.g. a
        // 60-character body is cut to characters 0 to 49.
        String s = orig;
        if (s.length() > 50) {
            s = s.substring(0, 50);
        }
        return MD5Util.md5(s + "YOUR_CHECK_STR_KEY");
    }

}
