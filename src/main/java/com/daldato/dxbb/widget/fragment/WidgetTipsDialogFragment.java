/*
 * Shows a tips dialog over the host activity with a close button and an add button; add brings up
 * the home screen first. Either button dismisses the dialog, and its dismiss listener then
 * finishes the activity.
 */
package com.daldato.dxbb.widget.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

public class WidgetTipsDialogFragment extends BaseFragment implements
        DialogInterface.OnDismissListener, View.OnClickListener {

    private DialerAlertDialog tipsDialog;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showTipsDialog();
    }

    private void showTipsDialog() {
        View content = View.inflate(getActivity(), R.layout.widget_tips_dialog_view, null);

        Button btn = (Button) content.findViewById(R.id.btn_close);
        btn.setOnClickListener(this);
        btn = (Button) content.findViewById(R.id.btn_add);
        btn.setOnClickListener(this);

        tipsDialog = new DialerAlertDialog.Builder(getActivity())
                .setFrameBackground(R.drawable.fn_call_dialog_bg).applyView(content).getDialog();

        tipsDialog.setOnDismissListener(this);

        tipsDialog.show();
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.btn_add) {
            // A MAIN intent with the HOME category, started in a new task, brings up the home
            // screen; if no activity handles it, the exception is only printed and the dialog
            // still closes.
            Intent i = new Intent("android.intent.action.MAIN");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addCategory("android.intent.category.HOME");
            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (tipsDialog != null && tipsDialog.isShowing()) {
            tipsDialog.dismiss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        getActivity().finish();
    }
}
