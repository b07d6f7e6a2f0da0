/*
 * Holds the result of one request, and all four values are fixed once the constructor runs. A
 * caller checks getStatusCode first, where a negative value means no HTTP response. It then casts
 * getResult to the type its filters produce.
 */
package com.baidu.diting.net.callback;

/**
 * What one request gave back: the HTTP status code (or a negative code for a failure before or
 * instead of a response) and the content after the connection's filters, null when there is none.
 */
public class ConnectionResponse {

    private final int requestId;

    /** The caller's own object for this request, as passed in. */
    private final Object data;

    private final int statusCode;

    /**
     * An Object because its type depends on the connection's filters; it may be null.
     */
    private final Object result;

    public ConnectionResponse(int requestId, Object data, int statusCode, Object result) {
        this.requestId = requestId;
        this.data = data;
        this.statusCode = statusCode;
        this.result = result;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public Object getResult() {
        return result;
    }
}
