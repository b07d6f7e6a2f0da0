/*
 * Base activity that sets up the support ActionBar with an up arrow that closes the screen. On
 * every resume it compares its cached theme id with CurrentThemeHolder's current one. When they
 * differ, it refreshes the cached id and Resources, logs the switch and calls the subclass's
 * onThemeChanged. The string keys are constants for bundle entries, and none of them is read here.
 */
package com.baidu.android.theme;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.baidu.android.common.utils.IDEUtil;
import com.baidu.diting.commons.BaseActionBarActivity;

/**
 * ActionBar主题变更helper
 */
public abstract class ActionBarThemeActivity extends BaseActionBarActivity implements Themeable {
    /**
     * 开启actionBar
     */
    public static final String ENABLE_ACTIONBAR_KEY = "enable_actionbar"; //$NON-NLS-1$
    /**
     * actionBar的标题Title
     */
    public static final String ACTIONBAR_TITLE_KEY = "actionbarTitle"; //$NON-NLS-1$
    /**
     * 用来Bundle跳转的Fragment
     */
    public static final String FRAGMENT_KEY = "fragment"; //$NON-NLS-1$
    /**
     * 传递的Bundle参数key
     */
    public static final String BUNDLE = "bundle"; //$NON-NLS-1$
    /**
     *Bundle传递，key标识
     */
    public static final String BUNDLE_KEY = "bundleKey"; //$NON-NLS-1$
    /**
     *Bundle的 一级选项
     */
    public static final String BUNDLE_ENTRYS_KEY = "bundleEntrys"; //$NON-NLS-1$
    /**
     *Bundle的 二级选项
     */
    public static final String BUNDLE_ENTRYS_VALUE_KEY = "bundleEntrysValue"; //$NON-NLS-1$
    /**
     *Bundle启动ActionBar后，选中的item
     */
    public static final String BUNDLE_SELECTED_ENTRY_KEY = "bundleSelectedEntry"; //$NON-NLS-1$

    /**
     * Label built by IDEUtil.getSimpleClassName(this) and passed to ThemeUtil.logThemeSwitch when
     * the theme changes.
     */
    public final String ideInfo = IDEUtil.getSimpleClassName(this);
    /**
     * 保存当前主题的id ,默认主题id是default_theme，对应的值是0
     */
    protected int currentThemeId = CurrentThemeHolder.DEFAULT_THEME;
    /**
     * 包含主题图片和其他资源文件的SkinResource，方便以后换肤
     */
    protected Resources themeResources = null;
    /**
     * Set in onCreate. It stays null when the window provides no support ActionBar.
     */
    protected ActionBar actionBar = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called after super.onCreate, so getSupportActionBar is queried only once the base class
        // has finished creating the activity.
        initActionBar();
    }

    /**
     * 初始化ActionBar，当前Actvity ActionBar 图标和返回功能
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
        // With no ActionBar (for example under a theme without one), setup is skipped and
        // actionBar stays null.
        if (actionBar == null)
            return;
        actionBar.setDisplayShowHomeEnabled(false);
        // Shows the up arrow. Its clicks arrive as android.R.id.home in onOptionsItemSelected.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 检查当前主题是否更新了
        if (currentThemeId != CurrentThemeHolder.getInstance(this).getCurrentTheme()) {
            // The cache starts at DEFAULT_THEME (0). So if theme 1 is active, a new activity gets
            // onThemeChanged on its first resume. If the default is active, nothing fires and
            // themeResources stays null.
            currentThemeId = CurrentThemeHolder.getInstance(this).getCurrentTheme();
            ThemeUtil.logThemeSwitch(ideInfo);
            themeResources = CurrentThemeHolder.getInstance(this).getThemeResources();
            onThemeChanged();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // HOME UP 返回事件
        if (item.getItemId() == android.R.id.home) {
            // Up finishes this activity instead of navigating to a declared parent.
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
