/*
 * Contact list view that replaces the base scroller with an IndexScroller. The scroller is colored
 * from resources (c10 background, c3 text), is always enabled, and is shown or hidden according to
 * the inherited indexVisible flag.
 */
package com.baidu.diting.contact;

import android.content.Context;
import android.util.AttributeSet;

import com.baidu.contact.widget.ContactListView;
import com.baidu.contact.widget.IndexScroller;
import com.daldato.dxbb.R;

public class DitingContactListView extends ContactListView {


    public DitingContactListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initScroller() {
        // scroller and indexVisible are fields inherited from ContactListView.
        scroller = new IndexScroller(getContext(), this);
        scroller.setIndexVisible(indexVisible);
        scroller.setEnabled(true);
        int backgroundColor = getResources().getColor(R.color.c10);
        int textColor = getResources().getColor(R.color.c3);
        scroller.setBackgroundColor(backgroundColor);
        scroller.setTextColor(textColor);
        if (indexVisible){
            scroller.show();
        } else {
            scroller.hide();
        }
    }
}
