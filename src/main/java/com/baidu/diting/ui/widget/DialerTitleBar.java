/*
 * Title bar for the dialer tab that names the active call log filter and, when tapped anywhere,
 * requests the filter menu through the EventBus.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.EventBus;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.events.ShowFilterMenuEvent;

/**
 * Main frame dialer tab 's title bar
 */
public class DialerTitleBar extends RelativeLayout implements View.OnClickListener {

    private TextView titleText;

    public DialerTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialerTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DialerTitleBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleText = (TextView)findViewById(R.id.tab_call_log_title);
        // The listener is set on the bar itself, making the whole bar the tap target rather than
        // only the title text.
        setOnClickListener(this);
    }

    /**
     * MISSED, NONAME and RINGONCE each get their own title, and every other value falls back to
     * the general call log title. filter must not be null, as switching on a null enum throws
     * NullPointerException.
     */
    public void setFilterTitle(CallLogFilter filter) {
        switch (filter) {
            case MISSED:
                titleText.setText(R.string.call_log_filter_missed);
                break;
            case NONAME:
                titleText.setText(R.string.call_log_filter_stranger);
                break;
            case RINGONCE:
                titleText.setText(R.string.call_log_filter_ringonce);
                break;
            default:
                titleText.setText(R.string.dxbb_tab_call_log);
        }
    }

    /**
     * Only the bar registers this listener, so the default branch posts the show-menu event for
     * every click.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            default:
                EventBus.post(ShowFilterMenuEvent.create(true));
        }
    }
}
