/*
 * Lets the user pick unmarked numbers and tag them with a label, across two tabs chosen by a
 * RadioGroup. The "other" tab shows unmarked call logs from CallLogManager with the label list
 * from StrangerDataHelper, and the "ringonce" tab shows RingOnceRepository records with one fixed
 * label. Both tabs share one ListView, which is switched between unmarkedAdapter and
 * contactAdapter, while onItemChecked stores checked positions in unmarkedAdapter whichever
 * adapter is showing. markLabel routes by label text to markOther or markRingonce; each maps the
 * checked positions to numbers, saves them through StrangerDataHelper, clears the list and posts
 * change events.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.RingOnceRecord;
import com.daldato.dxbb.model.RingOnceRepository;
import com.daldato.dxbb.model.UnmarkedCallLog;
import com.daldato.dxbb.stranger.StrangerDataHelper;
import com.daldato.dxbb.stranger.model.LabelModel;
import com.daldato.dxbb.stranger.view.UnmarkedItemCheckListener;
import com.daldato.dxbb.stranger.view.UnmarkedStrangeNumberItem;
import com.daldato.dxbb.stranger.view.adapter.ContactAdapter;
import com.daldato.dxbb.stranger.view.adapter.LabelAdapter;
import com.daldato.dxbb.stranger.view.adapter.UnmarkedStrangerAdapter;
import com.daldato.dxbb.stranger.view.event.MarkedChangedEvent;
import com.daldato.dxbb.stranger.view.event.UnmarkedChangedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;

/**
 * 未标记号码页面
 */
public class BadgeUnreportView extends RelativeLayout implements RadioGroup.OnCheckedChangeListener,
        UnmarkedItemCheckListener {
    private static final String TAG = "BadgeUnreportView";

    private UnmarkedStrangerAdapter unmarkedAdapter;
    private LabelAdapter labelAdapter;
    private ContactAdapter contactAdapter;

    private ListView unmarkedListView;
    private ListView labelListView;
    private RadioGroup filterRadioGroup;

    /**
     * The persist flag passed to markNumbers. showCallLog and showRingonceLog set it, and it is
     * reset to false on a tab switch and after a successful mark.
     */
    private boolean markFlag = false;

    public BadgeUnreportView(Context context) {
        super(context);
    }

    public BadgeUnreportView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeUnreportView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Context context = getContext();

        // 可疑号码/陌生电话列表
        unmarkedListView = (ListView) findViewById(R.id.unmarked_list_view);
        unmarkedAdapter = new UnmarkedStrangerAdapter(context, this);
        unmarkedListView.setAdapter(unmarkedAdapter);

        // 已有标签列表
        labelListView = (ListView) findViewById(R.id.label_list_view);
        labelAdapter = new LabelAdapter(context);
        labelListView.setAdapter(labelAdapter);

        // Not attached to a list here: showRingonceTab swaps it into unmarkedListView. It uses
        // this view as its check listener, so its checks end up in unmarkedAdapter's set.
        contactAdapter = new ContactAdapter(context, this);

        filterRadioGroup = (RadioGroup) findViewById(R.id.radio);
        filterRadioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Re-runs the setup for the checked tab. If no button is checked, the id is -1, which matches
     * no case, so nothing happens.
     */
    public void refreshCurrentTab() {
        onTabSelected(filterRadioGroup.getCheckedRadioButtonId());
    }

    /**
     * 切换到可疑号码tab
     */
    private void showOtherTab() {
        markFlag = false;
        // 设置可疑号码对应的列表
        unmarkedListView.setAdapter(unmarkedAdapter);
        unmarkedAdapter.setData(com.daldato.dxbb.model.CallLogManager.getInstance(getContext()).getUnmarkedLogs(true));
        // Labels stay disabled until onItemChecked records a checked row.
        labelAdapter.setLabelsEnabled(false);
    }

    /**
     * 给定的json数组转换成LabelModel数组并更新到界面上
     */
    public void showLabelsFromJson(JSONArray json) {
        labelAdapter.setLabels(StrangerDataHelper.parseLabels(getContext(), json));
    }

    /**
     * 切换到陌生电话tab
     */
    private void showRingonceTab() {
        markFlag = false;
        // 设置陌生电话对应的列表
        unmarkedAdapter.setCheckedPositions(new HashSet<Integer>());
        unmarkedListView.setAdapter(contactAdapter);
        contactAdapter.setData(RingOnceRepository.loadAll(getContext()));
        labelAdapter.setLabelsEnabled(false);
    }

    /**
     * 单独将来电行为的标签显示出来
     */
    private void loadRingonceLabel() {
        Logger.e(TAG, "update RingonceLabelData");
        List<LabelModel> data = new ArrayList<>();

        // The ringonce tab offers only this label. It uses the same string resource that markLabel
        // compares against, so picking it leads to markRingonce.
        data.add(LabelModel.create(7L, getResources()
                .getString(R.string.fixed_marked_label_ringonce)));

        labelAdapter.showLabels(data);
    }

    /**
     * 显示某个可疑号码
     */
    public void showOtherNumber(String number, boolean persist) {
        // If the tab was not already selected, check() fires onCheckedChanged, which reloads the
        // whole tab. showCallLog runs afterwards, so its single row replaces that list.
        checkOther();
        showCallLog(number, persist);
    }

    /**
     * 显示某个来电行为号码
     */
    public void showRingonceNumber(String number, boolean persist) {
        checkRingonce();
        showRingonceLog(number, persist);
    }

    /**
     * 切换到可能为来电行为的tab
     */
    private void checkRingonce() {
        filterRadioGroup.check(R.id.ringonce);
    }

    /**
     * 切换到可疑号码的tab上
     */
    private void checkOther() {
        filterRadioGroup.check(R.id.other);
    }

    /**
     * 显示某个未标记的通话记录
     *
     * @param number 号码
     */
    public void showCallLog(String number, boolean persist) {
        // Shows at most one row, the log for this number. That row is pre-checked so a label can be
        // applied straight away.
        markFlag = persist;

        List<UnmarkedCallLog> logs = new ArrayList<>();

        // Null when CallLogManager has no log for the number; the list then stays empty and the
        // labels stay disabled.
        CallLogModel log = com.daldato.dxbb.model.CallLogManager.getInstance(getContext()).findByNumber(
                number);

        if (log != null) {
            logs.add(new UnmarkedCallLog(log));
        }

        unmarkedAdapter.setData(logs);
        if (!logs.isEmpty()) {
            unmarkedAdapter.checkItem(0);
        }
        labelAdapter.setLabelsEnabled(!logs.isEmpty());
    }

    /**
     * 显示某个陌生电话
     *
     * @param number 号码
     */
    private void showRingonceLog(String number, boolean persist) {
        markFlag = persist;

        RingOnceRecord contact = RingOnceRepository.find(getContext(), number);
        List<RingOnceRecord> logs = new ArrayList<>();

        if (contact != null) {
            logs.add(contact);
        }

        contactAdapter.setData(logs);
        // Checks are kept in unmarkedAdapter on both tabs; earlier ones must not index these.
        unmarkedAdapter.setCheckedPositions(new HashSet<Integer>());
        if (!logs.isEmpty()) {
            contactAdapter.checkItem(0);
        }
        labelAdapter.setLabelsEnabled(!logs.isEmpty());
    }

    /**
     * Reports a stats event before routing, whether or not any row is checked. labelName must not
     * be null, because equals is called on it.
     */
    public void markLabel(String labelName) {
        com.baidu.diting.commons.StatsReporter.reportEvent(getContext(), "number_report", "label_number_report", 1);

        // 若是响一声标签，则调用另外标记方法
        if (labelName.equals(getResources().getString(R.string.fixed_marked_label_ringonce))) {
            markRingonce(labelName);
        } else {
            markOther(labelName);
        }
    }

    public void markOther(String label) {
        List<UnmarkedCallLog> data = unmarkedAdapter.getData();
        // The positions index data. Positions left over from the ringonce list would pick the
        // wrong rows, which is why showRingonceTab and showRingonceLog reset the set.
        HashSet<Integer> set = unmarkedAdapter.getCheckedPositions();

        if (set.size() == 0) {
            Toast.makeText(getContext(), R.string.toast_no_data_checked_content, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> list = new ArrayList<>();

            // HashSet has no set iteration order, so for checks {2, 0} the numbers at rows 0 and 2
            // may reach markNumbers in either order.
            for (int i : set) {
                list.add(data.get(i).getNumber());
            }

            StrangerDataHelper.markNumbers(getContext(), list, label, markFlag);

            // 清空界面上内容
            unmarkedAdapter.clear();
            labelAdapter.setLabelsEnabled(false);

            // 刷新other tab和已标记tab
            ActionRouter.EventBus.post(UnmarkedChangedEvent.create());
            ActionRouter.EventBus.post(MarkedChangedEvent.create());

            Toast.makeText(getContext(), R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();
            // Reset only after a successful mark. After the nothing-checked toast, markFlag keeps
            // its value for the next attempt.
            markFlag = false;
        }
    }

    /**
     * 标记陌生电话
     */
    private void markRingonce(String label) {
        List<RingOnceRecord> data = contactAdapter.getData();
        // The checks come from unmarkedAdapter even though the rows come from contactAdapter,
        // because onItemChecked stores every check there. On this tab the positions index
        // contactAdapter's list.
        HashSet<Integer> set = unmarkedAdapter.getCheckedPositions();

        if (set.size() == 0) {
            Toast.makeText(getContext(), R.string.toast_no_data_checked_content, Toast.LENGTH_SHORT).show();
        } else {
            ArrayList<String> list = new ArrayList<>();

            for (int i : set) {
                list.add(data.get(i).getNumber());
            }

            StrangerDataHelper.markNumbers(getContext(), list, label, markFlag);

            // Clears only unmarkedAdapter; this method leaves contactAdapter's rows in place.
            unmarkedAdapter.clear();
            labelAdapter.setLabelsEnabled(false);

            // 刷新other tab和已标记的tab
            ActionRouter.EventBus.post(UnmarkedChangedEvent.create());
            ActionRouter.EventBus.post(MarkedChangedEvent.create());

            Toast.makeText(getContext(), R.string.toast_marked_success_content, Toast.LENGTH_SHORT).show();
            markFlag = false;
        }
    }

    @Override
    public void onItemChecked(UnmarkedStrangeNumberItem item, int position, boolean checked) {
        // Updates the shared set and stores it back. The labels stay enabled while at least one
        // row is checked: checking rows 1 and 3 and then unchecking 1 leaves {3}, so the labels
        // stay on.
        HashSet<Integer> set = unmarkedAdapter.getCheckedPositions();

        if (checked) {
            set.add(position);
        } else {
            set.remove(position);
        }

        unmarkedAdapter.setCheckedPositions(set);
        labelAdapter.setLabelsEnabled(set.size() != 0);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        onTabSelected(checkedId);
    }

    /**
     * Ids other than other and ringonce match no case and have no effect. Each case loads its rows
     * first and then its labels.
     */
    private void onTabSelected(int checkedId) {
        switch (checkedId) {
            case R.id.other:
                Logger.e(TAG, "other tab checked");
                showOtherTab();
                showLabelsFromJson(StrangerDataHelper.loadLabelJson(getResources()));
                break;
            case R.id.ringonce:
                Logger.e(TAG, "ringonce tab checked");
                showRingonceTab();
                loadRingonceLabel();
                break;
        }
    }
}
