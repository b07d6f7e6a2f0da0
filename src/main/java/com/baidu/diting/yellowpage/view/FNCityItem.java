/*
 * Text view that acts as a tappable city label: after inflation it listens to its own clicks, and
 * each click posts an OnCitySelectedEvent built from its current text onto the yellow page bus.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.findnumber.event.OnCitySelectedEvent;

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
        // Wired here rather than in the constructors, so only instances inflated from a layout
        // respond to taps.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        EventBusFactory.yellowPageBus.post(OnCitySelectedEvent.fromCity(getText().toString()));
    }
}
