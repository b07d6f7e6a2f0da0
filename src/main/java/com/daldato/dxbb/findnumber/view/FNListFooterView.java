/*
 * List footer that, once inflated from XML, posts a FooterClickEvent on Events.bus for every tap
 * anywhere on it.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.event.FooterClickEvent;

public class FNListFooterView extends RelativeLayout implements View.OnClickListener{
    public FNListFooterView(Context context) {
        super(context);
    }

    public FNListFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNListFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The listener is set only in onFinishInflate, so a footer created with new in code posts
        // nothing on taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Events.bus.post(FooterClickEvent.create());
    }

}
