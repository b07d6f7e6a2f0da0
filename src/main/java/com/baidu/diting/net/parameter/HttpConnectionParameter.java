/*
 * Mutable HTTP request description: method, URL, gzip flag, headers and optional body. It counts
 * as valid only with a get or post method, in any letter case, and a non-empty URL.
 */
package com.baidu.diting.net.parameter;

import android.text.TextUtils;

import java.util.HashMap;

public class HttpConnectionParameter implements IConnectionParameter {

    public static final String METHOD_GET = "get";
    public static final String METHOD_POST = "post";
    
    public String method;
    public String url;
    public boolean gzip;
    public HashMap<String, String> headers;
    
    
    public byte [] body;
    
    public HttpConnectionParameter() {
        headers = new HashMap<String, String>();
    }

    @Override
	public void reset() {
        // Only the method is reset; url, gzip, headers and body keep their values.
        method = METHOD_GET;
    }
    
    @Override
    public boolean isValid() {
        return ((METHOD_GET.equalsIgnoreCase(method) || METHOD_POST.equalsIgnoreCase(method))
        		&& !TextUtils.isEmpty(url));
    }
}
