/*
 * Edits a dual-SIM card name through a preference. Opening the dialog shows an input dialog that
 * starts from the preference's current title and accepts at most four characters. The text
 * confirmed with OK goes only to the registered OnEditCompleteListener, and Cancel does nothing.
 */
package com.baidu.diting.dualsim.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.util.AttributeSet;

import com.baidu.diting.ui.widget.CustomDialogUtils;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.AbsDialogPreference;

/**
 * 设置双卡名称
 */
public class SetDualSimCardNamePreference extends AbsDialogPreference {

    /**
     * Receives the text confirmed with OK. The preference never changes its own title, so a
     * listener that wants the next dialog to start from the new name must call setTitle.
     */
    public interface OnEditCompleteListener {
        void onEditComplete(String newName);
    }

    private OnEditCompleteListener mListener;

    public SetDualSimCardNamePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SetDualSimCardNamePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    public SetDualSimCardNamePreference(Context context) {
        super(context);

    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps mTitle equal to the shown title, because showDialog prefills the input from
        // mTitle.
        mTitle = title;
    }

    @Override
    protected void showDialog() {
        InputFilter[] filter = new InputFilter[1];
        // Caps typed input at 4 characters, the same limit as SimCardEditItem.MAX_CHAR_COUNT.
        filter[0] = new InputFilter.LengthFilter(4);
        CustomDialogUtils.showInputDialog(getContext(), R.string.dual_set_simcard_title, R.string.ok,
                R.string.cancel, R.string.dual_set_simcard_input_tip, -1, mTitle, true, filter,
                new CustomDialogUtils.OnInputButtonClickListener() {

                    @Override
                    public void onClickOk(DialogInterface dialog, int id, String name) {
                        // With no listener registered, the confirmed name is dropped.
                        if (mListener != null) {
                            mListener.onEditComplete(name);
                        }
                    }

                    @Override
                    public void onClickCancel(DialogInterface dialog, int id, String name) {
                    }
                });
    }

    public void setEditCompleteListener(OnEditCompleteListener listener) {
        this.mListener = listener;
    }
}
