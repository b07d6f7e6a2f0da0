/*
 * ListView with at most one expanded row, fed by a DXExpandableListAdapter through an internal
 * BaseAdapter that wraps each row in a DXExpandableListItem. A click toggles expandedPosition,
 * remembers the old value in previousExpandedPosition, disables the list, sets animating and
 * rebinds all rows. getView then animates the expanded row open and the previous row closed, and
 * sets every other row collapsed at once. Any end reported by a row re-enables the list. Clicks
 * near the bottom also scroll so the opened content comes into view.
 */
package com.daldato.common.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.daldato.common.DefaultAnimationListener;

public class DXExpandableListView extends ListView implements AdapterView.OnItemClickListener,
        AdapterView.OnItemSelectedListener {
    /**
     * Negative sentinel that never equals a row position, meaning no row.
     */
    private static final int NO_POSITION = -100;

    private static final int SCROLL_DURATION = 300;

    /**
     * User's adapter.
     */
    private DXExpandableListAdapter adapter;

    private PrivateListAdapter privateAdapter = new PrivateListAdapter();

    private Handler handler;

    /**
     * The offset to scroll by when the last item of the list gets expanded.
     */
    private int scrollOffset;

    /**
     * The current expanded position.
     */
    private int expandedPosition = NO_POSITION;

    /**
     * The previously expanded position.
     */
    private int previousExpandedPosition = NO_POSITION;

    /**
     * Whether there is running animation.
     */
    private boolean animating;

    /**
     * Installed on every row as its user listener, so any end a row reports, expand or collapse,
     * clears animating and re-enables the list.
     */
    private Animation.AnimationListener collapseAnimationListener = new DefaultAnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            animating = false;
            setEnabled(true);
        }
    };

    /**
     * Scrolls by scrollOffset over 300 ms; posted 300 ms after a click that expands the last row.
     */
    private final Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {
            smoothScrollBy(scrollOffset, SCROLL_DURATION);
        }
    };

    private OnListAllItemsCollapsedListener collapsedListener;

    public DXExpandableListView(Context context) {
        super(context);
        handler = new Handler(context.getMainLooper());
    }

    public DXExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler(context.getMainLooper());
    }

    public DXExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        handler = new Handler(context.getMainLooper());
    }

    /**
     * Plain ListAdapters are ignored; only the DXExpandableListAdapter overload installs one,
     * calling super directly to get past this override.
     */
    @Override
    public void setAdapter(ListAdapter adapter) {
        // shield
    }

    public void setAdapter(DXExpandableListAdapter adapter) {
        this.adapter = adapter;
        // Back-link that the adapter's refresh and notifyDataSetChanged rely on, so they need this
        // set first.
        this.adapter.listView = this;
        super.setAdapter(privateAdapter);
        setOnItemClickListener(this);
        setOnItemSelectedListener(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The expanded row lets its children take focus after the list and receives focus itself;
        // for other rows the list takes focus ahead of its children.
        if (position == expandedPosition) {
            setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
            view.requestFocus();
        } else if (!isFocused()) {
            setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
            requestFocus();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicking the expanded row collapses it; any other row becomes expanded, and the old one
        // is remembered so it can animate closed.
        if (expandedPosition == position) { // Collapse
            previousExpandedPosition = position;
            expandedPosition = NO_POSITION;
        } else { // Expand
            previousExpandedPosition = expandedPosition;
            expandedPosition = position;
        }

        if (expandedPosition != NO_POSITION) {
            int firstPos = getFirstVisiblePosition();
            int lastPos = getLastVisiblePosition();

            // With no rows laid out the last visible position is below the first, so no scrolling
            // is tried.
            if (firstPos <= lastPos) {
                int scrollPosition = NO_POSITION;
                // Example: last visible position 9; clicking 8 or 9 with nothing open scrolls to 9
                // or 10, and to 8 or 9 if another row was open.
                if (expandedPosition == lastPos || expandedPosition == lastPos - 1) {
                    scrollPosition = expandedPosition + 1;
                    if (previousExpandedPosition != NO_POSITION) { // Scroll position need decrement
                        scrollPosition--;
                    }
                }

                if (scrollPosition != NO_POSITION) {
                    smoothScrollToPosition(scrollPosition);
                }

                // For the last row, scrollOffset is taken from the clicked row's height the first
                // time and reused afterwards, since it is only set while 0.
                if (expandedPosition == parent.getCount() - 1) { // Make sure list can scroll more
                    if (scrollOffset == 0) {
                        scrollOffset = previousExpandedPosition == position ? view.getHeight() / 2
                                : view.getHeight();
                    }
                    scheduleScroll();
                }
            }
        }

        // Stays disabled until a row reports an animation end through collapseAnimationListener.
        animating = true;
        setEnabled(false);

        // Rebinding the visible rows is what runs the expand and collapse transitions in getView.
        privateAdapter.notifyDataSetChanged();

        // A collapse click reports true and an expand reports false.
        notifyAllCollapsed(expandedPosition == NO_POSITION);
    }

    private void notifyAllCollapsed(boolean allCollapsed) {
        if (collapsedListener != null) {
            collapsedListener.onAllItemsCollapsed(allCollapsed);
        }
    }

    public void setOnListAllItemsCollapsedListener(OnListAllItemsCollapsedListener listener) {
        collapsedListener = listener;
    }

    private class PrivateListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        private Context context;

        PrivateListAdapter() {
            context = getContext();
            inflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DXExpandableListItem item;
            if (convertView != null) {
                item = (DXExpandableListItem) convertView;
            } else {
                item = new DXExpandableListItem(context);
                item.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS | FOCUS_AFTER_DESCENDANTS);
                // A new item has no children yet, so header and content start null and the user
                // adapter gets null views to reuse.
                item.findChildViews();
            }

            // Set on every bind so recycled items also report their ends to this list.
            item.setUserAnimationListener(collapseAnimationListener);

            // Header
            View headerView = item.getHeaderView();
            item.setHeaderView(adapter.getHeaderView(inflater, position, headerView, parent));

            // Content
            View contentView = item.getContentView();
            item.setContentView(
                    adapter.getContentView(inflater, position, contentView, parent),
                    adapter.getContentHeight(context));

            // The expanded row is first reset to collapsed without animation and then expanded,
            // animated if requested; the previous row mirrors this. Other rows snap collapsed,
            // which also closes recycled rows that were open. An immediate call that clears a
            // pending animation reports its end, which re-enables the list.
            if (position == expandedPosition) {
                item.setCollapsed(false);
                item.setExpanded(animating);
            } else if (position == previousExpandedPosition) {
                item.setExpanded(false);
                item.setCollapsed(animating);
            } else {
                item.setCollapsed(false);
            }

            return item;
        }

        public void refreshItems() {
            adapter.onRefreshed();
        }
    }

    public static abstract class DXExpandableListAdapter {
        /**
         * Only for internal use. This object internally used to retrieve the
         * ListView which this adapter attached to.
         */
        private DXExpandableListView listView;

        public final void refresh() {
            // With no child rows there is nothing to update in place, so a full rebind runs;
            // otherwise the user adapter's onRefreshed does the work.
            if (listView.getChildCount() == 0) {
                notifyDataSetChanged();
            }
            else {
                listView.privateAdapter.refreshItems();
            }
        }

        public final void notifyDataSetChanged() {
            listView.privateAdapter.notifyDataSetChanged();
        }

        public final ListView getListView() {
            return listView;
        }

        public abstract int getItemCount();

        public abstract View getHeaderView(LayoutInflater inflater, int position, View header,
                ViewGroup content);

        public abstract View getContentView(LayoutInflater inflater, int position, View header,
                ViewGroup content);

        /**
         * Passed to each item's setContentView: a positive value fixes the expanded height,
         * otherwise the content is measured.
         */
        public abstract float getContentHeight(Context context);

        public abstract void onRefreshed();
    }

    public static interface ListItemExpandListener {
        void onExpandStart(View view);

        void onExpandEnd(View view);
    }

    public static interface ListItemCollapseListener {
        void onCollapseStart(View view);

        void onCollapseEnd(View view);
    }

    public static interface OnListAllItemsCollapsedListener {
        void onAllItemsCollapsed(boolean allCollapsed);
    }

    private void scheduleScroll() {
        handler.postDelayed(scrollRunnable, SCROLL_DURATION);
    }

    public void collapse() {
        collapse(false);
    }

    public void collapse(boolean animate) {
        // Does nothing when no row is open; otherwise the open row closes on rebind, animated only
        // if asked, and listeners hear all collapsed. Unlike a click, this does not disable the
        // list.
        if (expandedPosition != NO_POSITION) {
            previousExpandedPosition = expandedPosition;
            expandedPosition = NO_POSITION;
            animating = animate;
            privateAdapter.notifyDataSetChanged();
            notifyAllCollapsed(true);
        }
    }
}
