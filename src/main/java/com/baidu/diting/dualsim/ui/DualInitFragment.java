/*
 * Lets the user confirm names for both SIM cards, showing each card's operator and full name in a
 * SimCardEditItem. Edits flow back through the listeners. A name change is written to
 * DualSimManager and the displayed name is refreshed from it. Mode changes keep the two items in
 * step and decide whether the OK button is enabled, and OK removes the fragment.
 */
package com.baidu.diting.dualsim.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.diting.dualsim.DualSimManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.Operator;

public class DualInitFragment extends Fragment implements View.OnClickListener, View.OnTouchListener,
        SimCardEditItem.ModeChangeListener, SimCardEditItem.NameChangeListener {

    private SimCardEditItem mCard1Item;

    private SimCardEditItem mCard2Item;

    private TextView mTipTextView;

    private Button mOkButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the root consumes touches in onTouch so taps do not fall
        // through to views behind the fragment.
        View root = inflater.inflate(R.layout.dual_init_fragment, null);
        mCard1Item = (SimCardEditItem) root.findViewById(R.id.card1);
        mCard2Item = (SimCardEditItem) root.findViewById(R.id.card2);
        root.setOnTouchListener(this);
        mCard1Item.setNameChangeListener(this);
        mCard2Item.setNameChangeListener(this);
        mCard1Item.setModeChangeListener(this);
        mCard2Item.setModeChangeListener(this);

        mTipTextView = (TextView) root.findViewById(R.id.tv_tip);
        mOkButton = (Button) root.findViewById(R.id.btn_ok);
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mCard1Item.setBackgroundResource(R.drawable.bg_card1);
        mCard2Item.setBackgroundResource(R.drawable.bg_card2);
        Operator card1 = DualSimManager.INSTANCE.getOperator(true);
        Operator card2 = DualSimManager.INSTANCE.getOperator(false);
        // Indexes 0 and 1 tie each item to the first and second slot.
        mCard1Item.setData(card1, 0);
        mCard2Item.setData(card2, 1);
        mCard1Item.setName(DualSimManager.INSTANCE.getSimFullName(true));
        mCard2Item.setName(DualSimManager.INSTANCE.getSimFullName(false));
        // When both cards report the same operator, a tip is shown in colour c4.
        if (DualSimManager.INSTANCE.getOperator(true) == DualSimManager.INSTANCE
                .getOperator(false)) {
            mTipTextView.setText(getResources().getString(R.string.dual_same_tip));
            mTipTextView.setTextColor(getResources().getColor(R.color.c4));
        }
        mOkButton.setOnClickListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    @Override
    public void onNameChanged(String name, SimCardEditItem simCardEditItem) {
        if (simCardEditItem == mCard1Item) {
            // The item's current name, not the name argument, is stored; the label is then
            // replaced with the manager's full name, so it matches what other screens display.
            DualSimManager.INSTANCE.setPrimaryCustomName(simCardEditItem.getName());
            simCardEditItem.setName(DualSimManager.INSTANCE.getSimFullName(true));
        } else {
            DualSimManager.INSTANCE.setSecondCustomName(simCardEditItem.getName());
            simCardEditItem.setName(DualSimManager.INSTANCE.getSimFullName(false));
        }
    }

    @Override
    public void onModeChange(SimCardEditItem simCardEditItem) {
        // When one item reports mode 0, the other is switched with toViewMode.
        if (simCardEditItem.getMode() == 0) {
            if (simCardEditItem == mCard1Item) {
                mCard2Item.toViewMode();
            } else {
                mCard1Item.toViewMode();
            }
        }
        // OK is enabled only while both items report mode 1; for example, modes 1 and 0 keep it
        // disabled.
        if (mCard1Item.getMode() == 1
                && mCard2Item.getMode() == 1) {
            mOkButton.setEnabled(true);
        } else {
            mOkButton.setEnabled(false);
        }

    }

    @Override
    public void onClick(View v) {
        if (v == mOkButton) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .remove(this).commit();
        }

    }

}
