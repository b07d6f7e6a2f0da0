/*
 * Drives one update run from check to install as the callback for all three sub-strategies.
 * startUpdate may skip a silent check done within a week. Otherwise it asks for update info.
 * RESULT_HAS_UPDATE first tries to install an existing APK. An install failure shows a download
 * dialog, and a successful download leads back to installApk. Each path that ends the run calls
 * UpdateManager.clearUpdating.
 */
package com.baidu.duphone.appupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.dxbb.AppInfoManager;
import com.baidu.diting.commons.ActivityManager;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * 默认的更新策略实现
 * 
 */
class DefaultUpdateStrategy implements
		IDownloadApkStrategy.IDownloadApkCallback, IGetUpdateInfoStrategy.IGetUpdateInfoCallback,
		IInstallApkStrategy.IInstallApkCallback,
		IUpdateStrategy {

	private boolean isSilent;//是否静默更新
	private IGetUpdateInfoStrategy getUpdateInfoStrategy;
	private IDownloadApkStrategy downloadApkStrategy;
	private IInstallApkStrategy installApkStrategy;
	/**
	 * The info from the last RESULT_HAS_UPDATE. The download button and onDownloadResult read it
	 * after the callbacks that set it.
	 */
	private AppUpdateInfo updateInfo;
	/**
	 * 604,800,000 ms. The product fits in an int, so the multiplication does not overflow.
	 */
	private static final long ONE_WEEK_MILLIS = 24 * 60 * 60 * 1000
			* 7;

	public DefaultUpdateStrategy() {
		this.getUpdateInfoStrategy = GetUpdateInfoStrategyFactory
				.createStrategy("");
		this.downloadApkStrategy = DownloadApkStrategyFactory
				.createStrategy("");
		this.installApkStrategy = InstallApkStrategyFactory
				.create("");
	}

	@Override
	public void startUpdate(boolean silent) {
		DXbbLog.logInfo("AppUpdate", ""+Preferences.isUpdateLatestForce());
		// A stored forced update bypasses the weekly limit and the silent flag, so it is rechecked
		// on every start.
		if (UpdateManager.hasNewVersion()&&Preferences.isUpdateLatestForce()) {
			this.getUpdateInfoStrategy.getUpdateInfo(this);
		}else{
			long currrentTime = System.currentTimeMillis();
			long lastCheckTime = Preferences.getUpdateLastCheckTime();
			// Only silent runs are throttled. For example, a check three days ago gives
			// 259,200,000 ms, which is within the week, so nothing is requested.
			if(silent&&currrentTime-lastCheckTime<=ONE_WEEK_MILLIS){
				UpdateManager.getInstance().clearUpdating();
			}else{
				DXbbLog.logInfo("AppUpdate", "update");
				// isSilent is set only on this path, and later callbacks read it to decide whether
				// to show toasts.
				this.isSilent = silent;
				UpdateManager.getInstance().setUpdating();
				this.getUpdateInfoStrategy.getUpdateInfo(this);
			}
		}
	}

	@Override
	public void onUpdateInfoResult(int resultCode, AppUpdateInfo appUpdateInfo) {
		switch (resultCode) {
		case IGetUpdateInfoStrategy.RESULT_NO_UPDATE:
			if (!isSilent) {
				Toast.makeText(DuphoneApplication.getInstance(),
						R.string.no_update_tip, Toast.LENGTH_SHORT).show();
			}
			// A successful "no update" check restarts the weekly limit.
			Preferences.setUpdateLastCheckTime(System.currentTimeMillis());
			UpdateManager.getInstance().clearUpdating();
			break;
		case IGetUpdateInfoStrategy.RESULT_ERROR:
			if (!isSilent) {
				Toast.makeText(DuphoneApplication.getInstance(),
						R.string.net_error_tip, Toast.LENGTH_SHORT).show();
			}
			// A failed check does not record a time, so the next silent start tries again.
			UpdateManager.getInstance().clearUpdating();
			break;
		case IGetUpdateInfoStrategy.RESULT_HAS_UPDATE:
			Preferences.setUpdateLastCheckTime(System.currentTimeMillis());
			this.updateInfo = appUpdateInfo;
			// Installing first reuses an APK that was already downloaded. Only a missing file goes
			// on to the download dialog.
			this.installApkStrategy.installApk(appUpdateInfo, this);
			break;
		default:
			UpdateManager.getInstance().clearUpdating();
			break;
		}

	}

	@Override
	public void onInstallResult(int resultCode) {
		switch (resultCode) {
		case IInstallApkStrategy.RESULT_FAILURE:
			// RESULT_FAILURE means no APK on disk, so the user is offered a download.
			showUpdateDialog(updateInfo);
			break;
		default:
			UpdateManager.getInstance().clearUpdating();
			break;
		}
	}

	private void showUpdateDialog(final AppUpdateInfo info) {
		Context cxt = ActivityManager.getInstance().getTopActivity();
		// Shows the dialog only when the server version is newer than the installed one. For
		// example, 12 against installed 12 gives the no-update path.
		if(info.versionInfo.versionCode>AppInfoManager.getInstance().getVersionCode()){
			AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
			builder.setMessage(info.versionInfo.description);
			builder.setTitle(cxt.getString(R.string.update_info_dialog_title,cxt.getString(R.string.app_name)));
			builder.setPositiveButton(cxt.getString(R.string.dialog_btn_download),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							// Reads the field rather than info, which is the same object here
							// because onInstallResult passes updateInfo.
							downloadApkStrategy.downloadApk(
									updateInfo, DefaultUpdateStrategy.this);
						}
					});
			builder.setNegativeButton(cxt.getString(R.string.dialog_btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {
							UpdateManager.getInstance().clearUpdating();
							if(info.versionInfo.force){
								ActivityManager.getInstance().exitApp();
							}
						}
					});
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					UpdateManager.getInstance().clearUpdating();
				}
			});
			// Forced updates cannot be dismissed with back, so the user must download or exit.
			if(info.versionInfo.force){
				builder.setCancelable(false);
			}
			builder.create().show();
		}else{
			if (!isSilent) {
				Toast.makeText(DuphoneApplication.getInstance(),
						R.string.no_update_tip, Toast.LENGTH_SHORT).show();
			}
			UpdateManager.getInstance().clearUpdating();
		}
	}

	@Override
	public void onDownloadResult(int resultCode) {
		switch (resultCode) {
		case IDownloadApkStrategy.RESULT_SUCCESS:
			// Installs again, now that DefaultDownloadApkStrategy has renamed the verified file to
			// the APK path.
			this.installApkStrategy.installApk(this.updateInfo, this);
			break;
		default:
			UpdateManager.getInstance().clearUpdating();;
			break;
		}
	}
}
