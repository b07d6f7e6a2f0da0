/*
 * Shows a one-button dialog whose message names an app label and reports the confirm tap to a
 * listener. The label and the listener are set on the instance before show(), and onCreate builds
 * the view from them.
 */
package com.baidu.diting.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.R;

/**
 * Tells the user that the new version of the app is installed and offers to open it.
 */
public class MigrationDialog extends Dialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private OnConfirmListener onConfirmListener;

    private String appLabel;

    public MigrationDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // appLabel is read only once, when the dialog is first created, so setAppLabel must come
        // before the first show(); a later call does not change the text.
        setContentView(R.layout.migration_dialog);
        ((TextView) findViewById(R.id.migration_message)).setText(
                getContext().getString(R.string.migration_dialog_message, appLabel));
        findViewById(R.id.migration_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the listener runs, so a listener that opens another
                // screen does not leave the dialog showing over it.
                dismiss();
                if (onConfirmListener != null) {
                    onConfirmListener.onConfirm();
                }
            }
        });
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        onConfirmListener = listener;
    }

    public void setAppLabel(String label) {
        appLabel = label;
    }
}
