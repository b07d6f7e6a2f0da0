/*
 * Lets the user pick numbers from recent calls and report them under a label, using two tabs on a
 * RadioGroup. The "other" tab lists merged call logs from CallLogDataStore, with labels from
 * MarkStrangeNumberManager. The "ringonce" tab lists incoming stranger calls with a single fixed
 * label. Both tabs keep their row checks in unmarkedAdapter's position set, which decides when the
 * label list is enabled and which rows are reported. reportLabel routes to the matching mark
 * method by label text, and markSilently carries the contact flag from the single-number entry
 * points into markNumbers until a mark or a tab reload resets it.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.stats.DTStatsCommon;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.model.CallLogDataStore;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.model.StrangerCallDataStore;
import com.daldato.dxbb.model.StrangerCallModel;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.stranger.model.MarkedLabelModel;
import com.daldato.dxbb.stranger.view.UnmarkedStrangeNumberItem;
import com.daldato.dxbb.stranger.view.adapter.MarkedLabelsListAdapter;
import com.daldato.dxbb.stranger.view.adapter.RingonceStrangeNumberAdapter;
import com.daldato.dxbb.stranger.view.adapter.UnmarkedStrangeNumberAdapter;
import com.daldato.dxbb.stranger.view.event.MarkedStrangeNumberSuccessEvent;
import com.daldato.dxbb.stranger.view.event.UpdateMarkStrangeNumberEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

public class PhoneUnreportView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener,
        UnmarkedStrangeNumberItem.OnListItemCheckedChangeListener {
    private static final String TAG = "BadgeUnreportView";
    private ListView unmarkedListView;

    private UnmarkedStrangeNumberAdapter unmarkedAdapter;
    private ListView labelListView;
    private MarkedLabelsListAdapter labelsAdapter;
    private RingonceStrangeNumberAdapter ringonceAdapter;
    private RadioGroup radioGroup;
    /**
     * True only between a single-number entry point called with isContact and the next mark or tab
     * reload; it is passed through to markNumbers.
     */
    private boolean markSilently = false;

    public PhoneUnreportView(Context context) {
        super(context);
    }

    public PhoneUnreportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneUnreportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        unmarkedListView = (ListView) findViewById(R.id.unmarked_list_view);
        unmarkedAdapter = new UnmarkedStrangeNumberAdapter(context, this);
        unmarkedListView.setAdapter(unmarkedAdapter);

        labelListView = (ListView) findViewById(R.id.label_list_view);
        labelsAdapter = new MarkedLabelsListAdapter(context);
        labelListView.setAdapter(labelsAdapter);

        // Created here, but attached to the list only when the ringonce tab is shown.
        ringonceAdapter = new RingonceStrangeNumberAdapter(context, this);

        radioGroup = (RadioGroup) findViewById(R.id.radio);
        // Tab changes are what load each tab's data; nothing is loaded until a tab is checked or
        // refreshCheckedState runs.
        radioGroup.setOnCheckedChangeListener(this);
    }

    public void refreshCheckedState() {
        int id = radioGroup.getCheckedRadioButtonId();
        // If no tab is checked, the id is -1 and onTabChecked does nothing.
        onTabChecked(id);

    }

    private void showCallLogs() {
        markSilently = false;
        unmarkedListView.setAdapter(unmarkedAdapter);
        List<MergedCallLogModel> mergedCallLogModels = CallLogDataStore.getInstance(getContext()).getMergedCallLogs(true);

        unmarkedAdapter.setCallLogs(mergedCallLogModels);
        // Labels start disabled on this tab; onItemCheckedChanged enables them once a row is
        // checked.
        labelsAdapter.setEnabled(false);
    }

    public void showOtherLabels(JSONArray localLabelIds) {
        // The label ids arrive as JSON; the other tab passes the array built by
        // MarkStrangeNumberManager.buildLabelJson.
        labelsAdapter.setLabels(MarkStrangeNumberManager.getMarkedLabels(getContext(), localLabelIds));
    }

    private void showRingonceStrangers() {
        markSilently = false;
        unmarkedListView.setAdapter(ringonceAdapter);
        // Checks are kept in unmarkedAdapter on both tabs; the other tab's must not index these.
        unmarkedAdapter.clearCheckedPositions();

        List<StrangerCallModel> callModels = StrangerCallDataStore.getIncomingCalls(getContext());

        ringonceAdapter.setCallModels(callModels);

        labelsAdapter.setEnabled(false);
    }

    private void loadRingonceLabel() {
        DXbbLog.logError(TAG, "update RingonceLabelData");
        List<MarkedLabelModel> models = new ArrayList<MarkedLabelModel>();
        MarkedLabelModel rollcall = MarkedLabelModel.create(7L,
                getResources().getString(R.string.fixed_marked_label_ringonce));
        models.add(rollcall);
        // The ringonce tab is offered only this one label, set through setLabelsWithAddDisabled.
        labelsAdapter.setLabelsWithAddDisabled(models);
    }

    public void selectOtherTabForNumber(String phoneNuber, boolean isContact) {
        // The tab is checked first. If that fires the listener and reloads the full list, the
        // single entry below then replaces it, and markSilently is set after the reload has
        // cleared it.
        checkOtherTab();
        showLatestCallLog(phoneNuber, isContact);
    }

    public void selectRingonceTabForNumber(String phoneNuber, boolean isContact) {
        checkRingonceTab();
        showStrangerCall(phoneNuber, isContact);
    }

    private void checkRingonceTab() {
        radioGroup.check(R.id.ringonce);
    }

    private void checkOtherTab() {
        radioGroup.check(R.id.other);
    }

    public void showLatestCallLog(String phoneNuber, boolean isContact) {
        markSilently = isContact;
        final List<MergedCallLogModel> oneLogList = new ArrayList<MergedCallLogModel>();
        CallLogModel model = CallLogManager.INSTANCE.getLatestCallLog(phoneNuber);
        if (model != null) {
            // The list holds at most one entry; with no call log it stays empty, nothing is
            // checked and the labels are disabled.
            oneLogList.add(new MergedCallLogModel(model));
        }
        unmarkedAdapter.setCallLogs(oneLogList);
        if (!oneLogList.isEmpty()) {
            // Pre-checks the single row so that a label tap reports it straight away.
            unmarkedAdapter.checkPosition(0);
        }
        labelsAdapter.setEnabled(!oneLogList.isEmpty());
    }

    private void showStrangerCall(String number, boolean isContact) {
        markSilently = isContact;
        StrangerCallModel model = StrangerCallDataStore.getIncomingCall(getContext(), number);
        List<StrangerCallModel> oneLogList = new ArrayList<StrangerCallModel>();
        if (model != null) {
            oneLogList.add(model);
        }
        ringonceAdapter.setCallModels(oneLogList);
        ringonceAdapter.checkPosition(0);
        // Checks are cleared first, then position 0 is marked in unmarkedAdapter, which is the set
        // markCheckedStrangers reads, so the one stranger is reported on the next label tap.
        unmarkedAdapter.clearCheckedPositions();
        if (!oneLogList.isEmpty()) {
            unmarkedAdapter.checkPosition(0);
        }
        labelsAdapter.setEnabled(true);
    }

    public void reportLabel(String label) {
        StatWrapper.event(getContext(), "number_report", "label_number_report", 1);
        // Routing is by label text: only the fixed ringonce label string goes to the stranger
        // list, and any other label goes to the call-log list.
        if (label.equals(getResources().getString(R.string.fixed_marked_label_ringonce))) {
            markCheckedStrangers(label);
        } else {
            markCheckedCallLogs(label);
        }

    }

    public void markCheckedCallLogs(String label) {
        List<MergedCallLogModel> callLogs = unmarkedAdapter.getCallLogs();
        HashSet<Integer> checkedPositions = unmarkedAdapter.getCheckedPositions();

        // With nothing checked, the user is told so, and nothing is marked, posted or logged.
        if (checkedPositions.size() == 0) {
            Toast.makeText(getContext(), R.string.toast_no_data_checked_content, Toast.LENGTH_SHORT).show();
            return;
        }

        ArrayList<String> phoneNumbers = new ArrayList<String>();

        // Positions index the adapter's current call logs; a HashSet has no order, so phoneNumbers
        // can come out in any order.
        for (Integer position : checkedPositions) {
            MergedCallLogModel callLog = callLogs.get(position);
            phoneNumbers.add(callLog.getNumber());
        }

        MarkStrangeNumberManager.markNumbers(getContext(), phoneNumbers, label, markSilently);
        // Clearing the checks and disabling the labels together keeps the rule that labels are
        // enabled only while a row is checked.
        unmarkedAdapter.clearCheckedPositions();
        labelsAdapter.setEnabled(false);

        // Posts the same update event that deleteMarkedNumber posts, then a success event, before
        // the toast.
        EventBusFactory.globalBus.post(UpdateMarkStrangeNumberEvent.newInstance());
        EventBusFactory.globalBus.post(MarkedStrangeNumberSuccessEvent.newInstance());

        Toast.makeText(getContext(), R.string.toast_marked_success_content, Toast.LENGTH_SHORT)
                .show();

        // The label is prefixed with label_ and URL-encoded before being logged as the event
        // value.
        StatWrapper.event(getContext(), "dx_report_label", DTStatsCommon.urlEncode("label_" + label), 1);
        // Reset last, so the contact flag applies to this one report only.
        markSilently = false;
    }

    private void markCheckedStrangers(String label) {
        List<StrangerCallModel> callLogs = ringonceAdapter.getCallModels();
        // Checks come from unmarkedAdapter even though the rows come from ringonceAdapter; the
        // positions index callModels.
        HashSet<Integer> checkedPositions = unmarkedAdapter.getCheckedPositions();

        if (checkedPositions.size() == 0) {
            Toast.makeText(getContext(), R.string.toast_no_data_checked_content, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        ArrayList<String> phoneNumbers = new ArrayList<String>();

        for (Integer position : checkedPositions) {
            StrangerCallModel callLog = callLogs.get(position);
            phoneNumbers.add(callLog.getNumber());
        }

        MarkStrangeNumberManager.markNumbers(getContext(), phoneNumbers, label, markSilently);
        unmarkedAdapter.clearCheckedPositions();
        labelsAdapter.setEnabled(false);

        EventBusFactory.globalBus.post(UpdateMarkStrangeNumberEvent.newInstance());
        EventBusFactory.globalBus.post(MarkedStrangeNumberSuccessEvent.newInstance());

        Toast.makeText(getContext(), R.string.toast_marked_success_content, Toast.LENGTH_SHORT)
                .show();

        StatWrapper.event(getContext(), "dx_report_label", DTStatsCommon.urlEncode("label_" + label), 1);
        markSilently = false;
    }

    @Override
    public void onItemCheckedChanged(UnmarkedStrangeNumberItem item, int position, boolean isChecked) {
        // The set is read, changed and written back, so the adapter holds the updated checks; the
        // labels follow whether any row is still checked.
        HashSet<Integer> checkedPositions = unmarkedAdapter.getCheckedPositions();
        if (isChecked) {
            checkedPositions.add(position);
        } else {
            // remove takes the boxed position, so unchecking a position that is not in the set
            // does nothing.
            checkedPositions.remove(position);
        }
        unmarkedAdapter.setCheckedPositions(checkedPositions);
        labelsAdapter.setEnabled(checkedPositions.size() != 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onTabChecked(checkedId);
    }

    /**
     * Each tab loads its rows first, then its labels; the same list view and label adapter serve
     * both tabs.
     */
    private void onTabChecked(int checkedId) {
        switch (checkedId) {
            case R.id.ringonce:
                DXbbLog.logError(TAG, "ringonce tab checked");
                showRingonceStrangers();
                loadRingonceLabel();
                break;
            case R.id.other:
                DXbbLog.logError(TAG, "other tab checked");
                showCallLogs();
                showOtherLabels(MarkStrangeNumberManager.buildLabelJson(getResources()));
                break;
            default:
                break;
        }
    }

}
