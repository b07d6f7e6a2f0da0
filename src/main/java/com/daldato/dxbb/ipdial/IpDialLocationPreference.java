/*
 * Preference built on SingleFragmentActivityPreference that, on each refresh, updates its own
 * enabled state from the stored IP dial condition before the base refresh runs.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;

import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.enums.IpDialCondition;
import com.daldato.dxbb.preference.PreferenceCategory;
import com.daldato.dxbb.preference.SingleFragmentActivityPreference;

public class IpDialLocationPreference extends SingleFragmentActivityPreference {

    public IpDialLocationPreference(Context context) {
        this(context, null);
    }

    public IpDialLocationPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IpDialLocationPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void refresh() {
        ViewParent parent = getParent();
        // Enablement changes only when the parent is an enabled PreferenceCategory: the condition
        // ALL disables this preference and any other condition enables it; otherwise the current
        // state is kept.
        if (parent != null && parent instanceof PreferenceCategory) {
            if (((PreferenceCategory) parent).isEnabled()) {
                setEnabled(Preferences.getIpDialCondition() != IpDialCondition.ALL);
            }
        }

        super.refresh();
    }
}
