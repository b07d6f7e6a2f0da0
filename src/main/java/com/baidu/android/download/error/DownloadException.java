/*
 * Checked exception for download failures, optionally carrying an extra string beside the message;
 * getExtra returns null if the one-argument constructor built it.
 */
package com.baidu.android.download.error;

public class DownloadException extends Exception {
    private static final long serialVersionUID = 1L;

    private String mExtra;

    public DownloadException(String detailMessage) {
        super(detailMessage);
    }

    public DownloadException(String detailMessage, String extra) {
        super(detailMessage);
        mExtra = extra;
    }

    public String getExtra() {
        return mExtra;
    }
}
