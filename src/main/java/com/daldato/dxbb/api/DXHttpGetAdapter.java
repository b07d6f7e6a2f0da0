/*
 * GET adapter for the proxy connection layer. getParam fills the common auth parameters, builds
 * the signed URL from the stored base and sends empty content. configureFilters installs a UTF-8
 * string conversion filter for the reply. processContent returns null here, so subclasses override
 * it to turn the reply into a result.
 */
package com.daldato.dxbb.api;

import com.baidu.diting.net.filter.ConnectionFilterChain;
import com.baidu.diting.net.filter.ConnectionToStringFilter;
import com.baidu.diting.net.proxy.HttpConnectStructProcessParam;

import java.util.HashMap;

public class DXHttpGetAdapter extends AbsDXHttpAdapter {

    // url of the request, without params
    private String url;

    public DXHttpGetAdapter(String url) {
        super();
        this.url = url;
    }

    @Override
    public HttpConnectStructProcessParam getParam() {
        // set some inner params
        params.put("auth_ver", "2");
        params.put("appkey", "YOUR_APP_KEY");
        // A fresh nonce is written on every getParam call, replacing the earlier one, so each call
        // yields a new signature.
        params.put("nonce", String.valueOf(System.currentTimeMillis()));
        params.put("tk", token);

        HttpConnectStructProcessParam param = new HttpConnectStructProcessParam(buildUrl(url));
        // Content is empty because GET carries everything in the URL.
        param.put(HttpConnectStructProcessParam.HttpConnectionSpParameterKeys.CONTENT, "");
        return param;
    }

    @Override
    public void configureHeaders(HashMap<String, String> header) {

    }

    @Override
    public Object processContent(Object object) {
        return null;
    }

    @Override
    public void configureFilters(ConnectionFilterChain filtersets) {
        filtersets.addFilter(new ConnectionToStringFilter("utf-8", 0));
    }

}
