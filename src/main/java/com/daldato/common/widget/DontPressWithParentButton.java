package com.daldato.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * Button that does not take the pressed state while its parent is pressed.
 */
public class DontPressWithParentButton extends Button {

    public DontPressWithParentButton(Context context) {
        super(context);
    }

    public DontPressWithParentButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DontPressWithParentButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * A press is ignored while the parent is pressed, so touching the parent does not highlight
     * this button. Release always passes through. The parent must be a View.
     */
    @Override
    public void setPressed(boolean pressed) {
        // Only set False state when this button detect the parent have Pressed
        if (!pressed || !((View) getParent()).isPressed()) {
            super.setPressed(pressed);
        }
    }

}
