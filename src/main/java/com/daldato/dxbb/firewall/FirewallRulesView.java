/*
 * A relative layout that holds a preference screen child and lets callers rebuild that screen's
 * categories through refresh.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.PreferenceScreen;

public class FirewallRulesView extends RelativeLayout {

    private PreferenceScreen preferenceScreen;

    public FirewallRulesView(Context context) {
        super(context);
    }

    public FirewallRulesView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallRulesView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The child is resolved only once inflation has finished. Because of this, refresh may
        // only be called after inflation and when the layout contains a view with this id.
        preferenceScreen = (PreferenceScreen) findViewById(R.id.preference_screen);
    }

    public void refresh() {
        preferenceScreen.refreshCategories();
    }

}
