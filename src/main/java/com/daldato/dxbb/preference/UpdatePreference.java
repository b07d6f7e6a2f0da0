package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.diting.appupdate.AppUpdateManager;
import com.daldato.dxbb.R;
import com.daldato.dxcomponents.ComponentsInitializer;

public class UpdatePreference extends DefaultPreference {

    public UpdatePreference(Context context) {
        this(context, null);
    }

    public UpdatePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UpdatePreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        // Only starts a check; the summary changes only when refreshValue runs.
        AppUpdateManager.getInstance().checkUpdate(false, getContext());
    }

    @Override
    public void refreshValue() {
        // The summary follows ComponentsInitializer.isUpdateAvailable, not the result of a check
        // started by a click.
        if (ComponentsInitializer.isUpdateAvailable(getContext())) {
            setValue(R.string.setting_update_new_version_available);

        } else {
            setValue(R.string.setting_update_no_new_version);
        }
    }
}
