/*
 * A ListView meant for CallLogListAdapter, with helpers that remove a row with the adapter's
 * collapse animation. Removal by item looks up its adapter position, then maps that position to
 * the on-screen child and hands the child to the adapter. getCalllogAdapter unwraps the
 * HeaderViewListAdapter that ListView uses once headers are added. Any exception thrown during
 * layout is printed and swallowed instead of being passed on.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;

public class CallLogistView extends ListView {
    
    /**
     * Only stored and returned here.
     */
    private int parentType;

    public CallLogistView(Context context) {
        super(context);
    }

    public CallLogistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CallLogistView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public int getParentType() {
        return parentType;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Only a CallLogListAdapter reaches ListView, so the cast in the removal helpers holds.
        // Any other adapter is not installed.
        if (adapter instanceof CallLogListAdapter) {
            super.setAdapter(adapter);
        } else {
            RuntimeException ex = new RuntimeException(" adapter must be a ContactListAdapter");
        }
    }

    public void removeItemAt(int position, Runnable callback) {
        // Maps an adapter position to a visible child index. With 1 header and first visible
        // position 7, adapter position 10 becomes ListView position 11, which is child 4.
        final int index = position - getFirstVisiblePosition() + getHeaderViewsCount();
        View view = getChildAt(index);

        // A row that is not on screen has no child view, so nothing is removed and the callback is
        // never run.
        if (view != null) {
            CallLogListAdapter adapter = (CallLogListAdapter) getCalllogAdapter();
            adapter.removeItemWithAnimation(view, position, callback);
        }
    }

    public void removeItem(BaseContactInfo info, Runnable callback) {
        CallLogListAdapter adapter = (CallLogListAdapter) getCalllogAdapter();
        if (adapter != null) {
            // An item not in the list gives -1, which removeItemWithAnimation ignores.
            int position = adapter.getPosition(info);
            removeItemAt(position, callback);
        }
    }

    public ListAdapter getCalllogAdapter() {
        ListAdapter adapter = getAdapter();
        // After header views are added, ListView wraps the adapter, so the real adapter is fetched
        // from inside the wrapper.
        if (adapter instanceof HeaderViewListAdapter) {
            ListAdapter wrapped = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
           return wrapped;
        }
        
        return adapter;
    }

    @Override
    protected void layoutChildren() {
        // A failing layout pass is logged and leaves the list as it was, instead of crashing.
        try {
            super.layoutChildren();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
