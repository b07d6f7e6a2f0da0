/*
 * Headless fragment that asks the user which SIM to call a number from and then finishes its host
 * activity. The number comes from the activity intent's "number" extra. With no dual-SIM
 * extension, single-SIM mode or an empty number it finishes at once; otherwise it builds a dialog
 * with one button per SIM. Dismissing the dialog, however that happens, finishes the activity too.
 */
package com.daldato.dxbb.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.extension.DualSimExtension.DrawableType;
import com.daldato.dxbb.extension.ExtensionHelper;

public class DXbbCallFragment extends BaseFragment implements DialogInterface.OnDismissListener {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        DualSimExtension dualSim = ExtensionHelper.getInstance(activity).getDualSimExtension();

        String number = activity.getIntent().getStringExtra("number");

        // Any of the three conditions leaves nothing to choose, so the activity ends without
        // showing any UI.
        if (dualSim == null || !dualSim.isDualMode() || TextUtils.isEmpty(number)) {
            getActivity().finish();
        } else {
            showSimSelectionDialog(number, activity, dualSim);
        }
    }

    private void showSimSelectionDialog(String number, Context context, DualSimExtension dualSim) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setTitle(R.string.select_sim_card);

        View view = LayoutInflater.from(context).inflate(R.layout.dual_sim_selection, null);
        builder.setView(view);

        AlertDialog dialog = builder.create();

        // Both buttons are wired after create() so each click listener can be handed the dialog it
        // belongs to.
        setupSimButton(view, true, number, dialog, dualSim);
        setupSimButton(view, false, number, dialog, dualSim);

        dialog.setOnDismissListener(this);

        dialog.show();
    }

    private void setupSimButton(View root, boolean isPrimary, String number, Dialog dialog, DualSimExtension dualSim) {
        final Button button = (Button) root.findViewById(isPrimary ? R.id.sim_primary : R.id.sim_secondary);
        button.setCompoundDrawablesWithIntrinsicBounds(null, dualSim.getDrawable(DrawableType.SIM, isPrimary), null,
                null);
        button.setText(dualSim.getName(isPrimary));
        button.setOnClickListener(new SimButtonClickListener(this, dualSim, number, isPrimary, dialog));
        // A SIM that is not ready still shows its name and icon but cannot be tapped.
        button.setEnabled(dualSim.isSimReady(isPrimary));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getActivity().finish();
    }
}
