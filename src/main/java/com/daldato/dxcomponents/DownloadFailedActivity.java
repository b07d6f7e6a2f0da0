/*
 * Opened from the download-failure notification. It reads the failure code from the
 * download_failed_result extra and looks up its message through ComponentsInitializer. It then
 * either closes at once or shows a retry/return dialog whose buttons are handled by
 * RetryDownloadListener and ReturnFromFailureListener, each given this activity.
 */
package com.daldato.dxcomponents;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.dialog.DialogBuilder;

/**
 * 下载失败页面。通过Dialog提示用户下载失败，并提供重新下载和返回的选项；结果为8时直接关闭页面。
 */
public class DownloadFailedActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra yields 0, which still takes the dialog branch with whatever message
        // getFailedMessage returns for 0.
        int result = getIntent().getIntExtra("download_failed_result", 0);
        String message = ComponentsInitializer.getFailedMessage(this, result);
        // Code 8 closes the page without a dialog; the message looked up above is not used on that
        // path.
        if (result == 8) {
            finish();
        } else {
            showFailureDialog(message);
        }
    }

    /**
     * 显示下载失败的Dialog，用户可以重试、返回。
     * 
     * @param text 提示内容。
     */
    private void showFailureDialog(String text) {
        CustomDialog dialog = new DialogBuilder(this).setTitle(getString(R.string.update_download_failed_title)).setMessage(text)
                .setPositiveButton(R.string.update_download_failed_retry, new RetryDownloadListener(this))
                .setNegativeButton(R.string.update_download_failed_return, new ReturnFromFailureListener(this)).build();
        DialerDialogFragment fragment = new DialerDialogFragment(dialog);
        fragment.setCanceledOnTouchOutside(true);
        fragment.show(getSupportFragmentManager(), "dialog");
    }

}
