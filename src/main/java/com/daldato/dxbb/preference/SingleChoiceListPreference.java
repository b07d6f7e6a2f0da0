/*
 * A settings row that keeps one choice from a fixed list under its preference key. refresh reads
 * the stored integer and shows the matching entry, either as the value or as the summary. onClick
 * opens a single-choice dialog preselected from the same stored integer. A tap in that dialog goes
 * through saveChoice, which stores the choice, updates the display and logs a stat event. The
 * key-specific tracking helpers fire events only for three known keys; any other key is still
 * stored and shown but not logged.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

/**
 * 只有单选列表的Preference，支持PreferenceManager存储已选项
 */
public class SingleChoiceListPreference extends ListPreference {
    /**
     * Fallback position used when nothing is stored for the key; -1, the styled-attribute default,
     * means no preselected row and no entry shown.
     */
    private int defaultIndex;
    /**
     * True shows the chosen entry through setValue, false through setSummary; it defaults to true
     * when the attribute is absent.
     */
    private boolean useValue;

    public SingleChoiceListPreference(Context context) {
        this(context, null);
    }

    public SingleChoiceListPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SingleChoiceListPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.singleChoiceListPreference);

        // Attribute index 1 feeds defaultIndex and index 0 feeds useValue; the TypedArray is
        // recycled only after both reads.
        defaultIndex = a.getInt(1, -1);
        useValue = a.getBoolean(0, true);

        a.recycle();
    }

    @Override
    public void refresh() {
        // With an empty key nothing is read and the display is left to super.refresh. A stored -1,
        // or a number at or past entries.length, is skipped: with three entries a stored 2 shows
        // entries[2], while a stored 3 changes nothing.
        if (!TextUtils.isEmpty(mKey)) {
            int savedIndex = DFPreferenceManager.getInt(mKey, defaultIndex);
            if (savedIndex != -1 && savedIndex < entries.length) {
                if (useValue) {
                    setValue(entries[savedIndex]);
                } else {
                    setSummary(entries[savedIndex]);
                }
            }
        }
        super.refresh();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);

        // The dialog is built only when both arrays exist. The stored integer, or defaultIndex if
        // none is stored, picks the preselected row, and trackKeyClick logs the open before the
        // dialog is shown.
        if (entryValues != null && entries != null) {
            int savedIndex = DFPreferenceManager.getInt(mKey, defaultIndex);
            trackKeyClick(mKey);
            new DialerAlertDialog.Builder(getContext()).setTitleText(defaultValue)
                    .showSingleChoiceItems(entries, savedIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is saved on the tap itself and the dialog then closes, so
                            // the OK button is not needed to commit it.
                            saveChoice(which);
                            dialog.dismiss();
                        }
                    }).putPositiveButtonRes(com.daldato.dxbb.R.string.ok, null).showDialog();
        }
    }

    protected void saveChoice(int which) {
        // What gets stored is entryValues[which], not the position which, while the display uses
        // entries[which]. trackChoiceClick runs last, after the display has been updated.
        DFPreferenceManager.putInt(mKey, entryValues[which]);
        if (useValue) {
            setValue(entries[which]);
        } else {
            setSummary(entries[which]);
        }
        trackChoiceClick(which);
    }

    /**
     * Compares the key against three string resources and logs one open event on a match; any
     * other key logs nothing.
     */
    private void trackKeyClick(String key) {
        if (!TextUtils.isEmpty(key)) {
            if (key.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_firewall_ringtone))) {
                StatWrapper.event(getContext(), "dx_fw_ringtone", "rt", 1);
            } else if (key.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_default_home_tab))) {
                StatWrapper.event(getContext(), "id_set_launch_clik", "data", 1);
            } else if (key.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_keyboard_size))) {
                StatWrapper.event(getContext(), "kb_setting_size", "data", 1);
            }
        }
    }

    private void trackChoiceClick(int which) {
        // The ringtone key is tracked by row position 0 to 3. The home tab and keyboard size keys
        // are tracked by the stored value compared against integer resources, so a value equal to
        // pref_val_default_tab_dial logs the dial event whatever row it sits in. Positions and
        // values outside these cases log nothing.
        if (!TextUtils.isEmpty(mKey)) {
            if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_firewall_ringtone))) {
                if (which == 0) {
                    StatWrapper.event(getContext(), "dx_fw_ringtone_busy", "busy", 1);
                } else if (which == 1) {
                    StatWrapper.event(getContext(), "dx_fw_ringtone_off", "off", 1);
                } else if (which == 2) {
                    StatWrapper.event(getContext(), "dx_fw_ringtone_unserved", "unserved", 1);
                } else if (which == 3) {
                    StatWrapper.event(getContext(), "dx_fw_ringtone_none", "none", 1);
                }
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_default_home_tab))) {
                int value = entryValues[which];
                if (value == getContext().getResources().getInteger(
                        com.daldato.dxbb.R.integer.pref_val_default_tab_home)) {
                    StatWrapper.event(getContext(), "id_set_launch_home", "data", 1);
                } else if (value == getContext().getResources().getInteger(
                        com.daldato.dxbb.R.integer.pref_val_default_tab_dial)) {
                    StatWrapper.event(getContext(), "id_set_launch_dial", "data", 1);
                } else if (value == getContext().getResources().getInteger(
                        com.daldato.dxbb.R.integer.pref_val_default_tab_latest)) {
                    StatWrapper.event(getContext(), "id_set_launch_latest", "data", 1);
                }
            } else if (mKey.equals(getContext().getString(com.daldato.dxbb.R.string.pref_key_keyboard_size))) {
                int value = entryValues[which];
                if (value == getContext().getResources().getInteger(
                        com.daldato.dxbb.R.integer.pref_val_keyboard_size_tab_large)) {
                    StatWrapper.event(getContext(), "kb_setting_size_l", "data", 1);
                } else if (value == getContext().getResources().getInteger(
                        com.daldato.dxbb.R.integer.pref_val_keyboard_size_tab_small)) {
                    StatWrapper.event(getContext(), "kb_setting_size_s", "data", 1);
                }
            }
        }
    }
}
