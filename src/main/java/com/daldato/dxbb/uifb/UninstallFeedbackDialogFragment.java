/*
 * Shows a feedback dialog as soon as the fragment's activity is ready. The dialog has a custom
 * title with an icon, a title and a summary, a free-text field, and a single-choice list of
 * reasons taken from a string array. It also has cancel and OK buttons. The list, confirm and
 * dismiss listeners each receive this fragment, and the confirm listener also receives the text
 * field. sendFeedback passes a text to FeedbackReporter under the "uninstall" tag.
 */
package com.daldato.dxbb.uifb;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxcomponents.FeedbackReporter;

public class UninstallFeedbackDialogFragment extends BaseFragment {
    /**
     * Filled from resources in showDialog before any listener is built, so listeners that hold
     * this fragment can read the options by index.
     */
    String[] items;
    int selectedIndex;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getActivity() is attached by now, and showDialog needs it as the dialog's context.
        showDialog();
    }

    private void showDialog() {
        Context context = getActivity();
        LayoutInflater inflater = LayoutInflater.from(context);

        CustomDialog dg = null;
        View titleView = inflater.inflate(R.layout.dialog_titleview, null);
        ImageView iv = (ImageView)titleView.findViewById(R.id.icon);
        TextView tvTitle = (TextView)titleView.findViewById(R.id.title);
        TextView tvSummary = (TextView)titleView.findViewById(R.id.summary);

        iv.setImageResource(R.drawable.uninstall_icon_smile);
        tvTitle.setText(R.string.uninstall_feedback_dialog_title);
        tvSummary.setText(R.string.uninstall_feedback_dialog_summary);

        View content = inflater.inflate(R.layout.dialog_edit_text, null);
        // The confirm listener reads this field when OK is pressed, so it is captured as final.
        final EditText et = (EditText)content.findViewById(R.id.text);
        items = context.getResources().getStringArray(R.array.uninstall_feedback_items);

        dg = new DialogBuilder(context)
                .setCustomTitle(titleView)
                .setView(content)
                .setSingleChoiceItems(items, 5, new ItemClickListener(this))
                .setNegativeButton(R.string.uninstall_feedback_cancel, null)
                .setPositiveButton(R.string.uninstall_feedback_ok, new ConfirmListener(this, et),
                        true).create();

        // Set on the dialog built above, not through the builder, so it fires however the dialog
        // closes.
        dg.setOnDismissListener(new DismissListener(this));

        dg.show();
    }

    /**
     * Package-private and final, so it can be called by the listener objects created in
     * showDialog.
     */
    final void sendFeedback(String text) {
        FeedbackReporter reporter = FeedbackReporter.getInstance(getActivity());
        reporter.report(text, "uninstall");
    }
}
