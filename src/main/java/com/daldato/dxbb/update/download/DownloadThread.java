/*
 * Downloads one URL to a file on its own thread and reports progress, completion, error and
 * cancellation to a DownloadListener. Progress is sent from the download thread directly. Finish
 * and error are posted through a Handler, so the listener hears them on the thread that created
 * this object. Cancellation is a flag checked between reads, and the listener learns of it at once
 * from cancelDownload.
 */
package com.daldato.dxbb.update.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.net.DXHttpHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 下载线程
 */
public class DownloadThread extends Thread {
	private static final String TAG = "DownloadThread";

	private static final int MSG_FINISH = 1;
	private static final int MSG_CANCEL = 2;
	private static final int MSG_ERROR = 3;
	private Context context;
	private String url;
	private String filePath;
	private boolean cancelled;
	private int totalSize;
	private int lastProgress;
	private DownloadListener listener;
	/**
	 * Built without a Looper, so it binds to the Looper of the constructing thread, which must
	 * have one.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DXbbLog.logError(TAG, "handleMessage");
			if (listener == null) {
				return;
			}

			// The event code travels in arg1, not what.
			int msgCode = msg.arg1;
			switch (msgCode) {
			case MSG_FINISH:
				onDownloadFinish();
				break;
			case MSG_CANCEL:
				// cancelDownload has told the listener already.
				break;
			case MSG_ERROR:
				onDownloadError();
				break;
			default:
				break;
			}
		}
	};
	private String type;

	/**
	 * Sets no listener, URL, path or type; the handler then ignores every message.
	 */
	public DownloadThread(Context context, int totalSize) {
		this.context = context;
		this.totalSize = totalSize;
	}

	public DownloadThread(Context context, DownloadListener listener, String url, String filePath, int size, String type) {
		this.context = context;
		this.listener = listener;
		this.url = url;
		this.filePath = filePath;
		// The size is in kilobytes; for example 300 becomes 307,200 bytes, the divisor for
		// progress.
		this.totalSize = size * 1024;
		this.type = type;
	}

    /**
     * onStart runs on the caller's thread before the download thread starts.
     */
    public void startDownload() {
        if (null != listener)
			listener.onStart(type);
		this.start();
	}

	@Override
	public void run() {

		DXbbLog.logError(TAG, "run");
		int totalRead = 0;

		String url = this.url;
		String saveTo = this.filePath;
		HttpGet request = new HttpGet(url);
		DefaultHttpClient httpClient = DXHttpHelper.getHttpClient(context);
		OutputStream outputStream = null;
		try {
			HttpResponse response = httpClient.execute(request);
			int reponseCode = response.getStatusLine().getStatusCode();

			if (reponseCode != HttpStatus.SC_OK) {
				DXbbLog.logWarn(TAG, "status error: " + reponseCode);
				sendErrorMessage();
				return;
			}

			// The folder of the file may be missing with its parents, as on a new phone.
			new File(saveTo).getParentFile().mkdirs();
			outputStream = new FileOutputStream(saveTo);

			InputStream inputStream = response.getEntity().getContent();
			byte[] buffer = new byte[1024];
			int m;
			while ((m = inputStream.read(buffer)) != -1) {
				// The flag is checked after each read, so a cancel takes effect at the next chunk;
				// the partial file is left in place.
				if (isCancelled()) {
					sendCancelMessage();
					return;
				}
				outputStream.write(buffer, 0, m);
				totalRead += m;
				// Example: 153,600 of 307,200 bytes gives 50; a size of zero throws
				// ArithmeticException, caught below as an error.
				updateProgress(totalRead * 100 / totalSize);
			}

			DXbbLog.logWarn(TAG, "status ok: " + reponseCode);
			sendFinishMessage();

		} catch (Exception e) {
			DXbbLog.logException(e);
			sendErrorMessage();
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					DXbbLog.logException(e);
				}
			}
		}

	}

	private void sendFinishMessage() {
		sendMessage(MSG_FINISH);
	}

	private void sendErrorMessage() {
		sendMessage(MSG_ERROR);
	}

	private void sendCancelMessage() {
		sendMessage(MSG_CANCEL);
	}

	private void sendMessage(int code) {
		Message msg = handler.obtainMessage();
		msg.arg1 = code;
		handler.sendMessage(msg);
	}

	private boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * May be called from another thread; listener.onCancelled runs here immediately, and the later
	 * MSG_CANCEL is ignored.
	 */
	public void cancelDownload() {
		DXbbLog.logError(TAG, "cancelDownload");
		cancelled = true;
		listener.onCancelled(type);
	}

	private void updateProgress(int p) {
		// Only changes are reported, so a listener sees each percent at most once in a row.
		if (p != lastProgress) {
			listener.onProgress(p);
			lastProgress = p;
		}
	}

	private void onDownloadFinish() {
		DXbbLog.logError(TAG, "downloadFinish");
		listener.onLatest(type);
	}

	private void onDownloadError() {
		DXbbLog.logWarn(TAG, "downloadError");
		listener.onError(type);
	}
}
