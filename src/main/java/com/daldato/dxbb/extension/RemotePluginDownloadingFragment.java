/*
 * Drives a plugin APK download for its host activity: onActivityCreated checks network, URL and SD
 * card, then passes itself to PluginDownloader as listener. The downloader calls back to show the
 * dialog, report progress, open the installer or report errors, and any close of the dialog
 * finishes the activity through onDismiss.
 */
package com.daldato.dxbb.extension;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.diting.net.ImageDownloader;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.CommonsUtil;
import com.daldato.dxbb.R;

public class RemotePluginDownloadingFragment extends BaseFragment
		implements DialogInterface.OnCancelListener,
		DialogInterface.OnDismissListener, PluginDownloadListener {

	private ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity context = getActivity();

		if (!ImageDownloader.isNetworkAvailable(context)) {
			showError(context.getString(R.string.toast_plugin_download_network_error));
			context.finish();
			return;
		}

		// Built before the URL and SD card checks, so their showError calls find it non-null and
		// dismiss it.
		progressDialog = new ProgressDialog(context);
		progressDialog.setCancelable(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog
				.setTitle(context.getString(R.string.settings_plugin_download));
		progressDialog.setOnCancelListener(this);
		progressDialog.setOnDismissListener(this);

		Intent intent = context.getIntent();
		// Read from the extra_plugin_url intent extra; a null or empty value ends the activity
		// without downloading.
		final String url = intent
				.getStringExtra("extra_plugin_url");
		if (TextUtils.isEmpty(url)) {
			showError(context.getString(R.string.plugin_download_url_error));
			context.finish();
			return;
		}

		if (!CommonsUtil.isSdCardAvailable()) {
			showError(context
					.getString(R.string.plugin_download_sdcard_error_msg));
			context.finish();
			return;
		}

		PluginDownloader.getInstance(context).download(RemotePluginDownloadingFragment.this,
				url);

	}

	@Override
	public void onCancel(DialogInterface dialog) {
		PluginDownloader.getInstance(getActivity()).cancel();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		getActivity().finish();
	}

	@Override
	public void showProgressDialog() {
		progressDialog.show();
	}

	@Override
	public void updateProgress(int contentLength, int size) {
		progressDialog.setMax(contentLength);
		progressDialog.setProgress(size);
	}

	@Override
	public void openInstaller(Uri uri) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The APK MIME type makes ACTION_VIEW open the package installer; the dismiss that follows
		// finishes this activity through onDismiss.
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		startActivity(intent);

		progressDialog.dismiss();
	}

	@Override
	public void showError(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
		// the dialog is not created yet when the network check fails
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void dismissDialog() {
		progressDialog.dismiss();
	}
}
