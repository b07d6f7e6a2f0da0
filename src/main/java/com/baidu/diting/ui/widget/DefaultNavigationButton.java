/*
 * setContent stores the two icon ids, sets title and shadow, then calls refreshIcon, which picks
 * the id for the checked state and loads it from the current theme, falling back to the app's own
 * resources.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.daldato.dxbb.R;

/**
 * A tab button with a title under an icon; icon and title colour change when it is checked.
 */
public class DefaultNavigationButton extends BaseNavigationButton {

    private int normalIconResId;
    private int checkedIconResId;

    public DefaultNavigationButton(Context context) {
        super(context);
    }

    /**
     * @param titleResId the title under the icon
     * @param normalIconResId the icon while unchecked
     * @param checkedIconResId the icon while checked
     * @param shadow whether the title is drawn with a shadow
     */
    public void setContent(int titleResId, int normalIconResId, int checkedIconResId, boolean shadow) {
        this.normalIconResId = normalIconResId;
        this.checkedIconResId = checkedIconResId;
        setText(titleResId);
        if (shadow) {
            setShadowLayer(1.0f, 0.0f, 1.0f,
                    getResources().getColor(R.color.navigation_button_text_shadow));
        } else {
            // A zero radius removes the shadow layer.
            setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        refreshIcon();
    }

    @Override
    public void refreshIcon() {
        int iconResId = isChecked() ? checkedIconResId : normalIconResId;
        // The ids are 0 until setContent, so a refresh from setChecked before then loads nothing.
        if (iconResId == 0) {
            return;
        }
        Resources resources = getThemeResources();
        Drawable icon;
        try {
            icon = resources.getDrawable(iconResId);
        } catch (Resources.NotFoundException e) {
            // a skin without the tab icons leaves them, and their colours, to the app
            resources = getResources();
            icon = resources.getDrawable(iconResId);
        }
        setIconDrawable(icon);
        // The colour comes from the same resources as the icon, so theme icons get theme colours
        // and fallback icons the app's.
        setTextColor(resources.getColor(isChecked() ? R.color.navigation_button_text_checked
                : R.color.navigation_button_text_normal));
    }
}
