/*
 * Shows the user's marked numbers in a list sized to fit all its rows, and offers a button that
 * asks for numbers to be added to the block list. refresh reloads the list from
 * MarkedStrangeNumberDataStore and recomputes the height. The button and deleteMarkedNumber reach
 * the rest of the app only through the global event bus. Views are looked up in onFinishInflate,
 * so the layout must hold the button and list ids before any other method is called.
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

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.stranger.MarkStrangeNumberManager;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberModel;
import com.daldato.dxbb.stranger.view.adapter.MarkedStrangeNumberAdapter;
import com.daldato.dxbb.stranger.view.event.AddToBlackListEvent;
import com.daldato.dxbb.stranger.view.event.UpdateMarkStrangeNumberEvent;

import java.util.List;

public class PhoneReportLogFrameView extends RelativeLayout implements
        View.OnClickListener {

    private ListView reportLogList;

    private MarkedStrangeNumberAdapter adapter;

    private View addToBlackListButton;

    public PhoneReportLogFrameView(Context context) {
        super(context);
    }

    public PhoneReportLogFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PhoneReportLogFrameView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        addToBlackListButton = findViewById(R.id.add_to_black_list);
        addToBlackListButton.setOnClickListener(this);

        reportLogList = (ListView) findViewById(R.id.report_log_list);
        adapter = new MarkedStrangeNumberAdapter(getContext());
        reportLogList.setAdapter(adapter);
        // Runs once at inflation, while the adapter may still be empty; refresh repeats it after
        // new data arrives.
        setListViewHeight(reportLogList);
    }

    public void refresh() {
        List<MarkedStrangeNumberModel> numbers = MarkedStrangeNumberDataStore.getMarkedNumbers();
        adapter.setNumbers(numbers);
        // The height must be recomputed after each data change, because the list's height is fixed
        // to the sum of its rows.
        setListViewHeight(reportLogList);
    }

    public int getListCount() {
        // Returns 0 before inflation, when no adapter exists yet.
        return adapter == null ? 0 : adapter.getCount();
    }

    /**
     * 解决listview高度不适应问题
     */
    private void setListViewHeight(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter != null) {
            int listviewHeight = 0;
            int adaptCount = listAdapter.getCount();

            // 统计所有子项的总高度
            for (int i = 0; i < adaptCount; i++) {
                // Each row is built fresh, with no recycled view, only so it can be measured.
                View listItem = listAdapter.getView(i, null, listView);
                if (listItem != null) {
                    // A spec of 0 is MeasureSpec.UNSPECIFIED, so each row reports its natural
                    // height.
                    listItem.measure(0, 0); // 这里很重要，计算子项的宽高
                    listviewHeight += listItem.getMeasuredHeight();
                }
            }
            ViewGroup.LayoutParams params = listView.getLayoutParams();
            // Adds one divider between each pair of rows; for example, three 60px rows with 2px
            // dividers give 180 + 2 × 2 = 184px.
            params.height = listviewHeight
                    + (listView.getDividerHeight() * (adaptCount - 1));
            listView.setLayoutParams(params);
        }
    }

    public void deleteMarkedNumber(String number, String label) {
        // Hands the number and label to MarkStrangeNumberManager.blockNumber, then confirms with a
        // toast and posts an update event so listeners can reload.
        MarkStrangeNumberManager.blockNumber(getContext(), number, label);

        Toast.makeText(getContext(), R.string.toast_delete_success_content, Toast.LENGTH_SHORT)
                .show();

        EventBusFactory.globalBus.post(UpdateMarkStrangeNumberEvent.newInstance());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_to_black_list:
                StatWrapper.event(getContext(), "dx_add_to_black", "add_to_black", 1);
                EventBusFactory.globalBus.post(AddToBlackListEvent.newInstance());
                break;
            default:
                break;
        }
    }
}
