/*
 * Renders one reply of a feedback conversation. After inflation it caches three text views.
 * setFeedbackReply then uses the reply's type to pick which of two frames to show, fills that
 * side's text and blanks the other side. It also writes the reply time, formatted by
 * DateFormatter, into the date view.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.common.util.DateFormatter;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.feedback.model.FeedbackReply;

public class FeedbackConversationListItemView extends RelativeLayout {

    private TextView customerServiceText;
    private TextView userText;
    private TextView dateText;

    /******** Constructor ********/

    public FeedbackConversationListItemView(Context context) {
        super(context);
    }

    public FeedbackConversationListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackConversationListItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        customerServiceText = (TextView)findViewById(ResId.customer_service_content);
        userText = (TextView)findViewById(ResId.user_content);
        dateText = (TextView)findViewById(ResId.date);
    }

    /******** Public ********/

    public void setFeedbackReply(FeedbackReply reply) {
        String content = reply.getContent();
        String type = reply.getType();
        // Only the exact type "usr" counts as the user's message; any other value, null included,
        // is drawn on the customer-service side. For example, type "usr" shows user_frame with the
        // content and hides customer_service_frame.
        if("usr".equals(type)) {
            findViewById(ResId.customer_service_frame).setVisibility(View.GONE);
            findViewById(ResId.user_frame).setVisibility(View.VISIBLE);
            userText.setText(content);
            // Blanking the hidden side means a view that was bound earlier to a reply of the other
            // type keeps no old text.
            customerServiceText.setText(null);
        } else {
            findViewById(ResId.customer_service_frame).setVisibility(View.VISIBLE);
            findViewById(ResId.user_frame).setVisibility(View.GONE);
            customerServiceText.setText(content);
            userText.setText(null);
        }

        // The date line is filled the same way whichever side is shown.
        String date = DateFormatter.format(reply.getTime());
        dateText.setText(date);
    }
}
