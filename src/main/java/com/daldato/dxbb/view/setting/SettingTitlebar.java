/*
 * Title bar layout using the three standard RelativeLayout constructors. After inflation it checks
 * whether it is being drawn in a layout editor.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SettingTitlebar extends RelativeLayout {


    public SettingTitlebar(Context context) {
        super(context);
    }

    public SettingTitlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingTitlebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        checkEditMode();
    }

    private void checkEditMode() {
        // isInEditMode is true in layout tools, not on a device.
        if (isInEditMode()) {

        }
    }
}
