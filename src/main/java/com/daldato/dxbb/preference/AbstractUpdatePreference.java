/*
 * Preference row that shows the string stored under its key, either as the value text or as the
 * summary, as chosen by a display-type attribute. refresh applies the dependency check first and
 * then updates the display.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

public abstract class AbstractUpdatePreference extends AbstractPreference {
    protected static final int TYPE_VALUE = 0;
    protected static final int TYPE_SUMMARY = 1;

    protected int displayType;
    protected String defaultValue;

    public AbstractUpdatePreference(Context context) {
        this(context, null);
    }

    public AbstractUpdatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractUpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.abstractPreference);
        // Both come from the same abstractPreference attributes as the dependency key. A missing
        // display type gives -1, which matches neither case, so nothing is shown.
        displayType = a.getInt(2, -1);
        defaultValue = a.getString(1);
        a.recycle();
    }

    @Override
    public void refresh() {
        super.refresh();
        updateDisplay();
    }

    protected void updateDisplay() {
        // Rows without a key keep whatever text they were built with.
        if (TextUtils.isEmpty(mKey)) {
            return;
        }

        String value = DFPreferenceManager.getString(mKey,
                defaultValue);
        switch (displayType) {
            case TYPE_VALUE:
                setValue(value);
                break;
            case TYPE_SUMMARY:
                setSummary(value);
                break;
        }
    }

}
