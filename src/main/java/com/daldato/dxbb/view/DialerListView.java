/*
 * Extends the expandable list used as the dialer's main list with a delayed refresh, a scroll
 * listener, an event posted on item clicks, and two ways back to the top. Both top-reset methods
 * collapse any expanded row before moving, so the list never lands at position 0 with a row still
 * open.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.daldato.common.widget.DXExpandableListView;
import com.daldato.dxbb.bus.EventDispatcher;
import com.daldato.dxbb.common.log.Logger;
import com.daldato.dxbb.event.CallLogEvents;

/**
 * Main list view
 */
public class DialerListView extends DXExpandableListView {

    /**
     * Created with no arguments, so it posts to the looper of the thread that constructs this
     * view.
     */
    Handler handler = new Handler();

    final Runnable refreshTask = new DialerListRefreshTask(this);

    private final AbsListView.OnScrollListener scrollListener = new DialerListScrollListener(this);

    public DialerListView(Context context) {
        super(context);
    }

    public DialerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each call queues refreshTask 1000 ms later without removing earlier posts, so several quick
     * calls lead to several runs.
     */
    public void postRefresh() {
        handler.postDelayed(refreshTask, 1000L);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnScrollListener(scrollListener);
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        // The base class handles the click first, then the event is posted.
        super.onItemClick(parent, v, position, id);

        EventDispatcher.post(CallLogEvents.create(true));
    }

    public void resetToTop() {
        collapseExpanded();

        int position = getFirstVisiblePosition();
        Logger.debug("DialerListView", "dialer listview first visible position is " + position);
        // Jumps without animation, and only when the list is not already at the top.
        if (position != 0) {
            setSelection(0);
        }
    }

    public void scrollToTop(boolean smooth) {
        collapseExpanded();

        // Smooth mode animates the scroll; otherwise the list jumps straight to position 0.
        if (smooth) {
            smoothScrollToPosition(0);
        } else {
            setSelection(0);
        }
    }
}
