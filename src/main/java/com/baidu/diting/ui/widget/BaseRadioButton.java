/*
 * Radio button base that puts an optional icon above its text and answers getTag from its own
 * String field instead of the view's tag.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class BaseRadioButton extends RadioButton {
	
	protected String tag;

	public BaseRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
    }  
	
	/**
	 * A null drawable leaves the current compound drawables as they are; otherwise the icon goes
	 * in the top slot at its intrinsic size.
	 */
	protected void setIconDrawable(Drawable drawable) {
		if (null != drawable) {
			setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
		}
    }
	
	@Override
	public String getTag(){
		return this.tag;
	}
	
}
