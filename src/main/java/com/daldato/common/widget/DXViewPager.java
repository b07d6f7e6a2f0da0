/*
 * A ViewPager whose page swiping can be switched off at runtime through setSwipeEnabled; while it
 * is off, touch events are never intercepted, so they go on to the child views.
 */
package com.daldato.common.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class DXViewPager extends ViewPager {
    private boolean swipeEnabled = true;

    public DXViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (swipeEnabled) {
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

}
