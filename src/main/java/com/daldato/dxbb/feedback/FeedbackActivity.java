/*
 * Hosts the feedback screen with two tabs: the user's own topics come first and the common topics
 * second, and each tab is kept in step with a ViewPager page. onCreate records through
 * FeedbackStatus that the screen was opened and cancels the reply notification that
 * FeedbackReceiver posts under the same id. It then builds the tabs, then the pager, then selects
 * the tab given by the "selected_tab" extra. Each listener maps an index straight across, with a
 * swipe selecting the tab of the same index and a tab click showing the page of the same index, so
 * tab order must match page order.
 */
package com.daldato.dxbb.feedback;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.daldato.dxbb.common.notification.NotificationHelper;
import com.daldato.dxbb.feedback.fragment.FeedbackHistoryTopicsFragment;
import com.daldato.dxbb.feedback.fragment.FeedbackHotTopicsFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 反馈系统入口 activity
 * 
 * 包括「常见问题」「我的反馈」两个tab
 * 
 */
public class FeedbackActivity extends FragmentActivity implements ViewPager.OnPageChangeListener,
        TabHost.OnTabChangeListener {

    private ViewPager viewPager;

    private TabHost tabHost;

    List fragments = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResLayout.feedback_view);

        // feedback view is started
        FeedbackStatus.markViewOpened();

        // clear notification feedback
        NotificationHelper.cancelNotification(this, NotificationHelper.getNotificationId("new_feedback_reply_id"));

        // add fragments
        fragments.add(FeedbackHistoryTopicsFragment.instantiate(this,
                FeedbackHistoryTopicsFragment.class.getName()));
        fragments.add(FeedbackHotTopicsFragment.instantiate(this,
                FeedbackHotTopicsFragment.class.getName()));

        initTabs();

        initViewPager();

        // Defaults to 0, the history tab. This runs after initViewPager because setCurrentTab can
        // call onTabChanged, which uses viewPager.
        int tab = getIntent().getIntExtra("selected_tab", 0);
        tabHost.setCurrentTab(tab);
    }

    private void initTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() is needed before addTab when the TabHost is looked up by id rather than hosted
        // by a TabActivity.
        tabHost.setup();

        tabHost.addTab(tabHost
                .newTabSpec("history_topics")
                .setIndicator(createTabIndicator(ResString.feedback_history_topics))
                .setContent(new FeedbackTabContentFactory(this, this)));

        tabHost.addTab(tabHost
                .newTabSpec("hot_topics")
                .setIndicator(createTabIndicator(ResString.feedback_hot_topics))
                .setContent(new FeedbackTabContentFactory(this, this)));

        // Registered only after both tabs exist, so the first tab being selected during addTab
        // cannot reach onTabChanged while viewPager is still null.
        tabHost.setOnTabChangedListener(this);
    }

    private View createTabIndicator(int resId) {
        View tabView = getLayoutInflater().inflate(ResLayout.feedback_tabs, null);
        TextView titleV = (TextView) tabView.findViewById(ResId.title);
        titleV.setText(resId);

        return tabView;
    }

    private void initViewPager() {
        viewPager = (ViewPager) findViewById(ResId.view_pager);
        FeedbackPagerAdapter adapter = new FeedbackPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onTabChanged(String tabId) {
        int position = tabHost.getCurrentTab();
        viewPager.setCurrentItem(position);
    }

}
