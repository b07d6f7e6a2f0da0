/*
 * Single-choice list row whose stored value is an index into entries. refresh shows the chosen
 * label. A click opens the fragment named by mClassName through PreferenceActivity.start, with the
 * labels, values, current index and storage key in a bundle.
 */
package com.daldato.dxbb.preference;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.activity.PreferenceActivity;
import com.daldato.dxbb.R;

/**
 * 单选列表项，点击后跳转到Fragment中选择
 */
public class SingleChoiceFragmentPreference extends ListPreference {

    /**
     * Fallback index from attribute index 1; -1 means no default, and then no label is set.
     */
    private int defaultIndex;

    public SingleChoiceFragmentPreference(Context context) {
        this(context, null);
    }

    public SingleChoiceFragmentPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChoiceFragmentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.singleChoiceListPreference);
        defaultIndex = ta.getInt(1, -1);
        ta.recycle();
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(mKey)) {
            // The stored int must be -1 or a valid index into entries. With entries {A, B, C} and
            // 2 stored, the value shown is C.
            int selectedIndex = DFPreferenceManager.getInt(mKey, defaultIndex);
            if (selectedIndex != -1) {
                setValue(entries[selectedIndex]);
            }
        }
        super.refresh();
    }

    @Override
    public void onClick(View v) {
        // Both arrays must be present, or the click does nothing.
        if (entryValues != null && entries != null) {
            if (!TextUtils.isEmpty(mSetPreferenceKey)) {
                // Stores true under mSetPreferenceKey before opening, when that key is set.
                DFPreferenceManager.putBoolean(mSetPreferenceKey, true);
            }
            int selectedIndex = DFPreferenceManager.getInt(mKey, defaultIndex);

            Bundle bundle = new Bundle();
            bundle.putString("actionbarTitle", mTitle + "");
            bundle.putCharSequenceArray("bundleEntrys", entries);
            bundle.putIntArray("bundleEntrysValue", entryValues);
            bundle.putInt("bundleSelectedEntry", selectedIndex);
            bundle.putString("bundleKey", mKey);
            PreferenceActivity.start((Activity) v.getContext(),
                    mClassName, bundle);
        }
    }
}
