package com.daldato.dxbb.feedback.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.daldato.dxbb.feedback.ResLayout;
import com.daldato.dxbb.feedback.view.FeedbackListMoreView;
import com.daldato.feedback.FeedbackClient;

public abstract class FeedbackBaseFragment extends Fragment {

    protected FeedbackListMoreView listMoreView;

    /**
     * Pages are 1-based.
     */
    protected int page = 1;

    protected FeedbackClient feedbackClient;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The client must be set before initListView and the first load, which run from this
        // point.
        feedbackClient = FeedbackClient.getInstance(getActivity());
        initListView();
    }

    /**
     * This method is targeted at inflating the load-more view of the listview
     */
    protected void initListView() {
        listMoreView = (FeedbackListMoreView) View.inflate(getActivity(),
                ResLayout.feedback_list_more_view, null);
    }

    /**
     * This method is targeted at resetting the page of data
     */
    protected void resetPage() {
        page = 1;
        // Request type 0 reloads from the first page and 1 appends the next; subclasses pass it to
        // the client.
        showLoading(0);
    }

    /**
     * This method is targeted at loading next page of data
     */
    protected void loadNextPage() {
        page += 1;
        showLoading(1);
    }

    protected void showLoading(int requestType) {
        // show loading
        listMoreView.setStatus(2);
    }

    /**
     * 根据返回的列表结果个数设置状态
     * 
     * @param size
     */
    protected void updateFooterStatus(int size) {
        // Only a result of exactly 10 items gets status 1; 0 items gets 3 and any other count gets
        // 0.
        switch (size) {
        case 0:
            listMoreView.setStatus(3);
            break;

        case 10:
            listMoreView.setStatus(1);
            break;

        default:
            listMoreView.setStatus(0);
            break;
        }
    }

}
