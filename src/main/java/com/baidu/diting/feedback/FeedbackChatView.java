/*
 * Construction inflates the layout and wires the send button. After that,
 * registerEventBus/unregisterEventBus and attach/detach are two on/off pairs, and each call should
 * be undone by its partner. send puts the message in the adapter at once and passes the same
 * object to FeedbackChatManager. The send events later set isFailed on the message they carry and
 * refresh the list. Stored messages and pulled replies are appended, and the list then scrolls to
 * its last row. Every pull asks for PULL_TYPE_REPLY.
 */
package com.baidu.diting.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.android.push.PushMessage;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.squareup.otto.Subscribe;

/**
 * Chat tab of FeedbackActivity: the conversation list, an input and a send button. It listens on
 * the global bus for FeedbackChatManager's events between registerEventBus and unregisterEventBus.
 * While attached it is the first filter of the feedback push chain, so a pushed reply is pulled
 * into the open chat instead of raising a notification.
 */
public class FeedbackChatView extends LinearLayout implements NotificationChain.ShowFilter {
    /** Type of the messages a pull asks for: the service's replies (the adapter's received type). */
    private static final int PULL_TYPE_REPLY = 2;
    private static final int TYPE_SEND = 1;

    private ListView listView;
    private EditText inputView;
    private Button sendButton;
    private FeedbackChatAdapter adapter;

    public FeedbackChatView(Context context) {
        this(context, null);
    }

    public FeedbackChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Passing true attaches the inflated children to this LinearLayout, which is why the
        // findViewById calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.feedback_chat_view, this, true);

        listView = (ListView) findViewById(R.id.feedback_chat_list);
        inputView = (EditText) findViewById(R.id.feedback_input);
        sendButton = (Button) findViewById(R.id.feedback_send);

        adapter = new FeedbackChatAdapter(context);
        listView.setAdapter(adapter);

        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    public void registerEventBus() {
        EventBusFactory.globalBus.register(this);
    }

    public void unregisterEventBus() {
        EventBusFactory.globalBus.unregister(this);
    }

    /**
     * Takes pushed replies while the chat is on screen; repull asks for replies at once.
     */
    public void attach(boolean repull) {
        FeedbackChatManager.getInstance().addShowFilter(this);
        if (repull) {
            FeedbackChatManager.getInstance().pullReplies(PULL_TYPE_REPLY);
        }
    }

    public void detach() {
        FeedbackChatManager.getInstance().removeShowFilter(this);
    }

    private void send() {
        // Trimming means whitespace-only input sends nothing. The input is left as it is, and no
        // message is added.
        String content = inputView.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        FeedbackMessageReplyInfo info = new FeedbackMessageReplyInfo();
        info.createTime = System.currentTimeMillis();
        info.content = content;
        info.type = TYPE_SEND;
        info.isFailed = false;
        // The message shows before the server answers. The same object goes to sendFeedback, so
        // when a send event carries it back, setting its flag updates this row in place.
        adapter.addMessage(info);
        inputView.setText("");
        // Safe to index: the count is at least 1 here, since a message was just added.
        listView.setSelection(adapter.getCount() - 1);
        FeedbackChatManager.getInstance().sendFeedback(info);
    }

    @Override
    public boolean accept(PushMessage message) {
        // Instead of showing the push, it pulls the replies, which arrive through onPullSuccessed.
        // It returns true for every message.
        FeedbackChatManager.getInstance().pullReplies(PULL_TYPE_REPLY);
        return true;
    }

    @Override
    public int getPriority() {
        return 10;
    }

    /**
     * Stored messages, with the welcome message first; then the replies that came since.
     */
    @Subscribe
    public void onLocalData(FeedbackEvent.LocalDataEvent event) {
        // A null list skips the append but still pulls, so newer replies are requested either way.
        if (event.messages != null) {
            adapter.addMessages(event.messages);
            listView.setSelection(adapter.getCount() - 1);
        }
        FeedbackChatManager.getInstance().pullReplies(PULL_TYPE_REPLY);
    }

    @Subscribe
    public void onPullSuccessed(FeedbackEvent.PullSuccessedEvent event) {
        // A null or empty pull adds nothing and leaves the scroll position where it is.
        if (event.replies != null && event.replies.size() > 0) {
            adapter.addMessages(event.replies);
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    @Subscribe
    public void onSendSuccessed(FeedbackEvent.SendSuccessedEvent event) {
        // Only the flag on the event's object changes. The refresh redraws the rows, so a row
        // holding that same object shows it as sent.
        if (event.info != null) {
            event.info.isFailed = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onSendFailed(FeedbackEvent.SendFailedEvent event) {
        if (event.info != null) {
            event.info.isFailed = true;
            adapter.notifyDataSetChanged();
        }
    }
}
