/*
 * Shows the user's report history. The layout is inflated in onCreateView, and its views are
 * looked up through the activity in onActivityCreated. Each resume reloads the log frame, switches
 * between the empty-state and list containers, scrolls to the top, and registers updateListener on
 * the event bus; onPause unregisters it. The report button opens the "unreport" page through the
 * navigator.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.utils.BadgeUtils;
import com.daldato.dxbb.badge.view.BadgeReportLogFrameView;
import com.daldato.dxbb.common.utils.Logger;

/**
 * “已经举报”fragment
 */
public class BadgeReportedFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = "BadgeReportedFragment";

    /** 举报记录列表 */
    BadgeReportLogFrameView reportLogFrame;

    /** 举报记录列表，供滚动用 */
    private ScrollView scrollView;

    /** 进入举报视图的入口 */
    private Button reportButton;

    /** 没有举报记录时的容器 */
    private LinearLayout noLogFrame;
    /** 有举报记录时的容器 */
    private LinearLayout hasLogFrame;

    /** 数据变化观察者 */
    ReportLogObserver logObserver = new ReportLogObserver(this);

    /** 举报列表数据更新 */
    private ReportUpdateListener updateListener = new ReportUpdateListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_has_reported_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        // Views are found through the activity rather than the fragment's own view, so these ids
        // must be unique in the activity's hierarchy. This only works after the inflated layout is
        // attached.
        reportLogFrame = (BadgeReportLogFrameView) activity.findViewById(R.id.report_log_frame);

        noLogFrame = (LinearLayout) activity.findViewById(R.id.report_no_log_frame);
        hasLogFrame = (LinearLayout) activity.findViewById(R.id.has_report_frame);
        reportButton = (Button) activity.findViewById(R.id.report_btn);
        reportButton.setOnClickListener(this);
        scrollView = (ScrollView) activity.findViewById(R.id.report_scrollview);
    }

    /**
     * The frame is refreshed before getListCount is read, so the visibility switch reflects the
     * reloaded data. A count of zero shows the no-log container.
     */
    public void refreshView() {
        reportLogFrame.refresh();
        if (reportLogFrame.getListCount() != 0) {
            // INVISIBLE, not GONE, so the hidden container still keeps its layout space.
            noLogFrame.setVisibility(View.INVISIBLE);
            hasLogFrame.setVisibility(View.VISIBLE);
        } else {
            noLogFrame.setVisibility(View.VISIBLE);
            hasLogFrame.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.e(TAG, "onResume");
        refreshView();

        // Scrolling runs after the refresh, so the view starts at the top of the reloaded content.
        scrollToTop();

        // 监听举报数据变化
        ActionRouter.EventBus.register(updateListener);
    }

    /** 滚动到顶部 */
    final void scrollToTop() {
        // Animates to the top-left corner instead of jumping.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.e(TAG, "onPause");

        // Pairs with the register in onResume, so the listener receives events only while the
        // fragment is resumed.
        ActionRouter.EventBus.unregister(updateListener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report_btn:
                // The page is resolved by the key "unreport".
                ActionRouter.navigator.open(BadgeUtils.getPage("unreport"));
                break;
            default:
                break;
        }
    }
}
