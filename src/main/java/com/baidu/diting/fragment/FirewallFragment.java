/*
 * Hosts a three-page firewall screen in which a TabHost and a ViewPager stay in step: choosing a
 * tab moves the pager, and the pager settling on a page moves the tab. onCreateView inflates the
 * layout, builds the tabs and the pager, then fills the shared fragments list with the logs,
 * black/white list and rules pages, which the adapter reads by position. While resumed, a
 * preference listener is registered with ActionRouterPref. On destroy, the blocked-call and
 * blocked-SMS counters are reset to zero, and activity results are forwarded to the page of the
 * current tab.
 */
package com.baidu.diting.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.theme.ThemeUtils;
import com.daldato.common.counter.BlockedCallCounter;
import com.daldato.common.counter.BlockedSmsCounter;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.FirewallRingtone;
import com.daldato.dxbb.firewall.FirewallBlackWhiteListFragment;
import com.daldato.dxbb.firewall.FirewallLogsFragment;
import com.daldato.dxbb.firewall.FirewallRulesFragment;
import com.daldato.dxbb.firewall.FirewallSettingView;
import com.daldato.dxbb.preference.ActionRouterPref;
import com.daldato.dxcomponents.FeedbackReporter;

import java.util.ArrayList;
import java.util.List;

public class FirewallFragment extends ThemeFragment implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {
    TabHost tabHost;
    private ViewPager viewPager;
    /**
     * Shared with FirewallSettingAdapter and onActivityResult: index 0 is logs, 1 is the
     * black/white list, 2 is rules, matching the tab order in setupTabs.
     */
    List<Fragment> fragments = new ArrayList<>();
    private View rootView;
    private FirewallSettingView settingView;
    /**
     * One instance for the fragment's lifetime, so the object unregistered in onPause is the same
     * one registered in onResume.
     */
    private FirewallPrefListener prefListener = new FirewallPrefListener(this);
    /**
     * Null until onCreateView stores it; createTabView needs it while setupTabs runs inside
     * onCreateView.
     */
    private LayoutInflater inflater = null;
    private FirewallRingtone ringtone;

    @Override
    public void applyTheme() {
        View titleBar = rootView.findViewById(R.id.titlebar);
        ThemeUtils.setBackground(themeResources, titleBar,
                R.drawable.theme_public_main_action_bar_background, "防火墙TitleBar");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FeedbackReporter.getInstance(getActivity()).report(311);
        // startService on a service that is already running only delivers another start request;
        // it does not create a second instance.
        getActivity().startService(new Intent(getActivity(), DXbbService.class));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

            rootView = inflater.inflate(R.layout.firewall_setting, container, false);
            settingView = (FirewallSettingView) rootView.findViewById(R.id.firewall_setting_view);

            tabHost = (TabHost) rootView.findViewById(android.R.id.tabhost);
            setupTabs();

            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);
            setupViewPager();

            // Added in tab order, so a tab index, a pager position and a list index all name the
            // same page.
            fragments.add(
                    FirewallLogsFragment.instantiate(getActivity(), FirewallLogsFragment.class.getName()));
            fragments.add(FirewallBlackWhiteListFragment.instantiate(
                    getActivity(), FirewallBlackWhiteListFragment.class.getName()));
            fragments.add(
                    FirewallRulesFragment.instantiate(getActivity(), FirewallRulesFragment.class.getName()));
        // Snapshot of the firewall ringtone setting, taken each time the view is built.
        ringtone = AppSettings.getFirewallRingtone();
        return rootView;
    }

    private void setupTabs() {
        // A TabHost found with findViewById, not hosted by a TabActivity, needs setup() before
        // addTab.
        tabHost.setup();
        // Syncing uses tab indices, not these tags, so reordering the addTab calls also requires
        // reordering the fragments list.
        tabHost.addTab(tabHost.newTabSpec("logs").setIndicator(createTabView(
                R.string.setting_firewall_tab_logs)).setContent(new FirewallTabContentFactory(this, getActivity())));
        tabHost.addTab(tabHost.newTabSpec("bw_list").setIndicator(createTabView(
                R.string.setting_firewall_tab_black_white_list)).setContent(new FirewallTabContentFactory(this, getActivity())));
        tabHost.addTab(tabHost.newTabSpec("rules").setIndicator(createTabView(
                R.string.setting_firewall_tab_rules)).setContent(new FirewallTabContentFactory(this, getActivity())));

        tabHost.setOnTabChangedListener(this);
    }

    private View createTabView(int res) {
        View v = inflater.inflate(R.layout.firewall_tabs, null);
        TextView tabName = (TextView) v.findViewById(R.id.title);
        tabName.setText(res);
        return v;
    }

    private void setupViewPager() {
        FirewallSettingAdapter adapter = new FirewallSettingAdapter(this,
                getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // With three pages, a limit of 2 keeps every page attached whichever one is shown, so
        // switching tabs does not recreate pages.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        settingView.refresh();
        ActionRouterPref.INSTANCE.registerListener(prefListener);
    }

    @Override
    public void onPause() {
        // Unregistered before super.onPause, so no preference callback reaches the fragment while
        // it is paused.
        ActionRouterPref.INSTANCE.unregisterListener(prefListener);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BlockedCallCounter.setCount(0);
        BlockedSmsCounter.setCount(0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // While SETTLING, getCurrentItem already returns the target page. TabHost.setCurrentTab
        // ignores the index it already shows; otherwise it calls onTabChanged, which asks the
        // pager for the page it is already moving to, so the two listeners do not loop.
        int position = viewPager.getCurrentItem();
        // Sync the tab once the pager settles on a page
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            tabHost.setCurrentTab(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Page changes are picked up in onPageScrollStateChanged instead.
     */
    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onTabChanged(String tabId) {
        // The tab index is the pager position; for example, tapping rules (index 2) shows page 2.
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }

    @Override
    public void onActivityResult(int reqCode, int resCode, Intent data) {
        super.onActivityResult(reqCode, resCode, data);
        // The current tab picks the receiver; for example, tab 1 sends the result to the
        // black/white list fragment.
        int position = tabHost.getCurrentTab();
        Fragment fragment = fragments.get(position);
        fragment.onActivityResult(reqCode, resCode, data);
    }

    static class FirewallSettingAdapter extends FragmentPagerAdapter {

        public FirewallSettingAdapter(FirewallFragment firewallfragment, FragmentManager fm) {
            super(fm);
            fragment = firewallfragment;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the owner's list instead of creating one.
            // FragmentPagerAdapter calls getItem only when its child FragmentManager holds no
            // fragment for that position.
            return fragment.fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 3 to match the tabs and the fragments list; a larger count would make
            // getItem index past the list.
            return 3;
        }

        final FirewallFragment fragment;
    }
}
