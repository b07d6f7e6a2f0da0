/*
 * RelativeLayout subclass used as the list screen's container; its constructors and
 * onFinishInflate just defer to RelativeLayout, and refresh, which IpDialListSettingFragment calls
 * on every resume, has an empty body.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class IpDialListSettingView extends RelativeLayout {

    public IpDialListSettingView(Context context) {
        super(context);
    }

    public IpDialListSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IpDialListSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void refresh() {
    }
}
