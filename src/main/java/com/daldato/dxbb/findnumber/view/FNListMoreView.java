/*
 * Renders the footer button of a paged list and reflects its load state. setStatus sets the button
 * text, whether it is enabled, and its height, and a click posts a ListMoreEvents on the shared
 * event bus. The button is only looked up in onFinishInflate, so setStatus must not be called
 * before the view is inflated.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.event.ListMoreEvents;

public class FNListMoreView extends RelativeLayout implements View.OnClickListener {

    private Button moreButton;

    public FNListMoreView(Context context) {
        super(context);
    }

    public FNListMoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNListMoreView(Context context, AttributeSet attrs,
                          int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects the inflated children to include a Button with this id; the cast fails if the
        // view with that id is of another type.
        moreButton = (Button) findViewById(IdRes.more);
        moreButton.setOnClickListener(this);
    }

    // 0: no more data, 1: more available, 2: loading, 3: empty data
    public void setStatus(int status) {
        switch (status) {
            case 0:
                moreButton.setText(StringResources.list_no_more_data);
                moreButton.setEnabled(false);
                break;
            case 1:
                moreButton.setText(StringResources.list_more);
                moreButton.setEnabled(true);
                break;
            case 2:
                moreButton.setText(StringResources.list_loading);
                moreButton.setEnabled(false);
                break;
            case 3:
                moreButton.setText(StringResources.list_empty_data);
                moreButton.setEnabled(false);
                break;
        }

        // Runs for every status. A value outside 0 to 3 matches no case, so it leaves the text and
        // enabled state unchanged, but it still gets the full height.
        adjustButtonHeight(status);
    }

    private void adjustButtonHeight(int status) {
        ViewGroup.LayoutParams lp = moreButton.getLayoutParams();

        // This cast only works while the button's layout params are RelativeLayout params; any
        // other params type throws ClassCastException here.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) lp;
        if (status == 0) {
            rlp.height = 0;
        } else {
            // Converts 60 dp to pixels with integer math, multiplying before dividing to keep
            // precision. At 320 dpi this gives 60*320/160 = 120 px, and at 240 dpi it gives 90 px.
            // Status 0 instead collapses the button to zero height.
            rlp.height = 60 * getResources().getDisplayMetrics().densityDpi / 160;
        }

        moreButton.setLayoutParams(rlp);
    }

    @Override
    public void onClick(View v) {
        // Only status 1 leaves the button enabled, and a disabled view delivers no clicks, so this
        // fires only when more data is offered.
        EventCenter.BUS.post(ListMoreEvents.create());
    }

}
