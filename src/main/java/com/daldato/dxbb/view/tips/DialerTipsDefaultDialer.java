/*
 * Shows a tip panel whose layout is inflated straight into this RelativeLayout. A tap on its set
 * child posts the event built by DefaultDialerSettings.createEvent() on the shared
 * ActionRouter.bus. Both shorter constructors chain to the three-argument one, so inflation and
 * click wiring happen once however the view is created.
 */
package com.daldato.dxbb.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.DefaultDialerSettings;

public class DialerTipsDefaultDialer extends RelativeLayout implements
        View.OnClickListener {
    public DialerTipsDefaultDialer(Context context) {
        this(context, null);
    }

    public DialerTipsDefaultDialer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerTipsDefaultDialer(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.dialer_tips_default_dialer, this);
        findViewById(R.id.set).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActionRouter.bus.post(DefaultDialerSettings.createEvent());
    }
}
