/*
 * A clickable layout that, once inflated, listens for taps on itself. Each tap posts a fresh
 * NewFeedbackEvent on the shared FeedBackDbHelper.EventBus, and whichever subscriber handles that
 * event decides what happens.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.view.event.NewFeedbackEvent;

public class AddNewFeedbackView extends RelativeLayout implements View.OnClickListener {

    public AddNewFeedbackView(Context context) {
        // The one- and two-argument constructors chain down to the three-argument one, so every
        // way of creating this view ends in the same super call.
        this(context, null);
    }

    public AddNewFeedbackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AddNewFeedbackView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);
    }

    public void onClick(View v) {
        FeedBackDbHelper.EventBus.post(NewFeedbackEvent.create());
    }
}
