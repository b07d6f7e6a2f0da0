/*
 * Base activity that, on every resume, compares its cached theme id with CurrentThemeHolder's
 * current one. On a difference it refreshes the id and Resources, logs the switch and calls
 * onThemeChanged. The cache starts at DEFAULT_THEME, so a non-default active theme triggers
 * onThemeChanged on the first resume.
 */
package com.baidu.android.theme;

import android.content.res.Resources;

import com.baidu.diting.commons.BaseActivity;

/**
 * Activity主题变更helper
 */
public abstract class ThemeActivity extends BaseActivity implements Themeable {
    
    /**
     * 保存当前主题的id ,默认主题id是default_theme，对应的值是0
     */
    protected int currentThemeId = CurrentThemeHolder.DEFAULT_THEME;
    
    /**
     * 包含主题图片和其他资源文件的SkinResource，方便以后换肤
     */
    
    protected Resources themeResources = null;
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // 检查当前主题是否更新了
        if (currentThemeId != CurrentThemeHolder.getInstance(this).getCurrentTheme()) {
            currentThemeId = CurrentThemeHolder.getInstance(this).getCurrentTheme();
            ThemeUtil.logThemeSwitch(className);
            themeResources = CurrentThemeHolder.getInstance(this).getThemeResources();
            onThemeChanged();
        }
    }
    
}
