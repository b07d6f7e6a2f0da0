package com.baidu.diting.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.Themeable;
import com.baidu.diting.event.KeyboardEvents$KeyboardStatus;
import com.baidu.diting.ui.widget.BaseNavigationButton;
import com.baidu.diting.ui.widget.CustomizedFragmentTabHost;
import com.baidu.diting.ui.widget.DefaultNavigationButton;
import com.baidu.diting.ui.widget.DialerNavigationButton;
import com.baidu.diting.ui.widget.NavigationBar;
import com.baidu.diting.ui.widget.NavigationBar$OnCheckedChangeListener;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * Links the tab host to the navigation bar: one tab and one button per TabType, matched by the
 * same tag.
 */
public class FragmentTabAdapter implements Themeable {

    CustomizedFragmentTabHost tabHost;
    private FragmentManager fragmentManager;
    private Resources resources;
    private NavigationBar navigationBar;

    private FragmentActivity activity;

    public FragmentTabAdapter(FragmentActivity activity, int navigationBarViewId,
            Bundle savedInstanceState) {
        this.activity = activity;

        fragmentManager = activity.getSupportFragmentManager();
        resources = CurrentThemeHolder.getInstance(activity).getResources();

        // The layout must contain a CustomizedFragmentTabHost with android.R.id.tabhost. Tabs are
        // added in TabType declaration order, so a tab index equals the TabType ordinal.
        tabHost = (CustomizedFragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setup(activity, fragmentManager, R.id.fragment_container);
        for (FragmentTabAdapter$TabType tab : FragmentTabAdapter$TabType.values()) {
            tabHost.addTab(tabHost.newTabSpec(tab.tag).setIndicator(tab.tag), tab.cls, null);
        }

        navigationBar = (NavigationBar) activity.findViewById(navigationBarViewId);

        // The buttons and their tags must exist before restoreCheckedTab() looks one up by tag.
        initNavigationButtons(activity);

        navigationBar.setOnCheckedChangeListener(listener);
        navigationBar.bringToFront();

        restoreCheckedTab();
    }

    private void initNavigationButtons(Context context) {
        for (int i = 0; i < FragmentTabAdapter$TabType.values().length; i++) {
            BaseNavigationButton button = BaseNavigationButton.create(
                    FragmentTabAdapter$TabType.values()[i].type, context, navigationBar);
            // Tag of button will be set as the same value as tag of tabHost,
            // Navigation bar need these tags to find out the current selected
            // button.
            button.setTag(FragmentTabAdapter$TabType.values()[i].tag);
            // The dialer button takes five icons and toggles the keyboard on click. Every other
            // button must be a DefaultNavigationButton or the cast fails; it takes icons[1] before
            // icons[0].
            if (button instanceof DialerNavigationButton) {
                ((DialerNavigationButton) button).setIcons(FragmentTabAdapter$TabType.values()[i].icons[0],
                        FragmentTabAdapter$TabType.values()[i].icons[1],
                        FragmentTabAdapter$TabType.values()[i].icons[2],
                        FragmentTabAdapter$TabType.values()[i].icons[3],
                        FragmentTabAdapter$TabType.values()[i].icons[4]);
                button.setOnClickListener(new FragmentTabAdapter$2(this));
            } else {
                ((DefaultNavigationButton) button).setContent(FragmentTabAdapter$TabType.values()[i].titleResId,
                        FragmentTabAdapter$TabType.values()[i].icons[1],
                        FragmentTabAdapter$TabType.values()[i].icons[0],
                        FragmentTabAdapter$TabType.values()[i].shadow);
            }
            // The last argument is always 1 for every button.
            button.setReportInfo(FragmentTabAdapter$TabType.values()[i].reportId,
                    FragmentTabAdapter$TabType.values()[i].reportLable, 1);
        }

        // Runs once, after all buttons have been added.
        applyTheme();
    }

    private int getTabPreference() {
        int preference = Preferences.getStartTabMode();
        return preference;
    }

    /**
     * Mode 2 falls back to the dial tab when no tag is stored. Any other mode leaves the tag empty
     * and passes it to getIdByTag as is.
     */
    private void restoreCheckedTab() {
        int preference = getTabPreference();
        String tag = "";
        // 0: home tab, 1: dial tab, 2: last selected tab
        if (preference == 0) {
            tag = FragmentTabAdapter$TabType.HOME.tag;
        } else if (preference == 1) {
            tag = FragmentTabAdapter$TabType.DIAL.tag;
        } else if (preference == 2) {
            tag = Preferences.getLastTabTag();
            if (TextUtils.isEmpty(tag)) {
                tag = FragmentTabAdapter$TabType.DIAL.tag;
            }
        }
        int index = navigationBar.getIdByTag(tag);
        navigationBar.setCheckedId(index);
    }

    /**
     * Switch to dial tab manually.
     */
    public void selectDialTab() {
        int index = navigationBar.getIdByTag(FragmentTabAdapter$TabType.DIAL.tag);
        navigationBar.setCheckedId(index);
    }

    /**
     * Only a checked dialer button reacts; for any other button the status is only logged.
     */
    public void onKeyboardStatusChanged(KeyboardEvents$KeyboardStatus keyboardStatus) {
        DebugLog.log(keyboardStatus.toString());

        // Find the current navigation button with standard ID.
        View currentCheckedButtonView = navigationBar.findViewById(navigationBar.getCheckedId());
        // Show or hide the scroll icon of DialerNavigationButton.
        if (currentCheckedButtonView != null
                && currentCheckedButtonView instanceof DialerNavigationButton) {
            DialerNavigationButton dialerNavigationButton = (DialerNavigationButton) currentCheckedButtonView;
            dialerNavigationButton.setKeyboardStatus(keyboardStatus == KeyboardEvents$KeyboardStatus.VISIABLE);
            dialerNavigationButton.refreshIcon();
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor attaches it.
     */
    private NavigationBar$OnCheckedChangeListener listener = new FragmentTabAdapter$1(this);

    /**
     * Relies on the tab index matching the TabType ordinal. Returns null when no fragment with
     * that tag has been added yet.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                FragmentTabAdapter$TabType.values()[getCurrentTabIndex()].tag);
        return fragment;
    }

    public int getCurrentTabIndex() {
        return tabHost.getCurrentTab();
    }

    /**
     * Any mode other than 0 or 1, including 2, gives HOME.
     */
    private FragmentTabAdapter$TabType getDefaultTabType() {
        FragmentTabAdapter$TabType tabType = FragmentTabAdapter$TabType.HOME;

        int preference = Preferences.getStartTabMode();
        if (preference == 0) {
            tabType = FragmentTabAdapter$TabType.HOME;
        } else if (preference == 1) {
            tabType = FragmentTabAdapter$TabType.DIAL;
        }
        return tabType;
    }

    /**
     * Only modes 0 and 1 force a tab; in mode 2 the current tab is kept. Returns true only when a
     * switch was requested.
     */
    public boolean syncTabWithPreference() {
        int currentTabIndex = getCurrentTabIndex();
        FragmentTabAdapter$TabType currentTab = FragmentTabAdapter$TabType.values()[currentTabIndex];

        int preference = getTabPreference();
        if (preference != 2) {
            FragmentTabAdapter$TabType tabType = getDefaultTabType();
            if (currentTab != tabType) {
                int index = navigationBar.getIdByTag(tabType.tag);
                navigationBar.setCheckedId(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public void applyTheme() {
        this.navigationBar.refreshTheme();
    }

}
