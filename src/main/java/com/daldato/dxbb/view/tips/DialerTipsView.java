/*
 * Holds one tip panel at a time. setContentView swaps in a panel and hooks its close button, and
 * setShown toggles visibility. onClick turns a close tap into DialerTipsEvent.create(false) on
 * ActionRouter.bus. The container is also its own click listener, but it reacts only to the close
 * id.
 */
package com.daldato.dxbb.view.tips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.baidu.diting.event.DialerTipsEvent;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;

public class DialerTipsView extends FrameLayout implements View.OnClickListener {

    public DialerTipsView(Context context) {
        this(context, null);
    }

    public DialerTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialerTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOnClickListener(this);
    }

    public void setShown(boolean shown) {

        // == and != have equal precedence and bind left to right, so this reads (isVisible) !=
        // shown. VISIBLE with shown=false gives true and hides the view with GONE. INVISIBLE with
        // shown=false gives false, so the view stays INVISIBLE.
        if (getVisibility() == VISIBLE != shown) {
            setVisibility(shown ? VISIBLE : GONE);
        }
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view);
        // Precondition: the new content must contain a view with id close; otherwise findViewById
        // returns null and this call throws.
        findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            case R.id.close:
                DialerTipsEvent event = DialerTipsEvent.create(false);
                ActionRouter.bus.post(event);
                break;
        }
    }
}
