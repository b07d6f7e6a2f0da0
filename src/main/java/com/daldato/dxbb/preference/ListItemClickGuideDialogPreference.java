/*
 * Preference whose summary shows the current list-item click behaviour and whose dialog lets the
 * user switch between expanding and calling. showGuideDialog is static, so other screens can show
 * the same dialog with their own confirm callback and dismiss listener. The chosen index is kept
 * in the static selectedBehavior field, which the select listener and the confirm listener share.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.enums.ListItemClickBehavior;
import com.daldato.dxbb.AppSettings;

/**
 * <p>
 * Guide dialog for user to choose between list item click behaviors.
 * </p>
 *
 */
public class ListItemClickGuideDialogPreference extends DialogPreference {

    public ListItemClickGuideDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ListItemClickGuideDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        refreshValue();
    }

    @Override
    public void refreshValue() {
        super.refreshValue();

        // Only OUTGOING_CALL shows the outgoing-call text; every other behaviour shows the expand
        // text.
        if (AppSettings.getListItemClickBehavior() == ListItemClickBehavior.OUTGOING_CALL) {
            setValue(R.string.setting_item_click_outgoing_call);
        } else {
            setValue(R.string.setting_item_click_expand);
        }
    }

    @Override
    protected void showDialog() {
        final Context context = getContext();
        ConfirmCallback listener = new GuideDialogListener(this);
        // Passes showHints as true, so the tips view is not added when opened from this
        // preference.
        showGuideDialog(context, listener, null, true);
    }

    // Index of the behavior selected in the guide dialog.
    static int selectedBehavior;

    public static void showGuideDialog(Context context, ConfirmCallback listener,
            DialogInterface.OnDismissListener onDismiss, boolean showHints) {
        // Tips
        View tipsView = LayoutInflater.from(context).inflate(R.layout.dialog_hint_text_view, null);
        TextView tips = (TextView) tipsView.findViewById(R.id.text);
        tips.setText(R.string.setting_item_click_tips);

        // Read current settings and set initial selection
        int[] items = new int[] {
                R.layout.list_item_click_expand_guide, R.layout.list_item_click_outgoing_call_guide
        };
        // Index 0 is the expand layout and 1 the outgoing-call layout, matching the items array;
        // any behaviour other than EXPAND starts at 1.
        if (AppSettings.getListItemClickBehavior() == ListItemClickBehavior.EXPAND) {
            selectedBehavior = 0;
        } else {
            selectedBehavior = 1;
        }

        // Show the dialog
        DialogBuilder dlgb = new DialogBuilder(context);
        dlgb.setTitle(R.string.setting_item_click_title_hints);
        dlgb.setSingleChoiceItems(items, selectedBehavior, new ExpandGuideSelectListener());

        // The tips view is added only when showHints is false.
        if (!showHints) {
            dlgb.setView(tipsView);
        }

        dlgb.setPositiveButton(R.string.ok, new ConfirmClickListener(listener));
        dlgb.setNegativeButton(R.string.cancel, null);
        CustomDialog dlg = dlgb.create();
        // onDismiss may be null, as when the dialog is opened from showDialog.
        dlg.setOnDismissListener(onDismiss);

        dlg.show();
    }

}
