/*
 * Container that, once inflated, remembers which of its direct children are one-touch dial items
 * and can ask all of them to reload their contacts.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class OneTouchDialSettingGroup extends RelativeLayout {

    private List<OneTouchDialSettingItem> items = new ArrayList<>();

    public OneTouchDialSettingGroup(Context context) {
        super(context);
    }

    public OneTouchDialSettingGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OneTouchDialSettingGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        int count = getChildCount();
        // Only direct children are scanned, and only once, so items nested deeper or added after
        // inflation are never refreshed.
        for (int i = 0; i < count; i++) {
            View childView = getChildAt(i);
            if (childView instanceof OneTouchDialSettingItem) {
                items.add((OneTouchDialSettingItem) childView);
            }
        }
    }

    /**
     * Each item decides for itself whether to load: preset keys and keys with no stored number
     * skip loading.
     */
    public void refreshItems() {
        for (OneTouchDialSettingItem item : items) {
            item.loadContact();
        }
    }
}
