package com.baidu.diting.net.callback;

/**
 * <pre>
 * progress callback.
 * </pre>
 */
public interface IProgressCallback {

    /**
     * <pre>
     * progress.
     * </pre>
     *
     * @param requestId     request id
     * @param data          custom data
     * @param current       downloaded byte number
     * @param total         total byte number
     */
    void onProgress(int requestId, Object data, long current, long total);
}
