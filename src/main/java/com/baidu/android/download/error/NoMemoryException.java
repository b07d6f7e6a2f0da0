/*
 * Message-only DownloadException subtype that handlers can catch on its own.
 */
package com.baidu.android.download.error;

public class NoMemoryException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public NoMemoryException(String detailMessage) {
        super(detailMessage);
    }

}
