/*
 * Shows a normal-update prompt whose full text arrives ready-made in the message extra. onCreate
 * first clears UpdateReceiver's notification. It then shows a cancelable dialog whose cancel and
 * ok buttons are handled by NormalCancelListener and NormalOkListener.
 */
package com.daldato.dxcomponents;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.dialog.DialogBuilder;

/**
 * 显示普通更新提示的activity。通过Dialog提示更新，并提供确定、取消的选项。
 */
public class NormalUpdateActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateReceiver.cancelNotification(this);

        Intent intent = getIntent();

        String updateInfo = intent.getStringExtra("message");
        // A null or empty message shows nothing, and the activity is not finished, so it stays
        // open with no content.
        if (!TextUtils.isEmpty(updateInfo)) {
            showUpdateDialog(updateInfo);
        }
    }

    /**
     * 显示普通更新的Dialog提示
     * 
     * @param text
     */
    private void showUpdateDialog(String text) {
        CustomDialog dialog =
                new DialogBuilder(this).setTitle(getText(R.string.update_remind_dialog_title)).setMessage(text)
                        .setNegativeButton(R.string.update_remind_dialog_cancel, new NormalCancelListener(this))
                        .setPositiveButton(R.string.update_remind_dialog_ok, new NormalOkListener(this), true).build();

        DialerDialogFragment fragment = new DialerDialogFragment(dialog);
        fragment.setCancelable(true);
        fragment.setCanceledOnTouchOutside(true);
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    /**
     * Hands the closed dialog to ComponentsInitializer.handleDialogClosed; unlike
     * NewUpdateActivity.onDialogClosed, it does not call finish().
     */
    final void onDialogClosed(Context context, DialogInterface dialog) {
        ComponentsInitializer.handleDialogClosed(context, dialog);
    }

}
