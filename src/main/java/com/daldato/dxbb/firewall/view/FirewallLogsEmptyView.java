/*
 * Container for the empty state of the firewall block log; it adds nothing beyond the three
 * standard view constructors and a pass-through onFinishInflate, so its content comes entirely
 * from the inflating layout.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 防火墙拦截记录空状态页面
 */
public class FirewallLogsEmptyView extends RelativeLayout {
    public FirewallLogsEmptyView(Context context) {
        super(context);
    }

    public FirewallLogsEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallLogsEmptyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
