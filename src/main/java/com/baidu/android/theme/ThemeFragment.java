/*
 * Fragment version of the themed activities. On every resume while attached, it compares its
 * cached theme id with CurrentThemeHolder's current one. On a change it refreshes the id and
 * Resources, logs the switch and calls onThemeChanged.
 */
package com.baidu.android.theme;

import android.content.res.Resources;
import android.support.v4.app.FragmentActivity;

import com.baidu.diting.commons.BaseFragment;

/**
 * 主题变更活动帮手，指定当前主题的给定的页面主题变更将被反映。
 */
public abstract class ThemeFragment extends BaseFragment implements Themeable {

    /**
     * 主题
     */
    protected int currentThemeId = CurrentThemeHolder.DEFAULT_THEME;
    /**
     * 皮肤资源
     */
    protected Resources themeResources = null;

    @Override
    public void onResume() {
        super.onResume();

        FragmentActivity activity = getActivity();
        // getActivity() is null when the fragment is detached. The check is then skipped, and the
        // cache stays as it is until a later resume.
        if (activity != null && currentThemeId != CurrentThemeHolder.getInstance(activity).getCurrentTheme()) {
            currentThemeId = CurrentThemeHolder.getInstance(activity).getCurrentTheme();
            ThemeUtil.logThemeSwitch(TAG);
            themeResources = CurrentThemeHolder.getInstance(activity).getThemeResources();
            onThemeChanged();
        }
    }

}
