/*
 * Shows a dialog asking which SIM to place a call from, with each button labelled with the
 * manager's full SIM name. The static show() builds it only for a non-empty number and sets that
 * number before display. A click dials through the detected ISimInterface for the chosen slot, or
 * through ContactUtils without a slot when none was detected. When the checkbox is ticked, the
 * choice is also saved as the default dial preference.
 */
package com.baidu.diting.dualsim.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.baidu.android.common.utils.StringUtils;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.models.ISimInterface;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.utils.ContactUtils;

public class DualCallDialog extends Dialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    private TextView mTitleTv;

    private Button mPrimaryBtn;

    private Button mSecondBtn;

    private Button mCancelBtn;

    private CheckBox mCheckbox;

    private String mNumber;

    /**
     * Mirrors the checkbox and is read only at click time, to decide whether to persist the chosen
     * card.
     */
    private boolean mSetDefault = false;

    public static void show(Context context, String number) {
        if (!StringUtils.isEmpty(number)) {
            // The number is assigned after construction because no constructor takes it; it has to
            // be set before any button can be clicked.
            DualCallDialog dialog = new DualCallDialog(context, R.style.custom_dialog);

            dialog.mNumber = number;
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private DualCallDialog(Context context) {
        this(context, 0);
    }

    /**
     * Views are found and labelled here, so the layout must contain the title, both card buttons,
     * the cancel button and the checkbox.
     */
    private DualCallDialog(Context context, int theme) {
        super(context, theme);

        setContentView(R.layout.dual_call_dialog);

        mTitleTv = (TextView) findViewById(R.id.title_tv);
        mPrimaryBtn = (Button) findViewById(R.id.card_primary_btn);
        mSecondBtn = (Button) findViewById(R.id.card_second_btn);
        mCancelBtn = (Button) findViewById(R.id.cancel_btn);
        mCheckbox = (CheckBox) findViewById(R.id.set_default_checkbox);

        mPrimaryBtn.setOnClickListener(this);
        mSecondBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);
        mCheckbox.setOnCheckedChangeListener(this);

        mPrimaryBtn.setText(DualSimManager.INSTANCE.getSimFullName(true));
        mSecondBtn.setText(DualSimManager.INSTANCE.getSimFullName(false));
        mTitleTv.setText(context.getString(R.string.dual_sim_choose));
        mCancelBtn.setText(context.getString(R.string.cancel));
    }

    private DualCallDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        this(context, 0);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            mSetDefault = true;
        } else {
            mSetDefault = false;
        }
    }

    @Override
    public void onClick(View v) {

        // The SIM adapter is looked up on each click; a null here means no dual-SIM adapter is
        // available, and dialling falls back to a plain call.
        ISimInterface sim = DualSimManager.INSTANCE.getSimCard();

        switch (v.getId()) {

            case R.id.card_primary_btn:

                // Preference value 1 records the first card as default; the call itself goes out
                // on slot 0.
                if (mSetDefault == true) {
                    Preferences.setDualSimDial(1);
                }

                if (sim != null) {
                    sim.directCall(getContext(), mNumber, 0);
                } else {
                    ContactUtils.call(getContext(), mNumber);
                }
                dismiss();

                break;

            case R.id.card_second_btn:

                // Value 2 stores the second card as default, and the call goes out on slot 1.
                if (mSetDefault == true) {
                    Preferences.setDualSimDial(2);
                }

                if (sim != null) {
                    sim.directCall(getContext(), mNumber, 1);
                } else {
                    ContactUtils.call(getContext(), mNumber);
                }
                dismiss();

                break;

            case R.id.cancel_btn:

                dismiss();

                break;

            default:

                break;
        }
    }

}
