/*
 * Binds the four views of a SimCardEditItem by resource id through ButterKnife's Finder, and reset
 * clears them again. inject must run before the item reads any of these fields.
 */
package com.baidu.diting.dualsim.ui;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.daldato.dxbb.R;

public class SimCardEditItem$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, SimCardEditItem item, Object source)
  {
    item.mIcon = ((ImageView)finder.findRequiredView(source, R.id.iv_icon, "field 'mIcon'"));
    item.mModeIcon = ((ImageView)finder.findRequiredView(source, R.id.iv_edit, "field 'mModeIcon'"));
    item.mEditName = ((EditText)finder.findRequiredView(source, R.id.et_name, "field 'mEditName'"));
    item.mName = ((TextView)finder.findRequiredView(source, R.id.tv_name, "field 'mName'"));
  }

  /**
   * After reset, any SimCardEditItem method that dereferences these fields throws
   * NullPointerException.
   */
  public static void reset(SimCardEditItem item)
  {
    item.mIcon = null;
    item.mModeIcon = null;
    item.mEditName = null;
    item.mName = null;
  }
}
