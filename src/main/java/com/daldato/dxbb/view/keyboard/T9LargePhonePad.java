/*
 * Large T9 pad that adds nothing of its own: each constructor chains to T9MiddlePhonePad, whose
 * keys, layout and separators it uses unchanged.
 */
package com.daldato.dxbb.view.keyboard;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 大号九宫格
 */
public class T9LargePhonePad extends T9MiddlePhonePad {

	public T9LargePhonePad(Context context) {
		this(context, null);
	}

	public T9LargePhonePad(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public T9LargePhonePad(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
