/*
 * Progress dialog for an update download, opened from the download notifications. onCreate shows a
 * dialog seeded with the download_percent extra. Between onResume and onPause the activity is
 * registered with ComponentsInitializer as a download listener, so progress and finish callbacks
 * reach it only while it is in the foreground. Progress values go through updateProgress to a
 * ProgressHandler on the main thread, and the finish callback closes both the dialog and the page.
 */
package com.daldato.dxcomponents;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.daldato.appupdate.DownloadProgressListener;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.dialog.DialogBuilder;

/**
 * 更新下载页面。显示更新下载过程，并提供停止下载的按钮。
 */
public class DownloadingActivity extends FragmentActivity implements DownloadProgressListener {
    // progress member
    DialerDialogFragment progressDialog;

    /**
     * Latest percentage: seeded from the intent (0 if absent), then overwritten by updateProgress
     * before each handler message.
     */
    int percent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        percent = intent.getIntExtra("download_percent", 0);
        showDownloadingDialog(percent);
    }

    @Override
    protected void onResume() {
        super.onResume();

        ComponentsInitializer.registerDownloadListener(this, this);
    }

    @Override
    protected void onPause() {
        // Unregistering here mirrors the registration in onResume, so the listener is in place
        // only while the activity is resumed.
        ComponentsInitializer.unregisterDownloadListener(this, this);
        super.onPause();
    }

    /**
     * 显示下载中的Dialog。包括下载进度、取消按钮。
     * 
     * @param percent 初始下载百分比。
     */
    private void showDownloadingDialog(int percent) {
        String appName = getString(R.string.app_name);

        CustomDialog dialog = new DialogBuilder(this).setTitle(getString(R.string.update_downloading_title))
                .setMessage(getString(R.string.update_downloading_message, appName,
                        percent + "%"))
                .setPositiveButton(R.string.update_downloading_stop, new StopDownloadListener(this))
                .setNegativeButton(R.string.update_downloading_return, new ReturnFromDownloadListener(this)).build();
        progressDialog = new DialerDialogFragment(dialog);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * 下载启动监听器。此页面不处理。
     */
    @Override
    public void onDownloadStart(Context context, String md5, long startTimestamp, long durationTimestamp) {
    }

    /**
     * 下载进度监听器。当下载过程中，此方法会被调用。
     */
    @Override
    public void onDownloadProgress(Context context, long loaded, long total) {
        if (progressDialog != null) {
            // The arguments go in as computePercent(totalLength, loadedLength), the reverse of the
            // callback's (loaded, total) order.
            int percent = computePercent(total, loaded);
            updateProgress(percent);
        }
    }

    /**
     * 下载结束监听器。当下载结束时，无论成功与否，此方法都被调用。
     */
    @Override
    public void onDownloadFinish(Context context, String md5, boolean result, int status, String errorMsg, int tips) {
        // Success and failure are treated alike; the page closes only when the dialog is showing,
        // and otherwise the callback does nothing.
        if (progressDialog != null && progressDialog.isVisible()) {
            progressDialog.dismiss();
            finish();
        }
    }

    private int computePercent(long totalLength, long loadedLength) {
        int percent = 0;
        if (totalLength > 0 && loadedLength > 0) {
            percent = (int) (loadedLength * 100 / totalLength);
        }

        return percent;
    }

    private void updateProgress(int percent) {
        this.percent = percent;

        // The handler is built on the main looper, so message 1 is processed on the UI thread
        // whatever thread delivered the callback; a new handler is created on each update.
        Handler handler = new ProgressHandler(this, getMainLooper());
        handler.sendEmptyMessage(1);
    }

}
