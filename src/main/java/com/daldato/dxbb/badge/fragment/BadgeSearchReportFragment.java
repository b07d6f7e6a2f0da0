/*
 * Shows a report ranking. Once the activity is created, it finds rank_list inside
 * report_rank_frame and starts a RankLoadTask with this fragment, the list and the activity.
 * searchObserver is registered on the event bus only between onResume and onPause. addToBlockList
 * adds a number and name to the block list and shows a success toast. Whatever cursor is held when
 * the fragment is destroyed is closed.
 */
package com.daldato.dxbb.badge.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.utils.CursorUtils;
import com.daldato.dxbb.common.utils.Logger;
import com.daldato.dxbb.firewall.BlockListManager;

public class BadgeSearchReportFragment extends BaseFragment {

    private RelativeLayout reportRankFrame;

    private ListView rankList;

    private SearchReportObserver searchObserver = new SearchReportObserver(this);

    /**
     * Package-private, so other classes in this package can set it; onDestroy closes whatever it
     * holds at that time.
     */
    Cursor cursor;

    final void addToBlockList(String number, String name) {
        BlockListManager.add(getActivity(), number, name);
        // The toast is shown directly after BlockListManager.add returns.
        Toast.makeText(getActivity(), R.string.toast_add_to_block_list_success, Toast.LENGTH_SHORT)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.badge_search_report_view, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Activity activity = getActivity();
        reportRankFrame = (RelativeLayout) activity.findViewById(R.id.report_rank_frame);
        // Looked up inside the rank frame rather than across the whole activity.
        rankList = (ListView) reportRankFrame.findViewById(R.id.rank_list);
        new RankLoadTask(this, rankList, activity).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActionRouter.EventBus.register(searchObserver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.e("BadgeSearchReportFragment", "onDestroy");
        // Closed on destroy rather than on pause, so the cursor outlives pause and resume cycles.
        CursorUtils.close(cursor);
    }

    @Override
    public void onPause() {
        super.onPause();
        ActionRouter.EventBus.unregister(searchObserver);
    }
}
