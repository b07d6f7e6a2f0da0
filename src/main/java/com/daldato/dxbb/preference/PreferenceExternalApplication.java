package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.common.utils.SystemUtils;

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
        // mPackageName and mClassName are inherited fields read from the XML attributes.
        SystemUtils.startActivitySafely(getContext(),
                new Intent().setClassName(mPackageName, mClassName), null);
    }

}
