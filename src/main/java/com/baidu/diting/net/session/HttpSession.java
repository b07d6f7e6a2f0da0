/*
 * Holds a session key and the response entity's content length, which HttpEntity reports as
 * negative when unknown.
 */
package com.baidu.diting.net.session;

import org.apache.http.HttpResponse;

public class HttpSession implements ISession {

    public long contentLength;

    private String sessionKey;

    public HttpSession(String sessionKey, HttpResponse response) {
        this.sessionKey = sessionKey;
        contentLength = response.getEntity().getContentLength();
    }

}
