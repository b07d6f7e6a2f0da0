/*
 * setup must be called before addTab, since TabHost needs its own setup and the content factory
 * uses the saved context. addTab records each tab's fragment class and arguments by tag;
 * onTabChanged finds the fragment in the FragmentManager by that same tag, creating it on first
 * use, then hides every other recorded tab's fragment and shows the chosen one in one transaction.
 * Tab changes are ignored until the host is attached, and onAttachedToWindow replays the current
 * tab.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

/**
 * The tab host of the main screen and the firewall settings, whose tabs are switched from outside
 * (NavigationBar) or by its own TabWidget. Each tab shows a fragment in the given container, as in
 * the support library's FragmentTabHost, but a tab's fragment is kept once made: switching hides
 * the fragment left and shows the one chosen, so the fragments hear onHiddenChanged. A fragment
 * is added hidden on its tab's first visit and then shown, so that visit tells it too.
 */
public class CustomizedFragmentTabHost extends TabHost implements TabHost.OnTabChangeListener {

    private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();
    private final Map<String, Bundle> args = new HashMap<String, Bundle>();
    private Context context;
    private FragmentManager manager;
    private int containerId;
    /**
     * False until onAttachedToWindow; TabHost selects the first tab as it is added, and that call
     * is ignored while this is false.
     */
    private boolean attached;

    public CustomizedFragmentTabHost(Context context) {
        super(context);
    }

    public CustomizedFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setup(Context context, FragmentManager manager, int containerId) {
        setup();
        this.context = context;
        this.manager = manager;
        this.containerId = containerId;
        setOnTabChangedListener(this);
    }

    public void addTab(TabSpec tabSpec, Class<?> cls, Bundle args) {
        // The tab's own content is an empty view; the fragment shows in the container.
        tabSpec.setContent(new TabContentFactory() {
            @Override
            public View createTabContent(String tag) {
                return new View(context);
            }
        });
        classes.put(tabSpec.getTag(), cls);
        this.args.put(tabSpec.getTag(), args);
        addTab(tabSpec);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Tabs chosen before the host is on screen are shown from here.
        attached = true;
        onTabChanged(getCurrentTabTag());
    }

    @Override
    public void onTabChanged(String tabId) {
        if (!attached) {
            return;
        }
        Fragment fragment = manager.findFragmentByTag(tabId);
        if (fragment == null) {
            fragment = Fragment.instantiate(context, classes.get(tabId).getName(),
                    args.get(tabId));
            manager.beginTransaction().add(containerId, fragment, tabId).hide(fragment).commit();
            // Running the add now makes the fragment findable and in place, so the show below is a
            // separate change and the fragment sees onHiddenChanged(false).
            manager.executePendingTransactions();
        }
        FragmentTransaction transaction = manager.beginTransaction();
        // Every recorded tag is checked, so whichever tab was showing before is hidden whatever
        // the map's order.
        for (String tag : classes.keySet()) {
            Fragment other = manager.findFragmentByTag(tag);
            if (other != null && other != fragment) {
                transaction.hide(other);
            }
        }
        transaction.show(fragment).commit();
    }
}
