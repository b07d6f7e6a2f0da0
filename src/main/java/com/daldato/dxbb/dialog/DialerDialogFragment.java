/*
 * Hosts a Dialog built elsewhere inside a support DialogFragment. onCreateDialog hands that dialog
 * back unchanged, and STYLE_NO_FRAME is applied. On cancel, the host activity is finished first if
 * setFinishOnCancel(true) was called, and then the listener from setCancelListener is told.
 */
package com.daldato.dxbb.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

public class DialerDialogFragment extends DialogFragment {

    private Dialog dialog;
    DialogInterface.OnCancelListener cancelListener;
    private boolean finishOnCancel = false;

    public DialerDialogFragment() {

    }

    public DialerDialogFragment(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (finishOnCancel) {
            getActivity().finish();
        }

        if (cancelListener != null) {
            cancelListener.onCancel(dialogInterface);
        }
    }

    public void setCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setFinishOnCancel(boolean b) {
        finishOnCancel = b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The system recreates this fragment without the dialog it was given, so it closes.
        if (dialog == null) {
            // Turning off dialog mode before dismissing stops the fragment from trying to show the
            // null result of onCreateDialog.
            setShowsDialog(false);
            dismiss();
        }
        setStyle(DialogFragment.STYLE_NO_FRAME, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialog;
    }

}
