/*
 * ListView that hands its on-screen row views to a ContactListAdapter for animated removal. It
 * also stores an int parent type that callers set and read back.
 */
package com.baidu.diting.fragment.ui.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.diting.timeline.db.bean.BaseContactInfo;

public class ContactListView extends ListView {
    private int parentType;

    public ContactListView(Context context) {
        super(context);
    }

    public ContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContactListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setParentType(int parentType) {
        this.parentType = parentType;
    }

    public int getParentType() {
        return this.parentType;
    }

    /**
     * Only a ContactListAdapter is passed to the superclass; any other adapter is not set.
     */
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof ContactListAdapter) {
            super.setAdapter(adapter);
        } else {
            new RuntimeException(" adapter must be a ContactListAdapter");
        }
    }

    /**
     * Turns the adapter position into a child index by subtracting the first visible position; for
     * example, position 7 with first visible 5 is child 2. A row that is off screen has no child,
     * so nothing is removed and onEnd never runs.
     */
    public void animateRemoveAt(int position, final Runnable onEnd) {
        View view = this.getChildAt(position - this.getFirstVisiblePosition());
        if (null != view) {
            ContactListAdapter adapter = (ContactListAdapter) this.getAdapter();
            adapter.removeItem(view, position, onEnd);
        }
    }

    /**
     * An entry that is not in the list gives position -1, which leads to a negative child index
     * and a null child, so nothing happens.
     */
    public void animateRemove(BaseContactInfo contactInfo, Runnable onEnd) {
        ContactListAdapter adapter = (ContactListAdapter) this.getAdapter();
        if (null != adapter) {
            int position = adapter.getPosition(contactInfo);
            this.animateRemoveAt(position, onEnd);
        }
    }
}
