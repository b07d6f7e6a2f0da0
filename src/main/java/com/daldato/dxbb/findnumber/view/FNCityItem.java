/*
 * Text label that, once inflated from XML, posts a CitySelectEvent carrying its own displayed text
 * on Events.bus when tapped.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.event.CitySelectEvent;

public class FNCityItem extends TextView implements View.OnClickListener {

    public FNCityItem(Context context) {
        super(context);
    }

    public FNCityItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNCityItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The click listener is attached only in onFinishInflate, so an instance built in code
        // with new never reacts to taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Events.bus.post(CitySelectEvent.create(getText().toString()));
    }
}
