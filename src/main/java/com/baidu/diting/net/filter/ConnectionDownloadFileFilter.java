/*
 * Saves a response stream to the file at path and reports progress, passing any non-stream input
 * through unchanged. When append is set, new bytes go after the existing ones and progress
 * counting starts from the current file length. The reported total adds the HTTP session's
 * contentLength to that starting size. Returns the File when the copy finishes, or null if reading
 * or writing fails.
 */
package com.baidu.diting.net.filter;

import com.baidu.diting.net.callback.IProgressCallback;
import com.baidu.diting.net.session.HttpSession;
import com.baidu.diting.net.session.ISession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 连接收数据过滤器，用以吧返回的流数据保存为文件
 */
public class ConnectionDownloadFileFilter implements IConnectionFilter {

    private String path;
    private IProgressCallback progressCallback;
    
    private boolean append;

    public ConnectionDownloadFileFilter(String path, IProgressCallback progressCallback, boolean append) {
        this.path = path;
        this.progressCallback = progressCallback;
        this.append = append;
    }

    @Override
    public Object filter(int id, Object tag, ISession session, Object input) throws Exception {
        if (input instanceof InputStream) {
            InputStream is = (InputStream) input;
            File file = new File(path);
            if (!file.exists()) {
                file.getParentFile().mkdirs();
            }
            
            int readBytes = 0;
            long downloadSize = 0;
            if (append) { // 如果是断点续传，已下载长度从上一次下载的长度开始
            	downloadSize = file.length();
            }
            // Example: a 1000-byte partial file with a session contentLength of 500 gives a first
            // report of 1000 of 1500.
            long total = downloadSize;
            if (session instanceof HttpSession) { 
            	total = total + ((HttpSession) session).contentLength;
            }
            
            if (progressCallback != null) {
                progressCallback.onProgress(id, tag, downloadSize, total);
            }
            
            FileOutputStream fos = null;
            try {
                // The append flag decides whether existing bytes are kept; with append false the
                // file is truncated, so a resume must pass true here as well as sending the Range
                // header.
                fos = new FileOutputStream(file, append);
                byte [] bytes = new byte[4096];
                while ((readBytes = is.read(bytes)) != -1) {
                	fos.write(bytes, 0, readBytes);
                    downloadSize = downloadSize + readBytes;
                    if (progressCallback != null) {
                        progressCallback.onProgress(id, tag, downloadSize, total);
                    }
                }
                
                return file; // 下载成功，返回文件
            } catch (Exception e) {
                e.printStackTrace();
                // Any read or write failure is printed and becomes a null result, which callers
                // must treat as a failed download.
                return null;
            } finally {
                // Only the output file is closed here; the input stream is not closed by this
                // filter.
                if (fos != null) {
                    fos.close();
                }
            }
        } 
        return input;
    }

}
