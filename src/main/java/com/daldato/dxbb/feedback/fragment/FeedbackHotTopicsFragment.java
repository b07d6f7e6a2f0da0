/*
 * Lists the common feedback topics under a title whose first four characters are drawn as an icon,
 * with a load-more row as the list footer. Unlike the history tab, the first page is requested
 * once in onActivityCreated rather than on each resume, so returning to the screen does not reload
 * it. Loads go through FeedbackClient.loadHotTopics with the page kept by the base class, and
 * results move to the UI thread as a HotTopicsResultTask. The observer listens on
 * FeedBackDbHelper.EventBus only while the fragment is resumed.
 */
package com.daldato.dxbb.feedback.fragment;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResDrawable;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResLayout;
import com.daldato.dxbb.feedback.ResString;
import com.daldato.dxbb.feedback.view.adapter.HotTopicsAdapter;
import com.daldato.dxbb.feedback.view.event.HotTopicsMoreEvent;
import com.daldato.feedback.HotTopicsListener;

import java.util.ArrayList;

public class FeedbackHotTopicsFragment extends FeedbackBaseFragment
        implements HotTopicsListener {

    private ListView hotListView;

    private TextView titleView;

    HotTopicsAdapter adapter;

    private HotTopicsObserver observer = new HotTopicsObserver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(
                        ResLayout.feedback_hot_topics, container,
                        false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // super.onActivityCreated must run first, because it sets feedbackClient and builds the
        // list that this load fills.
        resetPage();
    }

    @Override
    protected void initListView() {
        super.initListView();

        // Runs from initListView, which the base class calls inside onActivityCreated, when the
        // activity's views can be found.
        initTitle();
        Activity activity = getActivity();
        adapter = new HotTopicsAdapter(activity);
        hotListView = (ListView) activity
                .findViewById(ResId.hot_topics_list);

        listMoreView.setEvent(HotTopicsMoreEvent
                .create());

        hotListView.addFooterView(listMoreView);
        hotListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        FeedBackDbHelper.EventBus.register(observer);
    }

    @Override
    public void onPause() {
        super.onPause();

        FeedBackDbHelper.EventBus.unregister(observer);
    }

    private void initTitle() {
        titleView = (TextView) getActivity().findViewById(
                ResId.hot_topics_title);

        final String title = getResources().getString(
                ResString.feedback_hot_topics_title);
        final SpannableString m = new SpannableString(title);
        final Drawable emo = getResources().getDrawable(
                ResDrawable.user_feedback_dialer_icon);

        // replace the first four characters of the title with the icon
        emo.setBounds(0, 0, emo.getIntrinsicWidth(), emo.getIntrinsicHeight());
        // ImageSpan draws the drawable within the bounds set just above. The title string needs at
        // least four characters, or setSpan throws an IndexOutOfBoundsException.
        m.setSpan(new ImageSpan(emo), 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        titleView.setText(m);
    }

    @Override
    protected void showLoading(int requestType) {
        super.showLoading(requestType);
        feedbackClient.loadHotTopics(requestType, page,
                FeedbackHotTopicsFragment.this);
    }

    @Override
    public void onHotTopicsLoaded(int actionType, int listType,
            ArrayList resultList) {

        Activity activity = getActivity();

        if (activity != null) {
            // Dropped when getActivity() is null, which means the fragment has been detached.
            activity.runOnUiThread(new HotTopicsResultTask(this, listType, actionType,
                    resultList));
        }
    }
}
