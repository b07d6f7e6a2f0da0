/*
 * A footer for feedback lists with a single button whose text, enabled state and height follow a
 * status code. A caller sets the status and, separately, the event object to post. Pressing the
 * button posts that stored event on the shared event bus, so the same view can request more items
 * for any list.
 */
package com.daldato.dxbb.feedback.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.daldato.dxbb.feedback.FeedBackDbHelper;
import com.daldato.dxbb.feedback.ResId;
import com.daldato.dxbb.feedback.ResString;

public class FeedbackListMoreView extends RelativeLayout implements View.OnClickListener {

    private Button moreButton;
    /**
     * Any event object; while it is null, a click does nothing.
     */
    private Object event;

    /******** Constructor ********/

    public FeedbackListMoreView(Context context) {
        super(context);
    }

    public FeedbackListMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedbackListMoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /******** Override ********/

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //findView
        moreButton = (Button)findViewById(ResId.more);
        moreButton.setOnClickListener(this);
    }

    /******** Public ********/

    // set status: 0 no data, 1 more, 2 loading, 3 empty
    public void setStatus(int status) {
        // Only case 1 leaves the button enabled, so status 1 is the only one where a click can
        // post. An unknown status keeps the current text and enabled state but still goes through
        // updateHeight.
        switch (status) {
            case 0:
                moreButton.setText(ResString.feedback_list_no_data);
                moreButton.setEnabled(false);
                break;
            case 1:
                moreButton.setText(ResString.feedback_list_more);
                moreButton.setEnabled(true);
                break;
            case 2:
                moreButton.setText(ResString.feedback_list_loading);
                moreButton.setEnabled(false);
                break;
            case 3:
                moreButton.setText(ResString.feedback_list_empty_data);
                moreButton.setEnabled(false);
                break;
            default:
                break;
        }

        updateHeight(status);
    }

    public void setEvent(Object event) {
        this.event = event;
    }

    public void onClick(View v) {
        if (event != null) {
            FeedBackDbHelper.EventBus.post(event);
        }
    }

    /******** Private ********/

    /**
     * Update height.
     * <p/>
     * Hide more view use layout only.
     */
    private void updateHeight(int status) {
        RelativeLayout.LayoutParams lp = (LayoutParams)moreButton.getLayoutParams();
        if (status == 0) {
            // Status 0 collapses the button to zero height, so the row takes no space while the
            // view stays attached.
            lp.height = 0;
        } else {
            int densityDpi = getResources().getDisplayMetrics().densityDpi;
            // Converts 60 dp to pixels with integer arithmetic, using 160 dpi as the baseline
            // density. At 320 dpi this gives 120 px, and at 240 dpi it gives 90 px.
            lp.height = 60 * densityDpi / 160;
        }
        moreButton.setLayoutParams(lp);
    }
}
