/*
 * Shows an informational dialog naming both SIM cards, reusing the call-chooser layout. The two
 * card buttons are made non-clickable and get no listener, so they only display the names. The
 * cancel button is relabelled as the enter-now action and simply dismisses the dialog.
 */
package com.baidu.diting.dualsim.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.diting.dualsim.DualSimManager;
import com.daldato.dxbb.R;

public class DualSimTipDialog extends Dialog implements View.OnClickListener {

    private TextView mTitleTv;

    private Button mPrimaryBtn;

    private Button mSecondBtn;

    private Button mOkBtn;

    public static void show(Context context) {
        DualSimTipDialog dialog = new DualSimTipDialog(context, R.style.custom_dialog);

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private DualSimTipDialog(Context context) {
        this(context, 0);
    }

    /**
     * Relies on the dual_call_dialog layout having title_tv, card_primary_btn, card_second_btn and
     * cancel_btn; its checkbox is left as the layout defines it.
     */
    private DualSimTipDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dual_call_dialog);

        mPrimaryBtn = (Button) findViewById(R.id.card_primary_btn);
        mSecondBtn = (Button) findViewById(R.id.card_second_btn);
        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mOkBtn = (Button) findViewById(R.id.cancel_btn);

        mTitleTv.setText(context.getString(R.string.dual_sim_tip));
        mOkBtn.setText(context.getString(R.string.dual_enter_now));
        mPrimaryBtn.setText(DualSimManager.INSTANCE.getSimFullName(true));
        mSecondBtn.setText(DualSimManager.INSTANCE.getSimFullName(false));

        mPrimaryBtn.setClickable(false);
        mSecondBtn.setClickable(false);

        mOkBtn.setOnClickListener(this);
    }

    private DualSimTipDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, 0);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Dismissing is the only action, since no other view has this dialog as its click
            // listener.
            case R.id.cancel_btn:

                dismiss();

                break;

            default:

                break;
        }
    }
}
