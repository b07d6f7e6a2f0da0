/*
 * Binds three views of IpKeyBoardSettingFragment by id. inject looks each one up in source and
 * casts it into the matching field, and reset sets all three back to null.
 */
package com.daldato.dxbb.ipdial;

import android.view.View;

import butterknife.ButterKnife;

import com.daldato.dxbb.R;

public class IpKeyBoardSettingFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.daldato.dxbb.ipdial.IpKeyBoardSettingFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, naming the field in its message; a view of
    // another type fails at the cast.
    view = finder.findRequiredView(source, R.id.preference_screen, "field 'mScreen'");
    target.mScreen = (com.daldato.dxbb.preference.PreferenceScreen) view;
    view = finder.findRequiredView(source, R.id.keyboard_size, "field 'mKeyboardSize'");
    target.mKeyboardSize = (com.daldato.dxbb.preference.SingleChoiceListPreference) view;
    view = finder.findRequiredView(source, R.id.keyboard_type, "field 'mKeyboardType'");
    target.mKeyboardType = (com.daldato.dxbb.preference.TogglePreference) view;
  }

  public static void reset(com.daldato.dxbb.ipdial.IpKeyBoardSettingFragment target) {
    target.mScreen = null;
    target.mKeyboardSize = null;
    target.mKeyboardType = null;
  }
}
