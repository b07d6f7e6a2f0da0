/*
 * Settings row that, when clicked, opens the class named by mClassName through
 * PreferenceActivity.start with the row title as the action bar title. It records a statistics
 * event when that class is the IP keyboard setting fragment.
 */
package com.daldato.dxbb.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.diting.activity.PreferenceActivity;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.ipdial.IpKeyBoardSettingFragment;

/**
 * 点击后跳转到Fragment实现的Preference
 */
public class FragmentPreference extends AbstractUpdatePreference {

    public FragmentPreference(Context context) {
        this(context, null);
    }

    public FragmentPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FragmentPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        Bundle bundle = new Bundle();
        bundle.putString("actionbarTitle", mTitle + "");
        // The clicked view's context must be an Activity, or this cast throws ClassCastException.
        PreferenceActivity.start((Activity) v.getContext(),
                mClassName, bundle);

        //统计键盘设置点击来源
        reportClickStat(mClassName);
    }

    /**
     * Compares with the fully qualified class name, so only an exact match with
     * IpKeyBoardSettingFragment is counted.
     */
    private void reportClickStat(String className) {
        //统计键盘设置点击来源
        if (IpKeyBoardSettingFragment.class.getName().equals(className)) {
            StatWrapper.event(getContext(), "kb_setting", "data", 1);
        }
    }

}
