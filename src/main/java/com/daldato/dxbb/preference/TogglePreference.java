/*
 * A checkbox preference whose toggle view gets the switch-style selector background. The
 * constructor sets it after super returns, so mToggle must already exist by then.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;

import com.daldato.dxbb.R;

public class TogglePreference extends CheckboxPreference {

    public TogglePreference(Context context) {
        this(context, null);
    }

    public TogglePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TogglePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mToggle.setBackgroundResource(R.drawable.setting_icon_switch_selector);
    }
}
