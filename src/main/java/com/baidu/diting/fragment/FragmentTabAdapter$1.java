package com.baidu.diting.fragment;

import com.baidu.diting.event.KeyboardEvents;
import com.baidu.diting.ui.widget.BaseNavigationButton;
import com.baidu.diting.ui.widget.NavigationBar;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;

/**
 * Keeps the tab host and the stored last tab in step with the checked button.
 */
class FragmentTabAdapter$1 implements NavigationBar.OnCheckedChangeListener {
    final FragmentTabAdapter adapter;

    FragmentTabAdapter$1(FragmentTabAdapter fragmentTabAdapter) {
        this.adapter = fragmentTabAdapter;
    }

    @Override
    public void onCheckedChanged(BaseNavigationButton baseNavigationButton, boolean isCheck) {
        if (baseNavigationButton != null && isCheck) {
            String tag = baseNavigationButton.getTag();
            // The check runs before the tab host switches, so the show-keyboard event goes out
            // only when coming to dial from another tab.
            if (FragmentTabAdapter.TabType.DIAL.tag.equals(tag)
                    && !FragmentTabAdapter.TabType.DIAL.tag.equals(adapter.tabHost.getCurrentTabTag())) {
                EventBusFactory.keyboardBus.post(KeyboardEvents.ShowEvent.create());
            }
            // The stored tag is what restoreCheckedTab() reads in mode 2.
            adapter.tabHost.setCurrentTabByTag(tag);
            Preferences.setMainLastSelectedTab(tag);
            baseNavigationButton.onChecked();
        }
    }
}
