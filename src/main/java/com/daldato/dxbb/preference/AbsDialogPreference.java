/*
 * Base for preference rows that open a dialog when clicked. The constructor reads the dialog
 * layout and title from the dialogPreference attributes, and subclasses build the dialog from them
 * in showDialog.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.R;

public abstract class AbsDialogPreference extends AbstractPreference {
	protected int mDialogLayout;
	protected CharSequence mDialogTitle;
	
	public AbsDialogPreference(Context context) {
		this(context, null);
	}

	public AbsDialogPreference(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AbsDialogPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.dialogPreference);
		// Stays -1 when no layout attribute is given.
		mDialogLayout = array.getResourceId(0, -1);
		mDialogTitle = array.getString(1);
		array.recycle();
	}

	@Override
	public void onClick(View v) {
		// Replaces the base click handling, so the new-item tip from DefaultPreference is not
		// cleared for these rows.
		showDialog();
	}

	protected abstract void showDialog();
}
