/*
 * showInputDialog inflates the editor layout, applies the optional settings, then builds a
 * DialerAlertDialog whose two buttons read the editor at click time and pass the text to the
 * listener. Both callbacks capture the editor itself, so they report what the user typed, not the
 * prefilled value. Focus and soft-input mode are set before show, so the window opens with the
 * keyboard already up.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

/**
 * Dialogs built on DialerAlertDialog that the settings and report screens share.
 */
public class CustomDialogUtils {

    /**
     * Both callbacks get the editor's text as it is when the button is pressed.
     */
    public interface OnInputButtonClickListener {
        void onClickOk(DialogInterface dialog, int which, String text);

        void onClickCancel(DialogInterface dialog, int which, String text);
    }

    /**
     * Shows a one-line text input dialog. hintRes and inputType of -1 leave the editor's own
     * hint and input type; text, when not empty, is prefilled with the cursor after it; filters
     * may be null. With showSoftInput the editor takes focus and the keyboard opens with the
     * dialog.
     */
    public static void showInputDialog(Context context, int titleRes, int okRes, int cancelRes,
            int hintRes, int inputType, CharSequence text, boolean showSoftInput, InputFilter[] filters,
            final OnInputButtonClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_edit_text, null);
        final EditText editText = (EditText) view.findViewById(R.id.et_text);
        if (hintRes != -1) {
            editText.setHint(hintRes);
        }
        if (inputType != -1) {
            editText.setInputType(inputType);
        }
        if (filters != null) {
            editText.setFilters(filters);
        }
        if (!TextUtils.isEmpty(text)) {
            editText.setText(text);
            // Moving the selection to the text's length puts the cursor after the prefilled text,
            // e.g. after "abc" at offset 3.
            editText.setSelection(editText.getText().length());
        }

        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(context);
        builder.setTitleResource(titleRes)
                .applyView(view)
                .putPositiveButtonRes(okRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // listener is called without a null check, so callers must pass one.
                        listener.onClickOk(dialog, which, editText.getText().toString());
                    }
                })
                .putNegativeButtonRes(cancelRes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onClickCancel(dialog, which, editText.getText().toString());
                    }
                });

        DialerAlertDialog dialog = builder.getDialog();
        if (showSoftInput) {
            editText.requestFocus();
            // SOFT_INPUT_STATE_ALWAYS_VISIBLE asks the window to show the keyboard when it gains
            // focus; setting it before show applies it to the first appearance.
            dialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        dialog.show();
    }
}
