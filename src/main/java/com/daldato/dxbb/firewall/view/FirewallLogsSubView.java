/*
 * Container for the firewall block log's second-level page; it only forwards the standard
 * constructors and onFinishInflate, leaving all children and behaviour to the layout that declares
 * it.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 防火墙拦截记录 二级页面
 */
public class FirewallLogsSubView extends RelativeLayout {
    public FirewallLogsSubView(Context context) {
        super(context);
    }

    public FirewallLogsSubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallLogsSubView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
