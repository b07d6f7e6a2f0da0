/*
 * Preference row with a toggle in place of the arrow, mirroring a boolean stored under its key.
 * refresh loads the stored value, falling back to the defaultChecked attribute. A row click flips
 * the toggle, and the toggle's listener then saves the new state, asks the parent category to
 * refresh its rows so that dependent rows follow, and records a usage event for known keys.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;

/**
 * 不带后续箭头的DefaultPreference
 * 
 */
public class CheckboxPreference extends DefaultPreference implements CompoundButton.OnCheckedChangeListener {
    private boolean defaultChecked;

    public CheckboxPreference(Context context) {
        this(context, null);
    }

    public CheckboxPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckboxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context
                .obtainStyledAttributes(attrs, R.styleable.CheckboxPreference);
        // False when the attribute is absent. Only refresh uses it, since init runs inside the
        // base constructor before this line.
        defaultChecked = a.getBoolean(0, false);
        a.recycle();
    }

    public boolean getDefaultChecked() {
        return defaultChecked;
    }

    @Override
    protected void init() {
        super.init();
        mArrow.setVisibility(GONE);
        mToggle.setVisibility(VISIBLE);
        mToggle.setOnCheckedChangeListener(this);

        // Copies the title's current layout params. Only rows with no value text move the title
        // left of the toggle and pin it to the parent's left edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mPreferenceTitle.getLayoutParams());
        if (mValue == null) {
            params.addRule(RelativeLayout.LEFT_OF, com.daldato.dxbb.R.id.toggle);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            mPreferenceTitle.setLayoutParams(params);
        }

        if (!TextUtils.isEmpty(mSummary)) {
            mPreferenceSummary.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Rows without a key are neither saved nor reported. setChecked fires this listener
        // whenever the state changes, so a refresh that changes the toggle also writes the same
        // stored value back and refreshes the category.
        if (!TextUtils.isEmpty(mKey)) {
            DFPreferenceManager.putBoolean(mKey, isChecked);
            notifyDataSetChanged();

            // Each known key maps to its own event name; other keys save the state but log
            // nothing.
            if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_floating_view_enabled))) {
                StatWrapper.event(getContext(), "dx_more_floatview", "float", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_call_log_display_enabled))) {
                StatWrapper.event(getContext(), "dx_more_merge", "merge", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_data_update_auto))) {
                StatWrapper.event(getContext(), "dx_update_wifi", "wifi", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_firewall_display_notification))) {
                StatWrapper.event(getContext(), "dx_fw_blocknotify", "dn", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_firewall_time_enabled))) {
                StatWrapper.event(getContext(), "dx_fw_alarm", "alarm", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_keyboard_tone_feedback))) {
                StatWrapper.event(getContext(), "kb_setting_sound", "data", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_keyboard_vibrate_feedback))) {
                StatWrapper.event(getContext(), "kb_setting_vibration", "data", 1);
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_enable_keyboard_type))) {
                // isChecked reads the toggle, which already holds the new state here, so it
                // matches the isChecked argument.
                StatWrapper.event(getContext(), "kb_enable_single_type", isChecked() ? "open" : "close", 1);
            }
        }
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(mKey)) {
            mToggle.setChecked(DFPreferenceManager.getBoolean(mKey, defaultChecked));
        }
    }

    @Override
    public void onClick(View v) {
        // Only flips the toggle; saving happens in onCheckedChanged.
        mToggle.setChecked(!isChecked());
    }
}
