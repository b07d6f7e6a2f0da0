/*
 * A bar with submit and cancel buttons that turns each press into an event on the shared event
 * bus: SubmitEvent for submit and CancelEvent for cancel. Subscribers do the handling, and
 * setEnabled switches both buttons together.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.view.event.CancelEvent;
import com.daldato.dxbb.feedback.view.event.SubmitEvent;

public class NewFeedbackBottomBar extends LinearLayout implements View.OnClickListener {

    private Button submitButton;
    private Button cancelButton;

    /******** Constructor ********/

    public NewFeedbackBottomBar(Context context) {
        super(context);
    }

    public NewFeedbackBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /******** Override ********/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        submitButton = (Button)findViewById(ResId.submit);
        submitButton.setOnClickListener(this);
        cancelButton = (Button)findViewById(ResId.cancel);
        cancelButton.setOnClickListener(this);
    }

    public void onClick(View v) {
        int vId = v.getId();

        // Both buttons share this listener, so the view id decides which event is posted; any
        // other id posts nothing.
        if (vId == ResId.submit) {
            FeedBackDbHelper.EventBus.post(SubmitEvent.create());
        } else if (vId == ResId.cancel) {
            FeedBackDbHelper.EventBus.post(CancelEvent.create());
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Acts on the two buttons only, and those exist only after onFinishInflate has run.
        submitButton.setEnabled(enabled);
        cancelButton.setEnabled(enabled);
    }
}
