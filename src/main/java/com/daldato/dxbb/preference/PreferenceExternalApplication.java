package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.preference.action.ExternalAppLauncher;

/**
 * <p>
 * Preference starting an external application.
 * </p>
 *
 */
public class PreferenceExternalApplication extends AbstractUpdatePreference {

    public PreferenceExternalApplication(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceExternalApplication(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    public void onClick(View v) {
        // packageName and className are inherited fields; the launch goes through the shared
        // router.
        ActionRouterPref.router.navigate(ExternalAppLauncher.route(packageName, className));
    }

}
