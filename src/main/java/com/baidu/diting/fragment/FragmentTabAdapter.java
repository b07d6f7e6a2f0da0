/*
 * Wires the main screen's tab host to a custom navigation bar: each TabType becomes a fragment tab
 * and a matching button with the same tag, and checking a button switches the tab through
 * TabCheckedListener. At startup the checked tab comes from the default-tab preference (home, dial
 * or last selected), and every check stores the tag as the last selected tab. The dial button
 * carries extra keyboard icons; clicking it posts a toggle event on the keyboard bus, and keyboard
 * status changes redraw its icon. Tab indexes equal TabType ordinals, which getCurrentFragment and
 * syncTabWithPreference rely on.
 */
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
import com.baidu.diting.event.KeyboardEvents;
import com.baidu.diting.ui.widget.BaseNavigationButton;
import com.baidu.diting.ui.widget.CustomizedFragmentTabHost;
import com.baidu.diting.ui.widget.DefaultNavigationButton;
import com.baidu.diting.ui.widget.DialerNavigationButton;
import com.baidu.diting.ui.widget.NavigationBar;
import com.baidu.diting.yellowpage.YellowPageFragment;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

public class FragmentTabAdapter implements Themeable {

    /**
     * The tabs of the main screen. Tabs and navigation buttons are added in this order, so a tab
     * index equals the ordinal. icons holds the checked icon first and the unchecked one second;
     * the dial tab adds the icons for keyboard shown, keyboard hidden and pressed.
     */
    public enum TabType {
        HOME("home", HomePageFragment.class, BaseNavigationButton.TYPE_DEFAULT,
                new int[] {R.drawable.navigation_home_checked, R.drawable.navigation_home_normal},
                R.string.navigation_tab_home, false, "main_tab_click", "home"),
        DIAL("dial", MainDialerFragment.class, BaseNavigationButton.TYPE_DIALER,
                new int[] {R.drawable.navigation_dial_checked, R.drawable.navigation_dial_normal,
                        R.drawable.navigation_dial_keyboard_visible,
                        R.drawable.navigation_dial_keyboard_hidden,
                        R.drawable.navigation_dial_pressed},
                R.string.navigation_tab_dial, false, "main_tab_click", "dial"),
        YELLOW_PAGE("yellow_page", YellowPageFragment.class, BaseNavigationButton.TYPE_DEFAULT,
                new int[] {R.drawable.navigation_yellow_page_checked,
                        R.drawable.navigation_yellow_page_normal},
                R.string.navigation_tab_yellow_page, false, "main_tab_click", "yellow_page");

        /**
         * The tag of the tab and of its button; also stored as the last tab.
         */
        public final String tag;
        /**
         * Fragment class the tab host creates for this tab.
         */
        public final Class<?> cls;
        /**
         * The BaseNavigationButton type of its button.
         */
        public final int type;
        public final int[] icons;
        /**
         * Title string used only by default buttons; the dial button is given icons only.
         */
        public final int titleResId;
        /**
         * Passed to DefaultNavigationButton.setContent; the dial branch does not read it.
         */
        public final boolean shadow;
        /**
         * Report id and label are passed to each button's setReportInfo together with the value 1.
         */
        public final String reportId;
        public final String reportLable;

        TabType(String tag, Class<?> cls, int type, int[] icons, int titleResId, boolean shadow,
                String reportId, String reportLable) {
            this.tag = tag;
            this.cls = cls;
            this.type = type;
            this.icons = icons;
            this.titleResId = titleResId;
            this.shadow = shadow;
            this.reportId = reportId;
            this.reportLable = reportLable;
        }
    }

    /**
     * Package-private so TabCheckedListener can read the current tag and switch tabs.
     */
    CustomizedFragmentTabHost tabHost;
    private FragmentManager fragmentManager;
    private Resources resources;
    private NavigationBar navigationBar;

    private FragmentActivity activity;

    /**
     * Order matters: tabs are added before buttons are created, and the listener is set before
     * restoreCheckedTab, so any change event raised by its setCheckedId call reaches
     * TabCheckedListener.
     */
    public FragmentTabAdapter(FragmentActivity activity, int navigationBarViewId,
            Bundle savedInstanceState) {
        this.activity = activity;

        fragmentManager = activity.getSupportFragmentManager();
        resources = CurrentThemeHolder.getInstance(activity).getThemeResources();

        // The activity layout must hold a CustomizedFragmentTabHost with id android.R.id.tabhost
        // and a fragment_container view, or this cast or setup fails.
        tabHost = (CustomizedFragmentTabHost) activity.findViewById(android.R.id.tabhost);
        tabHost.setup(activity, fragmentManager, R.id.fragment_container);
        for (TabType tab : TabType.values()) {
            // Each spec's tag and indicator are both the TabType tag, and no arguments Bundle is
            // passed to the fragment.
            tabHost.addTab(tabHost.newTabSpec(tab.tag).setIndicator(tab.tag), tab.cls, null);
        }

        navigationBar = (NavigationBar) activity.findViewById(navigationBarViewId);

        initNavigationButtons(activity);

        navigationBar.setOnCheckedChangeListener(listener);
        // Raises the bar above its siblings in the parent's drawing order.
        navigationBar.bringToFront();

        restoreCheckedTab();
    }

    /**
     * Creates one button per TabType in ordinal order, each built against navigationBar. The dial
     * type gets all five icons and a keyboard toggle click listener; every other button is cast to
     * DefaultNavigationButton, so a new type must produce one or the cast fails.
     */
    private void initNavigationButtons(Context context) {
        for (int i = 0; i < TabType.values().length; i++) {
            BaseNavigationButton button = BaseNavigationButton.create(
                    TabType.values()[i].type, context, navigationBar);
            // Tag of button will be set as the same value as tag of tabHost,
            // Navigation bar need these tags to find out the current selected
            // button.
            button.setTag(TabType.values()[i].tag);
            if (button instanceof DialerNavigationButton) {
                ((DialerNavigationButton) button).setIcons(TabType.values()[i].icons[0],
                        TabType.values()[i].icons[1],
                        TabType.values()[i].icons[2],
                        TabType.values()[i].icons[3],
                        TabType.values()[i].icons[4]);
                button.setOnClickListener(new KeyboardToggleListener(this));
            } else {
                ((DefaultNavigationButton) button).setContent(TabType.values()[i].titleResId,
                        TabType.values()[i].icons[1],
                        TabType.values()[i].icons[0],
                        TabType.values()[i].shadow);
            }
            button.setReportInfo(TabType.values()[i].reportId,
                    TabType.values()[i].reportLable, 1);
        }

        // Applies the current theme once all buttons exist.
        onThemeChanged();
    }

    private int getTabPreference() {
        int preference = Preferences.getDefaultHomeTab();
        return preference;
    }

    /**
     * Example: preference 2 with no stored tag falls back to dial. A value other than 0, 1 or 2
     * leaves the tag empty, and the bar is then asked for the id of an empty tag.
     */
    private void restoreCheckedTab() {
        int preference = getTabPreference();
        String tag = "";
        // 0: home tab, 1: dial tab, 2: last selected tab
        if (preference == 0) {
            tag = TabType.HOME.tag;
        } else if (preference == 1) {
            tag = TabType.DIAL.tag;
        } else if (preference == 2) {
            tag = Preferences.getMainLastSelectedTab();
            if (TextUtils.isEmpty(tag)) {
                tag = TabType.DIAL.tag;
            }
        }
        int index = navigationBar.getIdByTag(tag);
        navigationBar.setCheckedId(index);
    }

    /**
     * Switch to dial tab manually.
     */
    public void selectDialTab() {
        int index = navigationBar.getIdByTag(TabType.DIAL.tag);
        navigationBar.setCheckedId(index);
    }

    /**
     * Acts only when the checked button is the dial button; VISIABLE sets the keyboard-shown
     * state, any other status clears it, and the icon is redrawn afterwards.
     */
    public void onKeyboardStatusChanged(KeyboardEvents.KeyboardStatus keyboardStatus) {
        DebugLog.debug(keyboardStatus.toString());

        // Find the current navigation button with standard ID.
        View currentCheckedButtonView = navigationBar.findViewById(navigationBar.getCheckedId());
        // Show or hide the scroll icon of DialerNavigationButton.
        if (currentCheckedButtonView != null
                && currentCheckedButtonView instanceof DialerNavigationButton) {
            DialerNavigationButton dialerNavigationButton = (DialerNavigationButton) currentCheckedButtonView;
            dialerNavigationButton.setKeyboardStatus(keyboardStatus == KeyboardEvents.KeyboardStatus.VISIABLE);
            dialerNavigationButton.refreshIcon();
        }
    }

    /**
     * Field initializers run before the constructor body, so this is already set when the
     * constructor registers it.
     */
    private NavigationBar.OnCheckedChangeListener listener = new TabCheckedListener(this);

    /**
     * Uses the TabType at the current index, relying on tab index equal to ordinal and on each
     * fragment being added under its tab tag; returns null if that fragment is not in the manager.
     */
    public Fragment getCurrentFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(
                TabType.values()[getCurrentTabIndex()].tag);
        return fragment;
    }

    public int getCurrentTabIndex() {
        return tabHost.getCurrentTab();
    }

    /**
     * Maps preference 0 to HOME and 1 to DIAL; any other value, including 2, yields HOME.
     */
    private TabType getDefaultTabType() {
        TabType tabType = TabType.HOME;

        int preference = Preferences.getDefaultHomeTab();
        if (preference == 0) {
            tabType = TabType.HOME;
        } else if (preference == 1) {
            tabType = TabType.DIAL;
        }
        return tabType;
    }

    /**
     * Returns true only after it switches tabs. Example: preference 1 while on HOME checks the
     * dial button and returns true; preference 2 always returns false. Values other than 0, 1 or 2
     * resolve to HOME here, unlike in restoreCheckedTab.
     */
    public boolean syncTabWithPreference() {
        int currentTabIndex = getCurrentTabIndex();
        TabType currentTab = TabType.values()[currentTabIndex];

        int preference = getTabPreference();
        if (preference != 2) {
            TabType tabType = getDefaultTabType();
            if (currentTab != tabType) {
                int index = navigationBar.getIdByTag(tabType.tag);
                navigationBar.setCheckedId(index);
                return true;
            }
        }
        return false;
    }

    @Override
    public void onThemeChanged() {
        this.navigationBar.refreshTheme();
    }

    /**
     * Holds the adapter through an explicit field and handles only checks with a non-null button;
     * unchecks are ignored.
     */
    static class TabCheckedListener implements NavigationBar.OnCheckedChangeListener {
        final FragmentTabAdapter adapter;

        TabCheckedListener(FragmentTabAdapter fragmentTabAdapter) {
            this.adapter = fragmentTabAdapter;
        }

        @Override
        public void onCheckedChanged(BaseNavigationButton baseNavigationButton, boolean isCheck) {
            if (baseNavigationButton != null && isCheck) {
                String tag = baseNavigationButton.getTag();
                // Runs before setCurrentTabByTag, so the current tag is still the previous tab;
                // re-checking dial while already on it posts no show event.
                if (FragmentTabAdapter.TabType.DIAL.tag.equals(tag)
                        && !FragmentTabAdapter.TabType.DIAL.tag.equals(adapter.tabHost.getCurrentTabTag())) {
                    EventBusFactory.keyboardBus.post(KeyboardEvents.ShowEvent.create());
                }
                adapter.tabHost.setCurrentTabByTag(tag);
                // Saves every selection, which restoreCheckedTab reads when the preference is 2.
                Preferences.setMainLastSelectedTab(tag);
                baseNavigationButton.onChecked();
            }
        }
    }

    /**
     * Every click on the dial button posts a new toggle event on the keyboard bus, whatever view
     * is passed.
     */
    static class KeyboardToggleListener implements View.OnClickListener {
        final FragmentTabAdapter adapter;

        KeyboardToggleListener(FragmentTabAdapter fragmentTabAdapter) {
            this.adapter = fragmentTabAdapter;
        }

        @Override
        public void onClick(View view) {
            EventBusFactory.keyboardBus.post(new KeyboardEvents.ToggleKeyboardVisibilityEvent());
        }
    }
}
