/*
 * Panel wrapping a PreferenceScreen for IP dial settings. refresh asks the screen to reload its
 * categories and is only usable after inflation has set the field.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.PreferenceScreen;

public class IpDialSettingView extends RelativeLayout {
    private PreferenceScreen preferenceScreen;

    public IpDialSettingView(Context context) {
        super(context);
    }

    public IpDialSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IpDialSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        preferenceScreen = (PreferenceScreen) findViewById(R.id.preference_screen);
    }

    public void refresh() {
        preferenceScreen.refreshCategories();
    }
}
