/*
 * A plain row for one hot topic: after inflation it caches the title and content text views, and
 * setFeedbackHotTopic copies the topic's title and content into them. It handles no clicks of its
 * own.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.feedback.ResId;
import com.daldato.feedback.model.HotTopic;

public class FeedbackHotTopicsListItemView extends RelativeLayout {

    private TextView contentView;
    private TextView titleView;

    /******** Constructor ********/

    public FeedbackHotTopicsListItemView(Context context) {
        super(context);
    }

    public FeedbackHotTopicsListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackHotTopicsListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        titleView = (TextView)findViewById(ResId.title);
        contentView = (TextView)findViewById(ResId.content);
    }

    /******** Public ********/

    public void setFeedbackHotTopic(HotTopic hotTopic) {
        // Both views are cached in onFinishInflate, so this must only be called on an inflated
        // row; before that the fields are still null.
        titleView.setText(hotTopic.getTitle());
        contentView.setText(hotTopic.getContent());
    }
}
