/*
 * Preference row whose enabled state follows a boolean stored under another key. init shows the
 * value text and any non-empty summary, and refresh enables the row only when the stored
 * dependency is true.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.R;

public abstract class AbstractPreference extends DefaultPreference {
    protected String mDependOnKey;

    public AbstractPreference(Context context) {
        this(context, null);
    }

    public AbstractPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbstractPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.abstractPreference);
        // Read after the base constructor has already run init, so init cannot use this key; it
        // only takes effect in refresh.
        mDependOnKey = a.getString(0);
        a.recycle();
    }

    @Override
    protected void init() {
        super.init();

        if (!TextUtils.isEmpty(mSummary)) {
            mPreferenceSummary.setVisibility(VISIBLE);
        }
        mPreferenceValue.setVisibility(VISIBLE);
        setOnClickListener(this);
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(mDependOnKey)) {
            // A missing dependency value counts as false, so the row stays disabled until that key
            // is set. Rows with no dependency key keep their current state.
            boolean enabled = DFPreferenceManager.getBoolean(
                    mDependOnKey, false);
            setEnabled(enabled);
        }
    }

}
