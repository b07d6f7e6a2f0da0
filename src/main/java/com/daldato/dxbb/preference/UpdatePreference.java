package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.duphone.appupdate.UpdateManager;
import com.daldato.dxbb.R;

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
        // Only starts a check; the summary changes only when refresh runs.
        UpdateManager.getInstance().update(false);
    }

    @Override
    public void refresh() {
        // The summary follows UpdateManager.hasNewVersion, not the result of a check started by a
        // click.
        if (UpdateManager.hasNewVersion()) {
            setValue(R.string.setting_update_new_version_available);

        } else {
            setValue(R.string.setting_update_no_new_version);
        }
    }
}
