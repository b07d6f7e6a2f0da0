/*
 * Binds MoreFragment's view fields to views found by id in a source object, and clears them again.
 * inject asks the ButterKnife Finder for each required view, casts it to the field's type and
 * stores it on the target. The update, theme and default-dialer preferences and the
 * delete-all-call-logs row also get a click listener that forwards to target.handleClick, so one
 * switch in the fragment serves all four clicks. reset nulls every field that inject assigned; the
 * fragment calls inject in onCreateView and reset in onDestroyView.
 */
package com.baidu.diting.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.ActivityPreference;
import com.daldato.dxbb.preference.CheckboxPreference;
import com.daldato.dxbb.preference.FragmentPreference;
import com.daldato.dxbb.preference.ImagePreference;
import com.daldato.dxbb.preference.PreferenceScreen;

public class MoreFragment$$ViewInjector {
    /**
     * The text passed with each lookup names the field or method the view serves, so a missing id
     * fails with a message saying what needed it.
     */
    public static void inject(ButterKnife.Finder finder, final MoreFragment target, Object source) {
        target.mScreen = (PreferenceScreen) finder.findRequiredView(source, R.id.preference_screen, "field 'mScreen'");
        target.mDataUpdateItem = (FragmentPreference) finder.findRequiredView(source, R.id.data_update, "field 'mDataUpdateItem'");
        // One local view is reused for the three preferences that need both a field assignment and
        // a click listener.
        View view;
        view = finder.findRequiredView(source, R.id.image_preference_update, "field 'mUpdatePref' and method 'onClick'");
        target.mUpdatePref = (ImagePreference) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.handleClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.image_preference_theme, "field 'mThemePref' and method 'onClick'");
        target.mThemePref = (ImagePreference) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.handleClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.image_preference_default_dialer, "field 'mDefaultDialerPref' and method 'onClick'");
        target.mDefaultDialerPref = (ImagePreference) view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.handleClick(v);
            }
        });
        target.mDualSetPref = (FragmentPreference) finder.findRequiredView(source, R.id.dual_set, "field 'mDualSetPref'");
        target.mCalllogMergePref = (CheckboxPreference) finder.findRequiredView(source, R.id.call_log_merge, "field 'mCalllogMergePref'");
        target.mDualSetLine = finder.findRequiredView(source, R.id.dual_set_line, "field 'mDualSetLine'");
        target.mAdviceItem = (ActivityPreference) finder.findRequiredView(source, R.id.advice_item, "field 'mAdviceItem'");
        // This row is bound only for its click, so no field holds it and reset has nothing to
        // clear for it.
        finder.findRequiredView(source, R.id.delete_all_calllogs, "method 'onClick'").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                target.handleClick(v);
            }
        });
    }

    /**
     * Only the fields are cleared; the listeners set in inject stay attached to their views.
     */
    public static void reset(MoreFragment target) {
        target.mScreen = null;
        target.mDataUpdateItem = null;
        target.mUpdatePref = null;
        target.mThemePref = null;
        target.mDefaultDialerPref = null;
        target.mDualSetPref = null;
        target.mCalllogMergePref = null;
        target.mDualSetLine = null;
        target.mAdviceItem = null;
    }
}
