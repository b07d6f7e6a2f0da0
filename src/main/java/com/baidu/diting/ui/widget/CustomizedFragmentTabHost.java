package com.baidu.diting.ui.widget;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

/**
 * The tab host of the main screen and the firewall settings: the support library's FragmentTabHost,
 * whose tabs are switched from outside (NavigationBar) or by its own TabWidget.
 */
public class CustomizedFragmentTabHost extends FragmentTabHost {

    public CustomizedFragmentTabHost(Context context) {
        super(context);
    }

    public CustomizedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
