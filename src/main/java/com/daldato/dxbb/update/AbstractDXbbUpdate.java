/*
 * Defines the contract every data update implements: checking, starting, cancelling, refreshing
 * and finishing an update, and binding its progress bar, button and image. It also gives
 * subclasses shared helpers. The helpers gate automatic updates on a preference and network state,
 * check storage, and report success or failure through toasts or the shared UpdateNotification.
 */
package com.daldato.dxbb.update;

import android.content.Context;
import android.os.Environment;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.baidu.android.common.utils.NetUtils;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * Base class of data updates.
 */
public abstract class AbstractDXbbUpdate {

	/**
	 * @return current update name.
	 */
	public abstract String getUpdateName();

	/**
	 * @return current update type.
	 */
	public abstract String getUpdateType();

	/**
	 * Bind the views when the UI is up.
	 */
	public abstract void bindViews(ProgressBar pb, Button button, ImageView image);

	/**
	 * ignore the update
	 */
	public abstract void cancelUpdate();

	/**
	 * Check for update
	 */
	public abstract void checkUpdate();

	/**
	 * Called when the update has finished.
	 */
	public abstract void onUpdateFinished();

	/**
	 * refresh update message
	 */
	public abstract void refreshUpdate();

	/**
	 * Start the update.
	 */
	public abstract void startUpdate();

	/**
	 * True only when the automatic data update preference is on and a network is available; either
	 * check failing blocks the update.
	 */
	protected boolean isUpdateAllowed(Context context) {
		return Preferences.isDataUpdateAuto() && NetUtils.isNetworkAvailable(context);
	}

	protected void showUpdateSuccessToast(Context context) {
		Toast.makeText(context, context.getString(R.string.data_update_data_update_success),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Compares the storage state string to MEDIA_MOUNTED, so read-only or removed storage counts
	 * as not mounted.
	 */
	protected boolean isExternalStorageMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	protected void showUpdateFailToast(Context context) {
		Toast.makeText(context, context.getString(R.string.data_update_data_update_fail_toast),
				Toast.LENGTH_SHORT).show();
	}

	protected void showUpdateFailNotification(Context context) {
		UpdateNotification.getInstance(context).notifyUpdateFailed();
	}
}
