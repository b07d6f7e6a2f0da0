/*
 * Stand-in for a message of Baidu's push SDK, which can't be had here: the type, the URL and
 * the data that a pushed message carries.
 */
package com.baidu.android.push;

public class PushMessage {

    private final int type;
    private final String url;
    private final String data;

    public PushMessage(int type, String url, String data) {
        this.type = type;
        this.url = url;
        this.data = data;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getData() {
        return data;
    }
}
