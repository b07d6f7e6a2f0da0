/*
 * Tracks the running data downloads by type and turns each DownloadThread's events into updates of
 * its progress bar, button and image. The task map is static, so every instance from getInstance
 * sees the same downloads; a new download of a type first cancels the old one. Each state change
 * also posts a ToggleCancelButtonEvent on the global event bus. When a DownloadCallBack is given,
 * loading state is reported through it.
 */
package com.daldato.dxbb.update.download;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.update.event.ToggleCancelButtonEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * 多个异步任务管理类
 */
public class DataDownloadManager {
	private static final String TAG = "DownloadTask";

	public static final String TYPE_LABEL = "phone_label_type";
	public static final String TYPE_LOCATION = "phone_location_type";

	private static String[] ALL_TYPES = { TYPE_LABEL, TYPE_LOCATION };

	/**
	 * Keyed by type; an entry exists from putTask until the task is cancelled, finishes or fails.
	 */
	private static Map<String, DownloadThread> downloadTasks = new HashMap<String, DownloadThread>();

	private DataDownloadManager() {

	}

	public static DataDownloadManager getInstance() {
		return new DataDownloadManager();
	}

	/**
	 * 获取正在执行的任务数
	 * 
	 * @return
	 */
	public int getRunningCount() {
		// The map size, which UpdateActivity uses to decide whether leaving should send the task
		// to the background.
		return downloadTasks.size();
	}

	public void startDownload(Context context, String type, ProgressBar pb, Button button, ImageView image, String url,
			int size, String path, DownloadCallBack callBack) {
		// A running download of this type is replaced, so one task writes the path and is kept.
		cancel(type);
		DownloadThread task = new DownloadThread(context, new listener(context, pb, button, image, callBack), url, path,
				size, type);
		// Added before the thread starts, so a later isRunning or cancel for this type finds it.
		putTask(type, task);
		task.startDownload();
	}

	public interface DownloadCallBack {
		public void onLoadingChanged(boolean isLoading);
	}

	/**
	 * 监听多个下载任务的Event，方便上层控制UI
	 */
	class listener implements DownloadListener {
		private Context context;
		private ProgressBar progressBar;
		private Button button;
		private ImageView imageView;
		private DownloadCallBack callback;

		public listener(Context context, ProgressBar pb, Button button, ImageView image, DownloadCallBack callback) {
			this.context = context;
			this.progressBar = pb;
			this.button = button;
			this.imageView = image;
			this.callback = callback;
		}

		/**
		 * 单个任务进度更新
		 * 
		 * @param percent
		 */
		@Override
		public void onProgress(int percent) {
			DXbbLog.logError(TAG, "publishProgress:" + percent);
			progressBar.setProgress(percent);
		}

		/**
		 * 单个任务被取消
		 */
		@Override
		public void onCancelled(String type) {
			// Runs inside cancelDownload on the caller's thread, so cancel's own remove afterwards
			// finds nothing left.
			DataDownloadManager.this.removeTask(type);
			DataDownloadManager.this.notifyDownloadChanged();
			resetButton();
		}

		/**
		 * 下载完成，资源已经是最新了
		 */
		@Override
		public void onLatest(String type) {
			// Reports true to the callback here, while onError reports false.
			notifyLoading(true);

			// 任务结束
			DataDownloadManager.this.removeTask(type);

			// 按钮更新
			button.setText(context.getString(R.string.lastest));
			button.setEnabled(false);
			button.setBackgroundColor(context.getResources().getColor(R.color.data_update_latest_button_bg));
			button.setTextColor(context.getResources().getColor(R.color.data_update_latest_button_text_bg));

			// 进度条隐藏
			progressBar.setProgress(100);
			imageView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);

			DataDownloadManager.this.notifyDownloadChanged();
		}

		@Override
		public void onStart(String type) {
			// Called from startDownload before the thread starts, so the bar and cancel button
			// show before the first progress arrives.
			DataDownloadManager.this.notifyDownloadChanged();

			// 进度条显示，取消键可用
			progressBar.setVisibility(View.VISIBLE);
			progressBar.setProgress(0);
			button.setEnabled(true);

			// 按钮显示为取消中
			button.setText(context.getString(R.string.cancel));
			button.setBackgroundResource(R.drawable.update_cancel_button_selector);
			button.setTextColor(context.getResources().getColor(R.color.data_update_latest_button_text_bg));
		}

		@Override
		public void onError(String type) {
			notifyLoading(false);

			// 任务结束
			DataDownloadManager.this.removeTask(type);
			// 状态切换
			resetButton();

			// 通知UI
			Toast.makeText(context, context.getString(R.string.data_update_network_error), Toast.LENGTH_LONG).show();
			DataDownloadManager.this.notifyDownloadChanged();
		}

		/**
		 * Restores the update button look and hides the bar; the enabled state set by onStart is
		 * left as is.
		 */
		private void resetButton() {
			button.setText(context.getString(R.string.update));
			button.setBackgroundResource(R.drawable.button_selector);
			button.setTextColor(context.getResources().getColorStateList(R.color.data_update_button_text_selector));
			progressBar.setVisibility(View.GONE);
		}

		private void notifyLoading(boolean isLoading) {
			if (callback != null) {
				callback.onLoadingChanged(isLoading);
			}
		}
	}

	private void notifyDownloadChanged() {
		EventBusFactory.globalBus.post(ToggleCancelButtonEvent.create());
	}

	private void putTask(String type, DownloadThread task) {
		// An existing entry is kept; startDownload cancels first so its new task is the one
		// stored.
		if (!isRunning(type)) {
			downloadTasks.put(type, task);
		}
	}

	public synchronized void cancelAll() {
		if (!downloadTasks.isEmpty()) {
			// Only tasks under the types in ALL_TYPES are cancelled, after which every entry is
			// cleared.
			for (int i = 0; i < ALL_TYPES.length; i++) {
				String t = ALL_TYPES[i];
				if (isRunning(t)) {
					DownloadThread task = downloadTasks.get(t);
					task.cancelDownload();
				}
			}
			downloadTasks.clear();
		}
	}

	public synchronized void cancel(String type) {
		if (isRunning(type)) {
			DownloadThread result = downloadTasks.get(type);
			// cancelDownload calls back into onCancelled, which removes the entry and resets the
			// button before this line runs.
			result.cancelDownload();
			downloadTasks.remove(type);
		}
	}

	private synchronized void removeTask(String type) {
		if (isRunning(type)) {
			downloadTasks.remove(type);
		}
	}

	public boolean isRunning(String type) {
		return downloadTasks.containsKey(type);
	}

}
