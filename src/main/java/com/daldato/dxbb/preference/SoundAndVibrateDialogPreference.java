/*
 * Multi-choice dialog for four sound and vibration settings read from AppSettings. Index i of
 * checkedStates and itemLabels refers to the same setting, in this order: pick-up vibrate, hang-up
 * vibrate, dial-key sound, dial-key vibrate. The array is passed to the dialog and handed to
 * listener classes for checkbox changes, OK and dismiss.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.AppSettings;

/**
 * Preference used to set whether to enable sound/vibrate feedback of calls (answer, hang up, and
 * dial keys).
 */
public class SoundAndVibrateDialogPreference extends DialogPreference {

    private boolean[] checkedStates;
    private String[] itemLabels;

    public SoundAndVibrateDialogPreference(Context context) {
        super(context);
    }

    public SoundAndVibrateDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundAndVibrateDialogPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getResources();
        // The array must exist before loadSettings fills it, so both happen once the preference is
        // inflated.
        checkedStates = new boolean[4];
        loadSettings();

        itemLabels = new String[4];
        itemLabels[0] = res.getString(R.string.setting_pick_up_vibrate);
        itemLabels[1] = res.getString(R.string.setting_hang_up_vibrate);
        itemLabels[2] = res.getString(R.string.setting_dial_key_sound);
        itemLabels[3] = res.getString(R.string.setting_dial_key_vibrate);
    }

    /**
     * Refills the checked states in place from AppSettings, keeping the fixed index order shared
     * with itemLabels.
     */
    final void loadSettings() {
        checkedStates[0] = AppSettings.isPickUpVibrate();
        checkedStates[1] = AppSettings.isHangUpVibrate();
        checkedStates[2] = AppSettings.isDialKeySound();
        checkedStates[3] = AppSettings.isDialKeyVibrate();
    }

    @Override
    protected void showDialog() {
        // The dialog has only an OK button; checkbox changes go to CheckedStateListener, and
        // OkClickListener and DismissListener each receive this preference.
        CustomDialog dlg = new DialogBuilder(getContext()).setTitle(R.string.setting_sound_and_vibrate)
                .setMultiChoiceItems(itemLabels, checkedStates, new CheckedStateListener(this))
                .setPositiveButton(R.string.ok, new OkClickListener(this)).create();

        dlg.setOnDismissListener(new DismissListener(this));

        dlg.show();
    }

}
