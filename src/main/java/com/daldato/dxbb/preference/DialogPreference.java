/*
 * Base preference that reads a dialog layout id and message from XML attributes and routes every
 * click to showDialog, which subclasses override.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.R;

/**
 * 带有Dialog的选项项，点击时显示Dialog.
 *
 */
public class DialogPreference extends AbstractPreference {

    protected int dialogLayoutId;
    protected CharSequence dialogMessage;

    public DialogPreference(Context context) {
        this(context, null);
    }

    public DialogPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray array = context.obtainStyledAttributes(attrs,
                R.styleable.dialogPreference);
        // Index 0 of R.styleable.dialogPreference is the layout; -1 when the attribute is
        // missing.
        dialogLayoutId = array.getResourceId(0, -1);
        // TypedArray.getString gives null when the message attribute is not set, so subclasses may
        // pass a null message on.
        dialogMessage = array.getString(1);
        // The styled attribute array must be recycled once both values are read.
        array.recycle();
    }

    @Override
    public void onClick(View v) {
        showDialog();
    }

    protected void showDialog() {
        // Not implemented in the base class
    }
}
