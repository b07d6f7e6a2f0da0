/*
 * Shows the messages of one feedback topic, with a load-more row at the top of the list. The base
 * class's onActivityCreated gets the FeedbackClient and calls the overridden initListView, so the
 * views are found before the topic is read. The topic comes from the "topic_id" extra through
 * FeedbackTopicManager, and resetPage then starts the first load. Results may arrive on another
 * thread and are handed to ConversationResultTask on the UI thread. The observer listens on
 * FeedBackDbHelper.EventBus only while the fragment is resumed.
 */
package com.daldato.dxbb.feedback.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.FeedbackTopicManager;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResLayout;
import com.daldato.dxbb.feedback.view.FeedbackConversationBottomBar;
import com.daldato.dxbb.feedback.view.adapter.ConversationAdapter;
import com.daldato.dxbb.feedback.view.event.ConversationMoreEvent;
import com.daldato.feedback.MessagesListener;
import com.daldato.feedback.model.FeedbackTopic;

import java.util.ArrayList;

/**
 * 反馈对话界面
 * 
 */
public class FeedbackConversationFragment extends FeedbackBaseFragment
        implements MessagesListener {

    private String topicId;

    ListView listView;

    ConversationAdapter adapter;

    private TextView topicTitleView;

    FeedbackConversationBottomBar bottomBar;

    FeedbackTopic topic;

    private ConversationChangeObserver observer = new ConversationChangeObserver(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater
                .inflate(ResLayout.feedback_conversation, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Activity activity = getActivity();

        topicId = activity.getIntent().getStringExtra("topic_id");

        if (TextUtils.isEmpty(topicId)) {
            // finish() does not end this method, so the return keeps the code below from running
            // with no topic.
            activity.finish();
            return;
        }

        topic = FeedbackTopicManager.getInstance(
                activity).getTopic(topicId);

        if (topic == null) {
            activity.finish();
            return;
        }

        // The client gets the topic before resetPage starts the first message load.
        feedbackClient.setCurrentTopic(topic);

        // show the topic title
        topicTitleView.setText(topic.getTitle());

        resetPage();
    }

    @Override
    protected void initListView() {
        super.initListView();

        Activity activity = getActivity();

        listView = (ListView) activity.findViewById(ResId.conversation_list);
        adapter = new ConversationAdapter(activity);

        // add head more view
        listMoreView
                .setEvent(ConversationMoreEvent.create());

        // The header is added before setAdapter, which older ListView versions require.
        listView.addHeaderView(listMoreView);
        listView.setAdapter(adapter);

        topicTitleView = (TextView) activity
                .findViewById(ResId.topic_title);
        bottomBar = (FeedbackConversationBottomBar) activity
                .findViewById(ResId.bottombar);
    }

    @Override
    public void onResume() {
        super.onResume();

        // observe changes
        FeedBackDbHelper.EventBus.register(observer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // cancel observe
        FeedBackDbHelper.EventBus.unregister(observer);
    }

    @Override
    protected void showLoading(int requestType) {
        super.showLoading(requestType);
        // page has already been updated by the base class. For example, loadNextPage from page 1
        // sends request type 1 for page 2, while resetPage sends type 0 for page 1.
        feedbackClient.loadMessages(requestType, page, topic,
                FeedbackConversationFragment.this);
    }

    @Override
    public void onMessagesLoaded(int actionType, int listType,
            ArrayList resultList) {
        Activity activity = getActivity();

        // A null activity means the fragment is detached, and the result is dropped.
        if (activity != null) {
            activity.runOnUiThread(new ConversationResultTask(this, listType, actionType,
                    resultList));
        }
    }
}
