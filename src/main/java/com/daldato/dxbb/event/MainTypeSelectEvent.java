/*
 * Carries the adapter tab type that was selected. The constructor is private, so instances are
 * built through of, which stores the tab type unchanged.
 */
package com.daldato.dxbb.event;

import com.baidu.diting.fragment.FragmentTabAdapter;

public class MainTypeSelectEvent {
    private FragmentTabAdapter.TabType tabType;

    private MainTypeSelectEvent(FragmentTabAdapter.TabType tabType) {
        this.tabType = tabType;
    }

    public FragmentTabAdapter.TabType getTabType() {
        return tabType;
    }

    public static MainTypeSelectEvent of(FragmentTabAdapter.TabType tabType) {
        return new MainTypeSelectEvent(tabType);
    }

}
