/*
 * Preference row that opens the Activity named by its class-name attribute. The class is loaded by
 * name on click and started through SystemUtils.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.R;

/**
 * 启动Activity
 * 
 */
public class ActivityPreference extends AbstractUpdatePreference {
    public ActivityPreference(Context context) {
        this(context, null);
    }

    public ActivityPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        try {
            // This one class opens without the slide animations; every other class starts with the
            // fragment slide enter and exit animations.
            if ("com.daldato.dxbb.ipdial.IpDialChooseOperatorDialogActivity".equals(mClassName)) {
                SystemUtils.startActivityOfClass(getContext(),
                        Class.forName(mClassName));
            } else {
                SystemUtils.startActivityOfClassWithTransition(getContext(),
                        Class.forName(mClassName), R.anim.fragment_slide_left_enter,
                        R.anim.fragment_slide_left_exit);
            }

        } catch (ClassNotFoundException e) {
            // An unknown class name is only printed, so the click does nothing. Because the base
            // onClick is not called, the tip is not cleared.
            e.printStackTrace();
        }
    }
}
