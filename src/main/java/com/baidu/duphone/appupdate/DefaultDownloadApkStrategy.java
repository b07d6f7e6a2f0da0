/*
 * Downloads the new APK in the background, shows its progress as a notification, and checks the
 * file against the expected MD5 before keeping it. The bytes go to the APK path with ".tmp"
 * appended. Only a file whose checksum matches is renamed to the real path, which is the path
 * DefaultInstallApkStrategy checks for. The outcome is passed to the callback saved by
 * downloadApk.
 */
package com.baidu.duphone.appupdate;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.baidu.android.task.AsyncTask;
import com.baidu.diting.net.callback.IProgressCallback;
import com.baidu.diting.net.proxy.ConnectionProxy;
import com.baidu.duphone.encrypt.MD5Util;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;

import java.io.File;

class DefaultDownloadApkStrategy implements IDownloadApkStrategy {
	/**
	 * Set on each downloadApk call and read later on the main thread by handleDownloadResult, so
	 * one instance serves one download at a time.
	 */
	private IDownloadApkCallback callback;

	@Override
	public void downloadApk(AppUpdateInfo appUpdateInfo, IDownloadApkCallback callback) {
		this.callback = callback;
		new DownloadTask().execute(appUpdateInfo);
	}

	private class DownloadTask extends AsyncTask<AppUpdateInfo, Object, Boolean> implements IProgressCallback {
		private AppUpdateInfo appUpdateInfo;

		@Override
		protected Boolean doInBackground(AppUpdateInfo... appUpdateInfosParams) {
			// The task keeps the info so that handleDownloadResult can rebuild the same file paths
			// after the download ends.
			appUpdateInfo = appUpdateInfosParams[0];
			String tempPath = UpdateManager.getInstance()
					.getApkFile(appUpdateInfo).getAbsolutePath() + ".tmp";
			return ConnectionProxy.download(appUpdateInfo.appInfo.url,
					tempPath, this, true);
		}

		@Override
		protected void onPostExecute(Boolean success) {
			handleDownloadResult(success);
		}

		protected void handleDownloadResult(Boolean success) {
			DuphoneApplication applicationContext = DuphoneApplication
					.getInstance();
			// Removes the progress notification, which onProgress posts under the same value
			// 100000, whatever the result.
			NotificationUtils.cancelNotification(applicationContext,
					100000);
			File file = UpdateManager.getInstance().getApkFile(appUpdateInfo);
			String tempPath = file.getAbsolutePath() + ".tmp";
			if (success) {
				// A download that succeeded can still be rejected: the file is kept only if its
				// MD5 equals appInfo.checksum.
				String md5 = MD5Util.md5File(tempPath);
				if (!md5.equals(appUpdateInfo.appInfo.checksum)) {
					// A mismatched temp file is deleted, so a later install attempt cannot find a
					// partial or wrong APK.
					new File(tempPath).delete();
					Toast.makeText(applicationContext,
							R.string.download_app_error, Toast.LENGTH_SHORT)
							.show();
					callback.onDownloadResult(RESULT_FAILURE);
				} else {
					File tempFile = new File(tempPath);
					// After the rename the real APK path exists, and the installApk call made on
					// RESULT_SUCCESS finds it.
					tempFile.renameTo(file);
					callback.onDownloadResult(RESULT_SUCCESS);
				}
			} else {
				// On failure only the final path is deleted, not the temp path.
				file.delete();
				Toast.makeText(applicationContext, R.string.download_app_error,
						Toast.LENGTH_SHORT).show();
				callback.onDownloadResult(RESULT_FAILURE);
			}
		}

		@Override
		public void onProgress(int totalCount, Object totalSize, long downloadedSize,
				long fileSize) {
			Context context = DuphoneApplication.getInstance();
			// Gives a whole percent, with the multiply done before the divide in long arithmetic:
			// 512 of 2048 bytes gives 51200 / 2048 = 25.
			int progress = (int) ((downloadedSize * 100) / fileSize);
			String title = context.getString(R.string.app_name);
			String contentText = context.getString(
					R.string.update_download_statusbar_message, title);
			Intent intent = new Intent(context, DXbbActivity.class);
			NotificationUtils.showProgressNotification(context, false,
					100000, intent, title, contentText,
					R.drawable.ic_launcher, progress);
		}
	}
}
