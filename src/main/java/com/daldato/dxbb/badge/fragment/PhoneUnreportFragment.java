/*
 * Lets the user pick a label for a phone number. On each resume it clears the label cache,
 * refreshes the view's checked state, and, if the activity intent carries a number, preselects
 * that number in the ring-once or other-label tab. While resumed, EventHandler is registered on
 * the global bus. It handles custom-label input, forwards mark requests to the view, redoes the
 * preselection on update events, accepts modify requests from the reported tab, and finishes the
 * activity after a successful mark. hasPendingNumber links the intent's number to that final
 * finish step.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.commons.BaseFragment;
import com.baidu.diting.ui.widget.CustomDialogUtils;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.event.ChangeTabEvent;
import com.daldato.dxbb.badge.event.ModifyMarkedNumberEvent;
import com.daldato.dxbb.badge.view.PhoneUnreportView;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.view.event.AddMarkedLabelEvent;
import com.daldato.dxbb.stranger.view.event.MarkedStrangeNumberSuccessEvent;
import com.daldato.dxbb.stranger.view.event.ToMarkStrangeNumberEvent;
import com.daldato.dxbb.stranger.view.event.UpdateMarkStrangeNumberEvent;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.squareup.otto.Subscribe;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneUnreportFragment extends BaseFragment {

    private static final String TAG = "BadgeUnreportFragment";
    public static final String EXTRA_NUMBER = "number";
    public static final String EXTRA_IS_RINGONCE = "is_ringonce";
    /**
     * Maximum number of characters the custom-label input accepts, enforced by the LengthFilter in
     * addMarkedLabel.
     */
    public static final int MAX_LABEL_LENGTH = 10;

    private PhoneUnreportView unreportView;
    private EventHandler eventHandler = new EventHandler();
    /**
     * Set when the intent carried a number; markedStrangeNumberSuccess reads it to decide whether
     * to finish the activity, and it is cleared only there.
     */
    private boolean hasPendingNumber = false;

    /** Shows the number passed in the activity intent, if there is one. */
    private void handleNumberExtra() {
        Activity activity = getActivity();
        Intent intent = activity.getIntent();
        String number = intent.getStringExtra(PhoneUnreportFragment.EXTRA_NUMBER);
        DXbbLog.logError(TAG, "handleNumberExtra:" + number);
        // An empty number never resets this flag; only a successful mark does.
        if (!TextUtils.isEmpty(number)) {
            hasPendingNumber = true;
        }

        if (!TextUtils.isEmpty(number)) {
            boolean isQuickMarked = false;
            // Looks up a stored quick-mark label first and falls back to PhoneLabelUtils only if
            // none exists. Only a stored label equal to the ring-once string selects the ring-once
            // tab; the same text coming from PhoneLabelUtils selects the other tab.
            String customLabel = MarkedStrangeNumberDataStore.getLabelFor(number);
            if (!TextUtils.isEmpty(customLabel)) {
                isQuickMarked = true;
            }
            if (!isQuickMarked) {
                customLabel = PhoneLabelUtils.getLabel(activity, number);
            }

            boolean isRingonce = MarkedStrangeNumberDataStore.isRingOnce(activity, number);

            if (!TextUtils.isEmpty(customLabel)) {
                if (isQuickMarked && customLabel.equals(
                        getResources().getString(R.string.fixed_marked_label_ringonce))) {
                    unreportView.selectRingonceTabForNumber(number, isRingonce);
                } else {
                    unreportView.selectOtherTabForNumber(number, isRingonce);
                }
            } else {
                // With no label from either source, the intent's ring-once flag chooses the tab.
                if (intent.getBooleanExtra(PhoneUnreportFragment.EXTRA_IS_RINGONCE, false)) {
                    unreportView.selectRingonceTabForNumber(number, isRingonce);
                } else {
                    unreportView.selectOtherTabForNumber(number, isRingonce);
                }
                // Clears the flag so later reloads (resume, update event) do not reuse it. The
                // number extra stays, so those reloads still reselect the number.
                intent.putExtra(PhoneUnreportFragment.EXTRA_IS_RINGONCE, false);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_unreport_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Found through the activity, so the inflated layout must already be attached when this
        // runs.
        unreportView = (PhoneUnreportView) getActivity().findViewById(R.id.unreport_view);
    }

    private void updateLabels() {
        // Rebuilds the label list from resources and the stored custom labels, and pushes it to
        // the view so a newly inserted label appears.
        unreportView.showOtherLabels(MarkStrangeNumberManager.buildLabelJson(getResources()));
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
        EventBusFactory.globalBus.register(eventHandler);
    }

    private void reloadData() {
        // Cleared before handleNumberExtra so that PhoneLabelUtils.getLabel reads fresh labels
        // instead of cached ones.
        PhoneLabelUtils.clearCache();
        unreportView.refreshCheckedState();
        handleNumberExtra();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBusFactory.globalBus.unregister(eventHandler);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public class EventHandler {

        @Subscribe
        public void addMarkedLabel(AddMarkedLabelEvent event) {
            final Activity activity = getActivity();
            // The first filter caps input at 10 characters. The second accepts an inserted chunk
            // only if every character is an ASCII letter, digit or CJK ideograph in U+4E00 to
            // U+9FA5. Returning "" drops the whole chunk and null keeps it: typing "ab" is kept,
            // pasting "a b" is dropped. A deletion has an empty source, fails the match and
            // returns "", which still deletes.
            InputFilter[] filters = new InputFilter[] {
                    new InputFilter.LengthFilter(MAX_LABEL_LENGTH),
                    new InputFilter()
                    {
                        @Override
                        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                int dstart, int dend)
                        {
                            Pattern pattern = Pattern.compile("^[A-Za-z0-9\u4E00-\u9FA5]+$");
                            Matcher matcher = pattern.matcher(source);
                            if (!matcher.find())
                            {
                                return "";
                            }
                            return null;
                        }
                    }
            };
            CustomDialogUtils.OnInputButtonClickListener listener =
                    new CustomDialogUtils.OnInputButtonClickListener() {
                        @Override
                        public void onClickOk(DialogInterface dialog, int which, String customLabel) {
                            // An empty label is ignored. The reserved ring-once text is rejected
                            // with a toast; any other label is stored, the label list is rebuilt,
                            // and the label is reported to the view.
                            if (!TextUtils.isEmpty(customLabel)) {
                                if (customLabel.equals(
                                        getResources().getString(R.string.fixed_marked_label_ringonce))) {
                                    showToast(activity, getResources().getString(R.string.invalidate_custom_label_tip));
                                } else {
                                    MarkStrangeNumberManager.insertReportLabel(activity, customLabel);
                                    updateLabels();
                                    unreportView.reportLabel(customLabel);
                                }
                            }
                        }

                        @Override
                        public void onClickCancel(DialogInterface dialog, int which, String miss) {
                            // Do nothing.
                        }
                    };

            CustomDialogUtils.showInputDialog(activity, R.string.add_label_text_hints,
                    R.string.ok, R.string.cancel, -1, -1, null, true, filters, listener);
        }

        @Subscribe
        public void toMarkStrangeNumber(ToMarkStrangeNumberEvent event) {
            // Passes the event's number to the view's reportLabel unchanged.
            unreportView.reportLabel(event.getNumber());
        }

        @Subscribe
        public void updateMarkStrangeNumber(UpdateMarkStrangeNumberEvent event) {
            unreportView.refreshCheckedState();
            // Repeats reloadData's steps except the cache clear, so it may use cached labels from
            // PhoneLabelUtils.
            handleNumberExtra();
        }

        @Subscribe
        public void showUnmarkedPageWithNumber(ModifyMarkedNumberEvent event) {
            // Asks for the tab switch first, then preselects the number with the event's ring-once
            // flag in the other-label tab.
            EventBusFactory.badgeBus.post(ChangeTabEvent.create(ChangeTabEvent.TAB_UNREPORT));

            // showing this number in fragment
            unreportView.selectOtherTabForNumber(event.getNumber(), event.isRingonce());
        }

        @Subscribe
        public void markedStrangeNumberSuccess(MarkedStrangeNumberSuccessEvent event) {
            // Close the activity only when it was opened with a number.
            if (hasPendingNumber) {
                Activity activity = getActivity();
                activity.finish();

                // Clear the old number
                hasPendingNumber = false;
                // Also blanks the number extra, so a later handleNumberExtra call on this intent
                // finds no number.
                activity.getIntent().putExtra(PhoneUnreportFragment.EXTRA_NUMBER, "");
            }
        }
    }
}
