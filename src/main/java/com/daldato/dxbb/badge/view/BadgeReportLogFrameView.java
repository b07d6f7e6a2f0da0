/*
 * Shows the report log as a list stretched to its full content, with an add-to-blacklist button.
 * onFinishInflate wires the button and a StrangerLogAdapter. refresh reloads records from
 * NumberUtils into the adapter. After each data change, setListViewHeight recomputes the list's
 * height so that every row shows without the list scrolling. The button and record deletion report
 * to other parts of the app through events on ActionRouter.EventBus.
 */
package com.daldato.dxbb.badge.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.StrangerDataHelper;
import com.daldato.dxbb.stranger.model.NumberUtils;
import com.daldato.dxbb.stranger.model.StrangerRecord;
import com.daldato.dxbb.stranger.view.adapter.StrangerLogAdapter;
import com.daldato.dxbb.stranger.view.event.AddToBlackListEvent;
import com.daldato.dxbb.stranger.view.event.UnmarkedChangedEvent;

import java.util.List;

public class BadgeReportLogFrameView extends RelativeLayout implements View.OnClickListener {
    private View addToBlackListButton;
    private ListView reportLogList;
    private StrangerLogAdapter logAdapter;

    public BadgeReportLogFrameView(Context context) {
        super(context);
    }

    public BadgeReportLogFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BadgeReportLogFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addToBlackListButton = findViewById(R.id.add_to_black_list);
        addToBlackListButton.setOnClickListener(this);

        reportLogList = (ListView) findViewById(R.id.report_log_list);
        logAdapter = new StrangerLogAdapter(getContext());
        reportLogList.setAdapter(logAdapter);

        // Sizes the list for whatever the new adapter holds at first. refresh repeats this after
        // every reload.
        setListViewHeight(reportLogList);
    }

    public void refresh() {
        List<StrangerRecord> data = NumberUtils.loadRecords();
        logAdapter.setData(data);
        setListViewHeight(reportLogList);
    }

    public int getListCount() {
        // Returns 0 before onFinishInflate has created the adapter.
        return logAdapter == null ? 0 : logAdapter.getCount();
    }

    /**
     * Measures each row with unconstrained specs, then sums the row heights plus the dividers
     * between rows. For example, three rows of 48 px with 2 px dividers give 48*3 + 2*2 = 148 px.
     * Each row is built fresh with no recycled view, so the cost grows with the number of rows.
     */
    private void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null) {
            return;
        }

        int count = adapter.getCount();
        int totalHeight = 0;

        for (int i = 0; i < count; i++) {
            View childView = adapter.getView(i, null, listView);

            if (childView != null) {
                childView.measure(0, 0);
                totalHeight += childView.getMeasuredHeight();
            }
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Math.max keeps the divider term at 0 for an empty list, where count - 1 would be -1.
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(count - 1, 0));
        listView.setLayoutParams(params);
    }

    /**
     * Posts UnmarkedChangedEvent after the delete so that listeners can reload. This list is not
     * refreshed here, so a caller must call refresh for the change to show.
     */
    public void deleteRecord(String number, String id) {
        StrangerDataHelper.deleteReport(getContext(), number, id);
        Toast.makeText(getContext(), R.string.toast_delete_success_content, Toast.LENGTH_SHORT).show();
        ActionRouter.EventBus.post(UnmarkedChangedEvent.create());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_black_list:
                ActionRouter.EventBus.post(AddToBlackListEvent.create());
                break;
        }
    }
}
