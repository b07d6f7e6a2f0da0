/*
 * Fills in the BaseKeyboard hooks with defaults: initViews does nothing, and each key hook only
 * writes a debug log, so clicks still post their events through BaseKeyboard. inflateLayout and
 * the IKeyboardTypeControl reset and refresh methods are left to subclasses.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.debug.DebugLog;

public abstract class DialerKeyboard extends BaseKeyboard implements
		IKeyboardTypeControl {

	
	
	public DialerKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public DialerKeyboard(Context context) {
		this(context, null);
	}

	public DialerKeyboard(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Runs from the BaseKeyboard constructor before inflateLayout, so an override cannot rely on
	 * key views registered there.
	 */
	@Override
	protected void initViews() {

	}

	@Override
	protected void onHardKeyPress(View v, int keycode, boolean pressed) {
		DebugLog.debug("onHardKeyPress");
	}

	@Override
	protected void onHardKeyClick(int resId) {
		DebugLog.debug("onHardKeyClick");
	}

	@Override
	protected void onHardKeyLongClick(int resId) {
		DebugLog.debug("onHardKeyLongClick");
	}

	@Override
	protected void onVirtualKeyClick(int resId) {
		DebugLog.debug("onVirtualKeyClick");
	}

	@Override
	protected void onVirtualKeyLongClick(int resId) {
		DebugLog.debug("onVirtualKeyLongClick");
	}

}
