/*
 * Asks the user to install an APK that has already been downloaded, and reports the choice through
 * IInstallApkCallback. When the file is missing it reports RESULT_FAILURE, which
 * DefaultUpdateStrategy uses to offer a download. For a forced update the dialog cannot be
 * dismissed with back, and cancelling exits the app.
 */
package com.baidu.duphone.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.baidu.diting.commons.ActivityManager;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;

import java.io.File;

class DefaultInstallApkStrategy implements IInstallApkStrategy {

	@Override
	public void installApk(final AppUpdateInfo info,
			final IInstallApkCallback callback) {
		// The path comes from UpdateManager, the same source DefaultDownloadApkStrategy uses as
		// the rename target, so the file exists only after a verified download.
		final File apkFile = UpdateManager.getInstance().getApkFile(info);
		if (apkFile != null && apkFile.exists()) {
			// The dialog needs an Activity context, so the top activity is used rather than the
			// application.
			Context cxt = ActivityManager.getInstance().getTopActivity();
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			String title = cxt.getString(R.string.app_name);
			builder.setMessage(cxt.getString(R.string.install_apk_dialog_content,title));
			builder.setTitle(cxt.getString(R.string.update_info_dialog_title,title));
			builder.setPositiveButton(
					cxt.getString(R.string.dialog_btn_install),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Success is reported before the installer starts, so the updating
							// state is cleared even if the install is never finished.
							callback.onInstallResult(RESULT_SUCCESS);
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(apkFile),
									"application/vnd.android.package-archive");
							// The intent is started from the application context, which needs
							// FLAG_ACTIVITY_NEW_TASK outside an Activity.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							DuphoneApplication.getInstance().startActivity(
									intent);
						}
					});
			builder.setNegativeButton(
					cxt.getString(R.string.dialog_btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							callback.onInstallResult(RESULT_CANCELLED);
							// Declining a forced update ends the app instead of letting the old
							// version run.
							if (info.versionInfo.force) {
								ActivityManager.getInstance().exitApp();
							}
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Reached only for optional updates, because forced dialogs are made
					// non-cancelable below.
					callback.onInstallResult(RESULT_CANCELLED);
				}
			});
			if (info.versionInfo.force) {
				builder.setCancelable(false);
			}
			builder.create().show();
		} else {
			callback.onInstallResult(RESULT_FAILURE);
		}
	}
}
