/*
 * Shows and edits how a tap on a list item behaves, choosing between expanding the item and
 * placing an outgoing call, and keeps the preference summary in step with that setting. refresh
 * reads the stored behavior and shows the on text or the off text. showDialog and outside callers
 * both go through the static showGuideDialog. The chosen index sits in the static selectedIndex,
 * which every dialog shares, and is written to Preferences only when the positive button is
 * pressed. The optional listener then runs after the write.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.enums.ListItemClickBehavior;

/**
 * 列表项点击行为引导Preference
 */
public class ListItemClickGuideAbsDialogPreference extends AbsDialogPreference {

    /**
     * 对话框内当前选中的选项
     */
    static int selectedIndex;

    public ListItemClickGuideAbsDialogPreference(Context context,
            AttributeSet attrs) {
        super(context, attrs);
    }

    public ListItemClickGuideAbsDialogPreference(Context context,
            AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Sets the summary as soon as the view hierarchy is inflated, so the stored behavior shows
        // before any dialog is opened.
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        // Only OUTGOING_CALL shows the on text; EXPAND and any other value show the off text.
        if (Preferences.getListItemClickBehavior() == ListItemClickBehavior.OUTGOING_CALL) {
            setValue(R.string.guide_on);
        } else {
            setValue(R.string.guide_off);
        }
    }

    @Override
    protected void showDialog() {
        // On confirmation the summary is recomputed, because the positive button has already
        // written the new behavior by the time onConfirmed runs.
        PositiveButtonClickListener l = new PositiveButtonClickListener() {

            @Override
            public void onConfirmed(DialogInterface dialog) {
                refresh();
            }
        };

        // Passing true means the description view is not attached; no dismiss listener is
        // registered.
        ListItemClickGuideAbsDialogPreference.showGuideDialog(getContext(), l, null, true);
    }

    /**
     * 显示引导对话框
     *
     * @param context 上下文
     * @param listener 点击"确定"后的响应
     * @param showCancelButton 为true时不显示说明文字
     * @param onDismissListener dismiss响应
     */
    public static void showGuideDialog(final Context context,
            final PositiveButtonClickListener listener, DialogInterface.OnDismissListener onDismissListener,
            boolean showCancelButton) {
        View viewdialog = LayoutInflater.from(context).inflate(R.layout.listitemclick_guide_dialog, null);
        ((TextView) viewdialog.findViewById(R.id.description)).setText(R.string.list_item_click_guide_dialog_description);
        // The order of these layouts fixes what each index means: 0 is EXPAND and 1 is
        // OUTGOING_CALL. The initial selection below and the switch in the positive handler must
        // keep the same order.
        int[] itemCheck = {R.layout.list_item_click_behavior_expand, R.layout.list_item_click_behavior_outgoing_call};

        // The static selectedIndex is reset from the stored preference on every call, so a choice
        // left from an earlier dialog never carries in. Any behavior other than EXPAND starts at
        // 1.
        if (Preferences.getListItemClickBehavior() == ListItemClickBehavior.EXPAND) {
            selectedIndex = 0;
        } else {
            selectedIndex = 1;
        }

        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(context);
        builder.setTitle(R.string.select_list_item_click_behavior);
        builder.showSingleChoiceViews(itemCheck, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichKind) {
                // Only records the choice; nothing is written until the positive button is
                // pressed, so picking an item and then cancelling leaves the preference unchanged.
                selectedIndex = whichKind;
            }

        });

        // The description view is attached only when showCancelButton is false; the cancel button
        // below is added in either case.
        if (!showCancelButton) {
            builder.setView(viewdialog);
        }

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // An index outside 0 and 1 writes nothing, but the listener below still runs.
                switch (selectedIndex) {
                    case 0:
                        Preferences.setListItemClickBehavior(ListItemClickBehavior.EXPAND);
                        break;
                    case 1:
                        Preferences.setListItemClickBehavior(ListItemClickBehavior.OUTGOING_CALL);
                        break;
                }
                if (listener != null) {
                    listener.onConfirmed(dialog);
                }
            }
        });
        // No handler is given, so cancelling writes no preference and calls no listener.
        builder.setNegativeButton(R.string.cancel, null);
        DialerAlertDialog dialog = builder.getDialog();
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
    }

    /**
     * 对话框选项点击“确定”的响应
     */
    public interface PositiveButtonClickListener {
        /**
         *
         * @param dialog 点击确认的Dialog
         *
         */
        void onConfirmed(DialogInterface dialog);
    }
}
