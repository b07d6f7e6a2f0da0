/*
 * A LinearLayout whose only added behaviour is a refresh pass that walks its direct children and
 * asks each DefaultPreference among them to reload.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Container of ImagePreference rows inside a PreferenceScreen. PreferenceScreen collects it as a
 * direct child and calls refreshChildren from refreshCategories.
 */
public class ImageCategory extends LinearLayout {

    public ImageCategory(Context context) {
        super(context);
    }

    public ImageCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Rows that keep a stored value (DefaultPreference) reload it; ImagePreference rows are set by
     * their screen.
     */
    public void refreshChildren() {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            // Only direct children are checked, so a DefaultPreference nested inside another
            // layout within this container is not refreshed, and every other child is skipped.
            if (child instanceof DefaultPreference) {
                ((DefaultPreference) child).refresh();
            }
        }
    }
}
