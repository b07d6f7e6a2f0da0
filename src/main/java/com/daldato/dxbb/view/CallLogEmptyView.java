/*
 * Empty-state view for the call log that picks an icon and a title for the current call log filter
 * in Preferences. setShown updates that content when asked to show, then switches between VISIBLE
 * and GONE only when the state actually changes. The title view is looked up after inflation, so
 * setShown(true) is only valid once the view has been inflated.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * Empty view for call log pages.
 */
public class CallLogEmptyView extends LinearLayout {
    private TextView titleView;

    public CallLogEmptyView(Context context) {
        super(context);
    }

    public CallLogEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.tips_title);
    }

    /**
     * Content is refreshed on every show, even when the view is already visible, so a change of
     * filter while it is on screen is picked up. Example: the view is visible under MISSED and the
     * filter becomes NONAME; setShown(true) swaps the content and skips setVisibility.
     */
    public void setShown(boolean shown) {
        boolean isVisible = getVisibility() == View.VISIBLE;
        if (shown) {
            updateEmptyView();
        }

        if (isVisible != shown) {
            setVisibility(shown ? View.VISIBLE : View.GONE);
        }
    }

    private void updateEmptyView() {
        // A filter value not listed below leaves whatever content was set before.
        switch (Preferences.getCallLogFilter()) {
            case ALL:
                setEmptyContent(R.drawable.homepage_blankpage_img_calllog,
                        R.string.call_log_of_all_empty_title, -1);
                break;

            case MISSED:
                setEmptyContent(R.drawable.homepage_blankpage_img_miss_call,
                        R.string.call_log_of_missed_empty_title,
                        R.string.call_log_of_missed_empty_tips_content);
                break;

            case NONAME:
                setEmptyContent(R.drawable.homepage_blankpage_img_unknown_number,
                        R.string.call_log_of_noname_empty_title,
                        R.string.call_log_of_noname_empty_tips_content);
                break;

            case RINGONCE:
                setEmptyContent(R.drawable.homepage_blankpage_img_ring_once,
                        R.string.call_log_of_ringonce_empty_title,
                        R.string.call_log_of_ringonce_empty_tips_content);
                break;
        }
    }

    private void setEmptyContent(int icon, int title, int tips) {
        titleView.setText(title);
        // The icon goes in the top slot, so the image is drawn above the title text; the zeros
        // clear the other three sides.
        titleView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
    }

}
