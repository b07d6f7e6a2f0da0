/*
 * Settings panel wrapping a PreferenceScreen. It also exposes the "new" tag image inside the
 * data-update preference row. setNewTagShown toggles that tag, and refresh asks the screen to
 * reload its categories. Both need onFinishInflate to have run first.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.ImagePreference;
import com.daldato.dxbb.preference.PreferenceScreen;

public class DialerSettingView extends RelativeLayout {
    private PreferenceScreen preferenceScreen;
    private ImagePreference dataUpdatePreference;
    private ImageView newTagView;

    public DialerSettingView(Context context) {
        super(context);
    }

    public DialerSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        preferenceScreen = (PreferenceScreen) findViewById(R.id.preference_screen);
        dataUpdatePreference = (ImagePreference) findViewById(R.id.data_update);
        // Looked up inside the data-update preference rather than the whole panel, so the tag
        // found belongs to that row.
        newTagView = (ImageView) dataUpdatePreference.findViewById(R.id.image_tag);
    }

    public void setNewTagShown(boolean show) {
        if (show) {
            newTagView.setVisibility(View.VISIBLE);
            // The label drawable is set again each time the tag is shown, not once at inflation.
            newTagView.setBackgroundDrawable(getResources()
                    .getDrawable(R.drawable.setting_page_label_new));
        } else {
            newTagView.setVisibility(View.GONE);
        }
    }

    public void refresh() {
        // Delegates to the screen, which rebuilds its categories.
        preferenceScreen.refreshCategories();
    }
}
