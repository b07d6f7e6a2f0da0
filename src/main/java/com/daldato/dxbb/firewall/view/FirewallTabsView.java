/*
 * Navigation tab strip for the firewall screens; it only wraps the standard constructors and a
 * pass-through onFinishInflate, so the tabs themselves are defined by the layout that inflates it.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 防火墙tab导航
 */
public class FirewallTabsView extends RelativeLayout {
    public FirewallTabsView(Context context) {
        super(context);
    }

    public FirewallTabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallTabsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
}
