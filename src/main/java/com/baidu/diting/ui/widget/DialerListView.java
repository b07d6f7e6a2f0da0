/*
 * Expandable list for the dialer that collapses open rows on flings, on an empty adapter and when
 * scrolling stops, and that jumps back to the top when it comes to rest past the first rows. The
 * scroll listener is installed in onFinishInflate, so only inflated instances get this behavior. A
 * Handler runs the top check one second after the list rests far from the top, and item clicks are
 * forwarded to the EventBus after the base handling.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.baidu.diting.event.ListItemClickEvent;
import com.baidu.diting.log.DitingLog;
import com.daldato.common.widget.DXExpandableListView;
import com.daldato.dxbb.bus.EventBus;

public class DialerListView extends DXExpandableListView {

    /**
     * Created on the constructing thread, so delayed runnables run on that thread's Looper.
     */
    Handler handler = new Handler();

    final Runnable scrollToTopRunnable = new Runnable() {
        @Override
        public void run() {
           scrollToTopIfNeeded();
            //if not at top; jump to top immediately 
           DitingLog.debug("listview selection point is " + getFirstVisiblePosition());
        }
    };
    
    public DialerListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerListView(Context context) {
        super(context);
    }

    /**
     * Each call queues another run a second later; earlier pending runs are not removed, so
     * several can fire.
     */
    public void scheduleFirstVisibleCheck() {
        handler.postDelayed(scrollToTopRunnable, 1000);
    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override 
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            
            switch (scrollState) {
                // Resting at position 5 or lower only collapses rows; resting at, say, position 8
                // leads a second later to collapsing them and jumping to the top.
                case SCROLL_STATE_IDLE: {
                    if (view.getFirstVisiblePosition()<=5) {
                        // idle to top, no need to do check
                       collapseExpandedItems();
                    } else {
                        scheduleFirstVisibleCheck();
                    }
                }
                break;
                case SCROLL_STATE_FLING: {
                        collapseExpandedItems();
                }
                break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view,
                int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // An empty adapter leaves nothing to keep expanded, so any expanded state is cleared.
            if (view.getCount() == 0) {
                collapseExpandedItems();
            }
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setOnScrollListener(scrollListener);
    }

    /**
     * The base class handles the click first; the event is posted after it for every item click.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        super.onItemClick(adapterView, view, pos, id);

        EventBus.post(ListItemClickEvent.create());
    }
    
    /**
     * TRANSCRIPT_MODE_DISABLED is 0, so setSelection moves to the first item; the call is skipped
     * when that item is already the first visible one.
     */
    public void scrollToTopIfNeeded() {
        collapseExpandedItems();
        
        int pos = getFirstVisiblePosition();
        DitingLog.debug("dialer listview first visible position is " + pos);
        
        if (pos != 0) {
            setSelection(AbsListView.TRANSCRIPT_MODE_DISABLED);
        }
    }
    
    /**
     * Collapses expanded rows, then either animates to item 0 or, with smooth false, jumps there
     * via setSelection(0).
     */
    public void scrollToTop(boolean smooth) {
        collapseExpandedItems();
        if (smooth)
            smoothScrollToPosition(0);
        else
            setSelection(AbsListView.TRANSCRIPT_MODE_DISABLED);
        
    }
}
