/*
 * A dialog preference that edits the pick-up and hang-up vibration settings as a two-item
 * multi-choice list. onFinishInflate builds the labels and loads the current states, and
 * showDialog depends on that having run first. Each toggle in the dialog writes through
 * Preferences immediately and logs a stat event. The checked array is reloaded from Preferences
 * both when OK is pressed and when the dialog is dismissed.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.AttributeSet;

import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

public class SoundAndVibrateAbsDialogPreference extends AbsDialogPreference {
    /**
     * Two labels, position 0 for pick-up vibration and 1 for hang-up vibration, matching
     * checkedStates by index.
     */
    private String[] labels;
    /**
     * Passed to the dialog as its initial checked rows and refreshed from Preferences by
     * loadSettings.
     */
    private boolean[] checkedStates;

    public SoundAndVibrateAbsDialogPreference(Context context) {
        super(context);
    }

    public SoundAndVibrateAbsDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SoundAndVibrateAbsDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Resources res = getResources();

        // The array is allocated before loadSettings runs, because loadSettings writes into it.
        checkedStates = new boolean[2];

        loadSettings();

        labels = new String[2];
        labels[0] = res.getString(R.string.setting_pick_up_vibrate);
        labels[1] = res.getString(R.string.setting_hang_up_vibrate);
    }

    private void loadSettings() {
        checkedStates[0] = Preferences.isPickUpVibrateFeedback();
        checkedStates[1] = Preferences.isHangUpVibrateFeedback();
    }

    @Override
    protected void showDialog() {

        StatWrapper.event(getContext(), "dx_more_sv", "sv", 1);

        DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(getContext());
        builder.setTitleResource(R.string.setting_sound_and_vibrate);
        builder.showMultiChoiceItems(labels, checkedStates, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                // Each tap is written to Preferences at once, before OK, so closing the dialog by
                // any route keeps the change; positions 0 and 1 match the two labels.
                switch (which) {
                    case 0:
                        Preferences.setPickUpVibrateFeedback(isChecked);
                        StatWrapper.event(getContext(),  "dx_more_sv_pv" , "svpv", 1);
                        break;
                    case 1:
                        Preferences.setHangUpVibrateFeedback(isChecked);
                        StatWrapper.event(getContext(),  "dx_more_sv_hv" , "hangup", 1);
                        break;
                    case 2:
                        Preferences.setKeyboardToneFeedback(isChecked);
                        StatWrapper.event(getContext(),  "dx_more_sv_ps" , "sound", 1);
                        break;
                    case 3:
                        Preferences.setKeyboardVibrateFeedback(isChecked);
                        StatWrapper.event(getContext(),  "dx_more_sv_prev" , "prv", 1);
                        break;
                    default:
                        break;
                }
            }
        }).putPositiveButtonRes(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-syncs checkedStates so the next showDialog starts from the stored values.
                loadSettings();
            }
        });

        // Reload the stored values whenever the dialog goes away
        DialerAlertDialog dlg = builder.getDialog();
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                loadSettings();
            }
        });
        dlg.show();
    }
}
