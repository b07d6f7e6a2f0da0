/*
 * Settings screen for dual-SIM calls. Three radio buttons choose the default dial preference: 0
 * always asks, 1 uses the first card, 2 uses the second. Two name preferences let the user rename
 * each card. The stored preference selects the initial radio button, and each click saves the new
 * value and logs a statistics event. A completed rename is written to DualSimManager, and then
 * both the radio label and the preference title are refreshed with the resulting full name.
 */
package com.baidu.diting.dualsim.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.dualsim.DualSimManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

public class DualSetFragment extends BaseFragment implements View.OnClickListener {

    private RadioButton mAskBtn;

    private RadioButton mPrimaryBtn;

    private RadioButton mSecondaryBtn;

    private SetDualSimCardNamePreference mCard1Set;

    private SetDualSimCardNamePreference mCard2Set;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dual_set_fragment, container, false);

        mAskBtn = (RadioButton) root.findViewById(R.id.ask_r_btn);
        mPrimaryBtn = (RadioButton) root.findViewById(R.id.primary_r_btn);
        mSecondaryBtn = (RadioButton) root.findViewById(R.id.second_r_btn);
        mCard1Set = (SetDualSimCardNamePreference) root.findViewById(R.id.pref_card1);
        mCard2Set = (SetDualSimCardNamePreference) root.findViewById(R.id.pref_card2);

        mAskBtn.setOnClickListener(this);
        mPrimaryBtn.setOnClickListener(this);
        mSecondaryBtn.setOnClickListener(this);

        int choose = Preferences.getDualSimDial();
        // Any stored value other than 0 or 1 checks the second-card button.
        if (choose == 0) {
            mAskBtn.setChecked(true);
        } else if (choose == 1) {
            mPrimaryBtn.setChecked(true);
        } else {
            mSecondaryBtn.setChecked(true);
        }

        // Radio labels get the card names only in dual mode, while the preference titles below are
        // set in every case.
        if (DualSimManager.INSTANCE.isDualMode()) {
            mPrimaryBtn.setText(DualSimManager.INSTANCE.getSimFullName(true));
            mSecondaryBtn.setText(DualSimManager.INSTANCE.getSimFullName(false));
        }

        mCard1Set.setTitle(DualSimManager.INSTANCE.getSimFullName(true));
        mCard2Set.setTitle(DualSimManager.INSTANCE.getSimFullName(false));

        mCard1Set.setEditCompleteListener(new SetDualSimCardNamePreference.OnEditCompleteListener() {
            @Override
            public void onEditComplete(String result) {
                // The custom name is stored first so that getSimFullName(true) returns the updated
                // text used for both labels.
                DualSimManager.INSTANCE.setPrimaryCustomName(result);
                String primaryName = DualSimManager.INSTANCE.getSimFullName(true);
                mPrimaryBtn.setText(primaryName);
                mCard1Set.setTitle(primaryName);
            }
        });

        mCard2Set.setEditCompleteListener(new SetDualSimCardNamePreference.OnEditCompleteListener() {
            @Override
            public void onEditComplete(String result) {
                DualSimManager.INSTANCE.setSecondCustomName(result);
                String secondName = DualSimManager.INSTANCE.getSimFullName(false);
                mSecondaryBtn.setText(secondName);
                mCard2Set.setTitle(secondName);
            }
        });

        return root;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ask_r_btn:
                // These are the same codes DualCallDialog stores when its default checkbox is
                // ticked.
                Preferences.setDualSimDial(0);
                StatWrapper.event(getActivity(), "id_dual_ask_always", "data", 1);
                break;
            case R.id.primary_r_btn:
                Preferences.setDualSimDial(1);
                StatWrapper.event(getActivity(), "id_dual_use_card_1", "data", 1);
                break;
            case R.id.second_r_btn:
                Preferences.setDualSimDial(2);
                StatWrapper.event(getActivity(), "id_dual_use_card_2", "data", 1);
                break;
            default:
                break;
        }

    }

}
