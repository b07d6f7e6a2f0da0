/*
 * run does the whole download on the thread that runs it: 30-second connect and read timeouts, a
 * copy in 8 KB chunks, and the running byte count reported after each chunk. The streams and the
 * connection are closed in finally. onComplete is then called once, whether or not the download
 * worked, and all listener calls come on that same thread.
 */
package com.baidu.diting.thread;

import com.baidu.android.common.utils.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into a file. Started through ThreadManager.startTask; the listener hears the
 * progress and, at the end, the saved path and whether the download succeeded.
 */
public class DownloadFileThreadTask implements Runnable {

    public interface IDownloadFileListener {
        void onProgress(long position, long totalSize);

        void onComplete(String filePath, boolean success);
    }

    private static final int TIMEOUT_MILLIS = 30 * 1000;

    private final String url;
    private final String savePath;
    /**
     * Set it before the task starts; a null listener means no callbacks.
     */
    private IDownloadFileListener listener;

    public DownloadFileThreadTask(String url, String savePath) {
        this.url = url;
        this.savePath = savePath;
    }

    public void setListener(IDownloadFileListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean success = false;
        HttpURLConnection connection = null;
        InputStream in = null;
        OutputStream out = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Only 200 counts; any other status leaves success false and creates no file.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // getContentLength returns -1 when the length is unknown, and also for lengths too
                // large for an int, so listeners may get a totalSize of -1.
                long total = connection.getContentLength();
                File file = new File(savePath);
                // A bare file name has no parent. The result of mkdirs is not checked, so failing
                // to create the directories shows up as FileOutputStream throwing.
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                in = connection.getInputStream();
                out = new FileOutputStream(file);
                byte[] buffer = new byte[8192];
                long position = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    position += n;
                    if (listener != null) {
                        // Example: for a 20000-byte body where each read fills the buffer, the
                        // positions reported are 8192, 16384 and 20000.
                        listener.onProgress(position, total);
                    }
                }
                out.flush();
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IOUtils.closeQuietly(in);
            IOUtils.closeQuietly(out);
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Called after the streams are closed, so on success the file is complete on disk when the
        // listener sees it.
        if (listener != null) {
            listener.onComplete(savePath, success);
        }
    }
}
