/*
 * Draws a two-tab title bar, call log and find number, with an underline marking the selected tab
 * and a call-log title that reflects the active filter. Tab taps go to an optional
 * OnTabChangeListener with index 0 or 1, while taps on the bar outside the tabs post a filter-menu
 * event. setSelectedTab only changes visuals and does not notify the listener.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daldato.common.theme.ThemeManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.EventDispatcher;
import com.daldato.dxbb.event.FilterMenuEvent;
import com.daldato.dxbb.type.CallLogFilter;

public class DialerTitlebar extends LinearLayout implements View.OnClickListener {
    private View callLogUnderline;

    private TextView callLogTitle;

    private View findNumberUnderline;

    private TextView findNumberTitle;

    private OnTabChangeListener tabListener;

    public DialerTitlebar(Context context) {
        super(context);
    }

    public DialerTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        callLogUnderline = findViewById(R.id.tab_call_log_underline);
        findNumberUnderline = findViewById(R.id.tab_find_number_underline);

        callLogTitle = (TextView) findViewById(R.id.tab_call_log_title);
        findNumberTitle = (TextView) findViewById(R.id.tab_find_number_title);

        findViewById(R.id.tab_call_log).setOnClickListener(this);
        findViewById(R.id.tab_find_number).setOnClickListener(this);

        // The bar itself is a click target, which is how taps outside both tabs reach the default
        // branch of onClick.
        setOnClickListener(this);

        applyTheme();
    }

    private void applyTheme() {
        if (!isInEditMode()) {
            ThemeManager tm = ThemeManager.getInstance(getContext());
            setBackgroundDrawable(tm.getDrawable("title_bar_bg"));
            findViewById(R.id.tab_call_log).setBackgroundDrawable(
                    tm.getDrawable("title_bar_button_bg"));
            findViewById(R.id.tab_find_number).setBackgroundDrawable(
                    tm.getDrawable("title_bar_button_bg"));
            findViewById(R.id.tab_call_log_underline).setBackgroundDrawable(
                    tm.getDrawable("title_bar_underline_bg"));
            findViewById(R.id.tab_find_number_underline).setBackgroundDrawable(
                    tm.getDrawable("title_bar_underline_bg"));
        }
    }

    public void setFilterTitle(CallLogFilter type) {
        // Any filter value other than the three listed falls back to the plain call-log tab title.
        switch (type) {
            case MISSED:
                callLogTitle.setText(R.string.call_log_filter_missed);
                break;
            case NONAME:
                callLogTitle.setText(R.string.call_log_filter_stranger);
                break;
            case RINGONCE:
                callLogTitle.setText(R.string.call_log_filter_ringonce);
                break;
            default:
                callLogTitle.setText(R.string.dxbb_tab_call_log);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tab_call_log:
                // With no listener set, tab taps are ignored; the call-log tab passes its
                // underline view, while the find-number tab passes the view that was tapped.
                if (tabListener != null) {
                    tabListener.onTabChanged(callLogUnderline, 0);
                }
                break;

            case R.id.tab_find_number:
                if (tabListener != null) {
                    tabListener.onTabChanged(v, 1);
                }
                break;

            default:
                // filter
                EventDispatcher.post(FilterMenuEvent.create(true));
                break;
        }
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        tabListener = listener;
    }

    public void setSelectedTab(int tab) {
        // Tab 0 shows the call-log underline and a down-arrow on its title; tab 1 hides both and
        // shows the find-number underline. Any other value leaves the bar unchanged.
        if (tab == 0) {
            callLogUnderline.setVisibility(View.VISIBLE);
            callLogTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.icon_arrow_down, 0);
            findNumberUnderline.setVisibility(View.INVISIBLE);
        } else if (tab == 1) {
            callLogUnderline.setVisibility(View.INVISIBLE);
            callLogTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            findNumberUnderline.setVisibility(View.VISIBLE);
        }
    }
}
