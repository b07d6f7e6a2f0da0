/*
 * Preference that, when clicked, navigates to the fragment named by its className, passing its
 * title as the action bar title.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.daldato.dxbb.preference.action.FragmentLauncher;

public class PreferenceFragment extends AbstractUpdatePreference {

    public PreferenceFragment(Context context) {
        this(context, null);
    }

    public PreferenceFragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onClick(View view) {
        final Bundle bundle = new Bundle();
        // String concatenation turns a null title into the text "null" rather than passing null.
        bundle.putString("actionbarTitle", "" + title);

        ActionRouterPref.router.navigate(FragmentLauncher.route(className, bundle));
    }

}
