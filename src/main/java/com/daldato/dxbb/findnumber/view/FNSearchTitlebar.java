/*
 * Shows a title bar with a settable title and a back button whose click posts a BackEvents on the
 * shared event bus.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.BackEvents;

public class FNSearchTitlebar extends RelativeLayout implements View.OnClickListener {

    private ImageButton backButton;
    private TextView titleView;

    public FNSearchTitlebar(Context context) {
        super(context);
    }

    public FNSearchTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNSearchTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views are found only after inflation, so setTitle must follow onFinishInflate.
        backButton = (ImageButton) findViewById(IdRes.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(IdRes.title);

    }

    /**
     * Takes a string resource id; the CharSequence overload below takes literal text.
     */
    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    /**
     * Checks the id even though only the back button is registered here.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.back) {
            EventCenter.BUS.post(BackEvents.create());
        }
    }

}
