package com.baidu.diting.net.callback;

/**
 * <pre>
 * input callback.
 * </pre>
 */
public interface IInputCallback {

    /**
     * <pre>
     * input.
     * </pre>
     *
     * @param requestId     request id
     * @param data          custom data
     * @param statusCode    response code
     * @param content       response content
     */
    void onInput(int requestId, Object data, int statusCode, Object content);
}
