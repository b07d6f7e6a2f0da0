/*
 * Root settings container that finds its PreferenceCategory and ImageCategory children once
 * inflation finishes and refreshes them on demand. Only direct children are scanned, so a category
 * nested inside another layout is not refreshed.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Preference根容器，配合PreferenceCategory使用 <br />
 * @see com.daldato.dxbb.preference.PreferenceCategory
 */
public class PreferenceScreen extends RelativeLayout {

    private List<PreferenceCategory> categories = new ArrayList<PreferenceCategory>();

    private List<ImageCategory> imageCategories = new ArrayList<ImageCategory>();

    public PreferenceScreen(Context context) {
        super(context);
    }

    public PreferenceScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Each child goes into at most one list, and PreferenceCategory is tested first.
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof PreferenceCategory) {
                PreferenceCategory category = (PreferenceCategory) child;
                categories.add(category);
            } else if (child instanceof ImageCategory) {
                ImageCategory category = (ImageCategory) child;
                imageCategories.add(category);
            }
        }
    }

    /**
     * Refreshes every collected PreferenceCategory in layout order, then every collected
     * ImageCategory.
     */
    public void refreshCategories() {
        for (PreferenceCategory category : categories) {
            category.refreshChildren();
        }
        for (ImageCategory category : imageCategories) {
            category.refreshChildren();
        }
    }
}
