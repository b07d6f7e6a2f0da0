/*
 * A row for one earlier feedback topic. Binding with setFeedbackTopic writes the topic text, shows
 * the tag image only when the topic has a tag, and remembers the topic id. A tap anywhere on the
 * row then posts a TopicEvent carrying that id on the shared event bus.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.view.event.TopicEvent;
import com.daldato.feedback.model.FeedbackTopic;

public class FeedbackHistoryTopicsListItemView extends RelativeLayout implements View.OnClickListener {

    private TextView contentView;
    private ImageView tagView;
    /**
     * Set by setFeedbackTopic. It stays null until the first bind, so a tap before then posts an
     * event with a null id.
     */
    private String topicId;

    /******** Constructor ********/

    public FeedbackHistoryTopicsListItemView(Context context) {
        super(context);
    }

    public FeedbackHistoryTopicsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackHistoryTopicsListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        contentView = (TextView) findViewById(ResId.content);
        tagView = (ImageView) findViewById(ResId.tag);
        setOnClickListener(this);
    }

    /******** Public ********/

    public void setFeedbackTopic(FeedbackTopic feedbackTopic) {
        contentView.setText(feedbackTopic.getContent());
        // GONE rather than INVISIBLE, so an untagged row gives the image no space.
        tagView.setVisibility(feedbackTopic.hasTag() ? VISIBLE : GONE);
        topicId = feedbackTopic.getId();
    }

    public void onClick(View v) {
        FeedBackDbHelper.EventBus.post(TopicEvent.create(topicId));
    }
}
