/*
 * Reads a dialog flag and a phone number from the host activity's intent, then shows one of five
 * dialogs that let the user label the number, add it to the blacklist, or both. onActivityCreated
 * records that the dialog was displayed and passes control to one show method; two of the flags
 * share showBlacklistChoiceDialog with different summary text. Every action handler and dismiss
 * listener finishes the host activity, so the activity lives only as long as its single dialog.
 * The label dialogs rebuild the shared labels array, and their click handlers read it through
 * selectedIndex.
 */
package com.daldato.dxbb.stranger.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.Utils;
import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.firewall.FirewallProviderManager;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.stranger.ReportDialogDisplayUtils;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.List;

/**
 * 标记陌生号码的dialog多次使用，framework统一管理
 */
public class StrangeNumberDialogFragment extends BaseFragment {

    /**
     * Log tag for the error-level trace written when a dialog is requested.
     */
    private static final String TAG = "StrangeNumberDialogFragment";
    /**
     * Intent extra holding the number; if it is null or empty, the activity is finished before any
     * dialog is built.
     */
    public static final String EXTRA_INCOMING_NUMBER = "incomingNumber";

    /**
     * 未标记过的号码，提供标记
     */
    public static final String FLAG_UNMARKED_NUMBER_DIALOG = "stranger.unmarked.number.dialog";

    /**
     * 已被标记的陌生号码，提供加入黑名单的功能
     */
    public static final String FLAG_MARKED_RING_ONCE_DIALOG = "stranger.marked.ringonce.dialog";

    /**
     * 已被标记过的陌生号码，提供重新标记及加入黑名单的功能
     */
    public static final String FLAG_MARKED_NUMBER_DIALOG = "stranger.marked.number.dialog";

    /**
     * 未标记的号码，提供加入黑名单并标记为响一声
     */
    public static final String FLAG_UNMARKED_RING_ONCE_DIALOG = "stranger.unmared.ringonce.dialog";

    /**
     * 已被标记为响一声的号码，提供陌生号码标记功能
     */
    public static final String FLAG_MARKED_RING_ONCE_STRANGER_NUMBER_DIALOG = "stranger.marked.ringonce.stranger.number.dialog";

    /**
     * 间隔时间（毫秒）
     */
    public static final String EXTRA_INTERVAL_TIME = "stranger.intervel.time";

    /**
     * 给号码指明已经打的标签
     */
    public static final String EXTRA_MARKED_LABEL = "stranger.marked.label";

    /**
     * 陌生号码标签次数
     */
    public static final String EXTRA_MARKED_COUNT = "stranger.marked.count";
    /**
     * 要显示的对话框类型
     */
    public static final String EXTRA_FLAG = "stranger.flag";

    /**
     * Upper bound for a custom label typed in the marked-number dialog; the LengthFilter stops
     * input beyond 10 characters as it is typed.
     */
    private static final int MAX_LABEL_LENGTH = 10;
    /**
     * Fallback mark count used when the intent carries no EXTRA_MARKED_COUNT, shared by the three
     * branches that show a count.
     */
    private static final int DEFAULT_MARKED_COUNT = 3;

    /**
     * Label names shown in the current single-choice list, rebuilt by each label dialog; click
     * handlers index into it, so it must stay the same array that was passed to the dialog.
     */
    private String[] labels;

    /**
     * Row last chosen in a label list; the marked-number dialog sets it to the preselected row so
     * that pressing report without touching the list uses that row.
     */
    private int selectedIndex;

    /**
     * Runs once the host activity exists, so getActivity() and its intent can be read here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        String flag = getActivity().getIntent().getStringExtra(EXTRA_FLAG);
        final String incomingNumber = getActivity().getIntent().getStringExtra(EXTRA_INCOMING_NUMBER);
        // A missing flag or number means no dialog can be built, so the activity ends at once; a
        // flag that matches none of the five constants falls through every branch and shows
        // nothing.
        if (flag == null || TextUtils.isEmpty(incomingNumber)) {
            activity.finish();
        } else {
            // Fills the label cache before any branch builds its label list.
            ensureLabelsLoaded();
            DXbbLog.logError(TAG, "onActivityCreated:" + incomingNumber);
            if (flag.equals(FLAG_UNMARKED_NUMBER_DIALOG)) {
                // Records that the report dialog of this type was shown for this number. The types
                // used are 1, 2, 4, 8 and 16 for the five flags in order.
                showReportDialog(activity, incomingNumber, 1);
                // An interval of 0 (also the default) leaves the summary line of the unmarked
                // dialog unset.
                long intervel = intent.getLongExtra(EXTRA_INTERVAL_TIME, 0);
                showUnmarkedNumberDialog(incomingNumber, intervel);
            } else if (flag.equals(FLAG_MARKED_RING_ONCE_DIALOG)) {
                showReportDialog(activity, incomingNumber, 2);
                // Count of earlier ring-once marks, formatted into the blacklist tip.
                int count = intent.getIntExtra(EXTRA_MARKED_COUNT, DEFAULT_MARKED_COUNT);
                showAddToBlacklistDialog(incomingNumber, count);
            } else if (flag.equals(FLAG_MARKED_NUMBER_DIALOG)) {
                showReportDialog(activity, incomingNumber, 4);
                // If this extra is absent, no list row equals it, so the marked-number dialog
                // preselects row 0.
                String label = intent.getStringExtra(EXTRA_MARKED_LABEL);
                int count = intent.getIntExtra(EXTRA_MARKED_COUNT, DEFAULT_MARKED_COUNT);
                showMarkedNumberDialog(incomingNumber, count, label);
            } else if (flag.equals(FLAG_UNMARKED_RING_ONCE_DIALOG)) {
                showReportDialog(activity, incomingNumber, 8);
                showStrangeNumberDialog(incomingNumber);
            } else if (flag.equals(FLAG_MARKED_RING_ONCE_STRANGER_NUMBER_DIALOG)) {
                showReportDialog(activity, incomingNumber, 16);
                int count = intent.getIntExtra(EXTRA_MARKED_COUNT, DEFAULT_MARKED_COUNT);
                showRingOnceMarkDialog(incomingNumber, count);
            }
        }
    }

    /**
     * Loads labels only when the cached JSON string is null or empty, so a warm cache is reused
     * instead of reloaded.
     */
    private void ensureLabelsLoaded() {
        if (TextUtils.isEmpty(Preferences.getMarkedLabelCachedJsonArray())) {
            PhoneLabelUtils.loadMarkedLabels();
        }
    }

    /**
     * Only records the display through ReportDialogDisplayUtils; each branch then builds its own
     * dialog.
     */
    private void showReportDialog(final Context context, final String number, final int reportType) {
        ReportDialogDisplayUtils.addAlreadyDisplayedReportDialog(context, number, reportType);
    }

    /**
     * 显示号码被标记为“响一声”的次数，并提供标签选择来标记号码
     * 
     * @param incomingNumber
     * @param count
     */
    private void showRingOnceMarkDialog(final String incomingNumber, final int count) {
        // Header shows the number, its location, and a summary naming the count and the ring-once
        // label.
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_titleview, null);
        TextView title = (TextView)titleView.findViewById(R.id.title);
        TextView subtitle = (TextView)titleView.findViewById(R.id.subtitle);
        title.setText(incomingNumber);
        subtitle.setText(PhoneNumberUtils.getLocation(incomingNumber));
        TextView summaryView = (TextView)titleView.findViewById(R.id.summary);
        summaryView.setText(getString(R.string.stranger_dailog_mark_number_summary, Integer.toString(count),
                getString(R.string.fixed_marked_label_ringonce)));

        // Label list built from resource-defined labels via buildLabelJson and turned into models
        // by getMarkedLabels; only their names are kept.
        List<MarkedLabelModel> marks = MarkStrangeNumberManager.getMarkedLabels(getActivity(),
                MarkStrangeNumberManager.buildLabelJson(getResources()));

        labels = new String[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            labels[i] = marks.get(i).getName();
        }
        DialerAlertDialog dialog;
        final Activity activity = getActivity();
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(getActivity()).setCustomView(titleView);
        // -1 preselects no row; a single tap marks the number straight away, since this dialog has
        // no confirm button.
        builder.showSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                String label = labels[selectedIndex];

                MarkStrangeNumberManager.markNumber(activity, incomingNumber, label);
                Toast.makeText(activity, R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();
                finishActivity();
            }

        }).putNegativeButtonRes(R.string.button_text_close, null);

        dialog = builder.getDialog();
        // Closing with the Close button or back still ends the host activity, so no blank screen
        // is left behind.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                finishActivity();
            }

        });

        dialog.show();
    }

    /**
     * 已经被标记过的陌生号码，提供重新标记及加入黑名单的功能
     * 
     * @param incomingNumber
     * @param count
     * @param label
     */
    private void showMarkedNumberDialog(final String incomingNumber, final int count, final String label) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // title
        View titleView = inflater.inflate(R.layout.dialog_titleview, null);
        TextView title = (TextView)titleView.findViewById(R.id.title);
        TextView subtitle = (TextView)titleView.findViewById(R.id.subtitle);
        title.setText(incomingNumber);
        subtitle.setText(PhoneNumberUtils.getLocation(incomingNumber));
        TextView summaryView = (TextView)titleView.findViewById(R.id.summary);
        summaryView.setText(getString(R.string.stranger_dailog_mark_number_summary, Integer.toString(count), label));

        // customView: edit
        View customView = inflater.inflate(R.layout.dialog_edit_text, null);
        // Free-text field for a new label, read only when the chosen row is the label from
        // R.string.fixed_marked_label_6.
        final EditText editText = (EditText)customView.findViewById(R.id.et_text);
        editText.setHint(R.string.stranger_dialog_edittext_hints);
        editText.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(MAX_LABEL_LENGTH)
        });
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        Utils.hideCursor(editText);

        // singleChoiceItems
        List<MarkedLabelModel> marks = MarkStrangeNumberManager.getMarkedLabels(getActivity(),
                MarkStrangeNumberManager.buildLabelJson(getResources()));

        labels = new String[marks.size()];
        int defaultIndex = 0;
        // Finds the row to preselect; with label "X" equal to labels[2], defaultIndex becomes 2,
        // and if several rows match, the last one wins.
        for (int i = 0; i < marks.size(); i++) {
            labels[i] = marks.get(i).getName();
            if (labels[i].equals(label)) {
                defaultIndex = i;
            }
        }
        // customView: checkbox
        View otherView = inflater.inflate(R.layout.dialog_checkbox, null);
        final CheckBox checkBox = (CheckBox)otherView.findViewById(R.id.toggle);
        // The checkbox starts from the stored preference, not from whether the number is already
        // blocked.
        checkBox.setChecked(Preferences.isMarkStrangeNumberEnabled());
        TextView blockReportText = (TextView)otherView.findViewById(R.id.summary);
        blockReportText.setText(getString(R.string.stranger_dailog_add_to_black_list_msg));
        // Tapping anywhere on the checkbox row toggles the box, which widens the touch target.
        otherView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                checkBox.setChecked(!checkBox.isChecked());
            }
        });

        // buttons
        DialerAlertDialog dialog;
        selectedIndex = defaultIndex;
        final Activity activity = getActivity();
        // The dialog stacks the header, the text field and the checkbox row above the label list.
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(activity).setCustomView(titleView)
                .applyView(customView).applyView(otherView);
        builder.showSingleChoiceItems(labels, defaultIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only remembers the row; marking waits for the report button.
                selectedIndex = which;
            }

        }).putNegativeButtonRes(R.string.button_text_close, null)
                .putPositiveButtonResStyled(R.string.dialog_button_text_report, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Resolves the final label: a fixed label is used as is, while the
                        // resource label named by fixed_marked_label_6 switches to the typed text.
                        String inputLabel = labels[selectedIndex];
                        String unfixedTagName = getResources().getString(R.string.fixed_marked_label_6);
                        final boolean createNewTag = TextUtils.equals(inputLabel, unfixedTagName);
                        if (createNewTag) {
                            // Typed text is trimmed, so "  spam " becomes "spam", which is stored
                            // as a new label and used for marking; blank input falls back to the
                            // resource label itself.
                            inputLabel = editText.getText().toString().trim();
                            if (!TextUtils.isEmpty(inputLabel)) {
                                MarkStrangeNumberManager.insertReportLabel(activity, inputLabel);
                            } else {
                                inputLabel = unfixedTagName;
                            }
                        }
                        MarkStrangeNumberManager.markNumber(activity, incomingNumber, inputLabel);
                        Toast.makeText(activity, R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();

                        // Blacklisting happens after marking, and only when the box is still
                        // checked at the moment report is pressed.
                        if (checkBox.isChecked()) {
                            FirewallProviderManager.addBlack(activity, incomingNumber, null);
                        }

                        finishActivity();
                    }
                }, true);

        dialog = builder.getDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                finishActivity();
            }

        });

        dialog.show();
    }

    /**
     * 标记过的陌生号码，提示标记次数并提供加入黑名单功能
     * 
     * @param incomingNumber
     * @param count 标记响一声次数
     */
    private void showAddToBlacklistDialog(final String incomingNumber, final int count) {
        // Fills the count into the tip text, then reuses the shared blacklist dialog.
        String msg = getString(R.string.stranger_dailog_add_to_blacklist_tip, count);
        showBlacklistChoiceDialog(incomingNumber, msg);
    }

    /**
     * 对于没有标记过的号码，提醒使用黑名单
     * 
     * @param incomingNumber
     */
    private void showStrangeNumberDialog(final String incomingNumber) {
        // Same shared dialog as above, with a fixed summary that has no count.
        String msg = getString(R.string.dialog_mark_strange_number_summary2);
        showBlacklistChoiceDialog(incomingNumber, msg);
    }

    /**
     * 设置号码到黑名单或者标记为“响一声”
     * 
     * @param incomingNumber
     * @param msg： 显示提示语
     */
    private void showBlacklistChoiceDialog(final String incomingNumber, final String msg) {
        // Both callers reach here with only the summary text differing; the header layout matches
        // the other dialogs.
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_titleview, null);
        TextView title = (TextView)titleView.findViewById(R.id.title);
        TextView subtitle = (TextView)titleView.findViewById(R.id.subtitle);
        title.setText(incomingNumber);
        subtitle.setText(PhoneNumberUtils.getLocation(incomingNumber));

        TextView summaryView = (TextView)titleView.findViewById(R.id.summary);
        summaryView.setText(msg);

        // Index 0 is the blacklist action and index 1 the ring-once mark; checkedItems below uses
        // the same order.
        final String[] items = new String[] {
                getString(R.string.stranger_dailog_add_to_black_list_msg), getString(R.string.stranger_harass_label)
        };

        // Both actions start checked, so pressing OK without changes both blocks and marks the
        // number.
        final boolean[] checkedItems = {
                true, true
        };

        DialerAlertDialog dialog;
        final Activity activity = getActivity();
        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(activity).setCustomView(titleView);
        builder.showMultiChoiceItems(items, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which, final boolean isChecked) {
                // Keeps the local array in step with the list, because the OK handler reads this
                // array rather than querying the dialog.
                checkedItems[which] = isChecked;
            }

        }).putNegativeButtonRes(R.string.cancel, null)
                .putPositiveButtonResStyled(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The two actions run independently; with both unchecked, OK just closes
                        // the activity.
                        if (checkedItems[0]) {
                            FirewallProviderManager.addBlack(activity, incomingNumber, null);
                            showBlockSuccessToast();
                        }
                        if (checkedItems[1]) {
                            // Marks with the ring-once label resource, whatever text item 1
                            // displays.
                            String rensonce = getResources().getString(R.string.fixed_marked_label_ringonce);
                            MarkStrangeNumberManager.markNumber(activity, incomingNumber, rensonce);
                            Toast.makeText(activity, R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();
                        }
                        finishActivity();
                    }
                }, true);
        dialog = builder.getDialog();

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                finishActivity();
            }
        });

        dialog.show();
    }

    /**
     * 未标记过的陌生号码，提供标签选择来标记
     * 
     * @param incomingNumber
     * @param intervalTime 间隔时间（毫秒）
     */
    private void showUnmarkedNumberDialog(final String incomingNumber, final long intervalTime) {
        View titleView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_titleview, null);

        TextView title = (TextView)titleView.findViewById(R.id.title);
        TextView subtitle = (TextView)titleView.findViewById(R.id.subtitle);
        title.setText(incomingNumber);
        subtitle.setText(PhoneNumberUtils.getLocation(incomingNumber));

        // Summary is set only for a positive interval; otherwise the layout's default summary text
        // remains.
        if (intervalTime > 0) {
            TextView summaryView = (TextView)titleView.findViewById(R.id.summary);
            // Integer division turns milliseconds into whole seconds, so 4500 ms shows as 4.
            summaryView.setText(String.format(getString(R.string.dialog_mark_strange_number_summary), intervalTime / 1000));
        }

        List<MarkedLabelModel> marks = MarkStrangeNumberManager.getMarkedLabels(getActivity(),
                MarkStrangeNumberManager.buildLabelJson(getResources()));

        labels = new String[marks.size()];
        for (int i = 0; i < marks.size(); i++) {
            labels[i] = marks.get(i).getName();
        }

        DialerAlertDialog dialog;
        final Activity activity = getActivity();

        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(activity).setCustomView(titleView);

        // As in the ring-once dialog, nothing is preselected and one tap marks and closes, so no
        // positive button is needed.
        builder.showSingleChoiceItems(labels, -1, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                selectedIndex = which;
                String label = labels[selectedIndex];

                MarkStrangeNumberManager.markNumber(activity, incomingNumber, label);
                Toast.makeText(activity, R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();

                finishActivity();
            }

        }).putNegativeButtonRes(R.string.button_text_close, null);

        dialog = builder.getDialog();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(final DialogInterface dialog) {
                finishActivity();
            }

        });

        dialog.show();
    }

    /**
     * Shown only after a number is added from the blacklist choice dialog.
     */
    private void showBlockSuccessToast() {
        Toast.makeText(getActivity(), R.string.toast_add_to_block_list_success, Toast.LENGTH_SHORT).show();
    }

    /**
     * Common exit for every dialog path; finishing the host activity also removes this fragment.
     */
    private void finishActivity() {
        getActivity().finish();
    }

}
