/*
 * Radio button that, when used as a click listener, posts a keyboard-visibility toggle event on
 * the shared keyboard bus so subscribers can show or hide the keyboard.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.diting.event.KeyboardEvents.ToggleKeyboardVisibilityEvent;
import com.daldato.dxbb.EventBusFactory;

public class DialerRadioButton extends BaseRadioButton implements View.OnClickListener {
	
	private boolean showKeyboard;
		
    public DialerRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
    
    public DialerRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
    }

    public void setShowKeyboard(boolean showKeyboard) {
    	this.showKeyboard = showKeyboard;
    }

    @Override
	public void onClick(View v) {
        EventBusFactory.keyboardBus.post(new ToggleKeyboardVisibilityEvent());
    }
}
