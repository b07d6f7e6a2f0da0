/*
 * Message-only DownloadException subtype, catchable apart from other download failures.
 */
package com.baidu.android.download.error;

public class FileAlreadyExistException extends DownloadException {

    private static final long serialVersionUID = 1L;

    public FileAlreadyExistException(String detailMessage) {
        super(detailMessage);
    }

}
