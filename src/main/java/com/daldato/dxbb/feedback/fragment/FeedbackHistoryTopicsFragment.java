/*
 * Lists the user's own feedback topics, with a load-more row as the list footer. Each onResume
 * calls resetPage, so the list reloads from page 1 every time the screen returns. The client
 * reports back through onTopicsLoaded, which moves the result to the UI thread as a
 * HistoryTopicsResultTask. The observer listens on FeedBackDbHelper.EventBus only between onResume
 * and onPause.
 */
package com.daldato.dxbb.feedback.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResLayout;
import com.daldato.dxbb.feedback.view.adapter.HistoryTopicsAdapter;
import com.daldato.dxbb.feedback.view.event.HistoryTopicsMoreEvent;
import com.daldato.feedback.TopicsListener;

import java.util.ArrayList;

public class FeedbackHistoryTopicsFragment extends FeedbackBaseFragment
        implements TopicsListener {

    private ListView historyListView;

    HistoryTopicsAdapter adapter;

    protected HistoryTopicsObserver observer = new HistoryTopicsObserver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(
                ResLayout.feedback_history_topics, container,
                false);
    }

    @Override
    protected void initListView() {
        super.initListView();

        Activity activity = getActivity();

        historyListView = (ListView) activity
                .findViewById(ResId.history_topics_list);
        adapter = new HistoryTopicsAdapter(activity);

        listMoreView.setEvent(HistoryTopicsMoreEvent
                .create());

        historyListView.addFooterView(listMoreView);
        historyListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();

        // feedbackClient and listMoreView are set in onActivityCreated, which runs before the
        // first onResume, so both exist here.
        resetPage();

        // observe data change
        FeedBackDbHelper.EventBus.register(observer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel topic change observe
        FeedBackDbHelper.EventBus.unregister(observer);
    }

    @Override
    protected void showLoading(int requestType) {
        super.showLoading(requestType);
        // Sends request type 0 for page 1 after resetPage, or type 1 for the next page after
        // loadNextPage, with this fragment as the listener.
        feedbackClient.loadTopics(requestType, page,
                FeedbackHistoryTopicsFragment.this);
    }

    @Override
    public void onTopicsLoaded(int actionType, int listType,
            ArrayList resultList) {

        Activity activity = getActivity();

        // Skips the result when the fragment is no longer attached.
        if (activity != null) {
            activity.runOnUiThread(new HistoryTopicsResultTask(this, listType, actionType,
                    resultList));
        }
    }

}
