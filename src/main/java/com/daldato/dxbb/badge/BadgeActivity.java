/*
 * Shows the user's badge reports in three tabs and picks the opening tab from the launch intent's
 * action. Each switch to the has_reported tab posts the stored badge list on
 * ActionRouter.EventBus. An ActionRouter listener is registered only while the activity is
 * resumed.
 */
package com.daldato.dxbb.badge;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.data.ReportedBadgeStore;
import com.daldato.dxcomponents.FeedbackReporter;

public class BadgeActivity extends ActionBarThemeActivity implements View.OnClickListener,
        TabHost.OnTabChangeListener {
    TabHost tabHost;

    private ActionRouterListener listener = new ActionRouterListener(this);

    /**
     * Apply background resource to ActionBar
     */
    @Override
    public void applyActionBarBackground() {
        actionBar.setBackgroundDrawable(context.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.badge_activity_main_view);
        // Reports event code 312 on every creation, including recreation after a configuration
        // change.
        FeedbackReporter.getInstance(BadgeActivity.this).report(312);
        setupTabs();
        Intent intent = getIntent();
        // Any other action falls back to has_reported. With no intent the TabHost stays on
        // search_report, the first tab added.
        if (intent != null) {
            String action = intent.getAction();
            if ("badge.unreport.aciton".equals(action)) {
                tabHost.setCurrentTabByTag("unreport");
            } else if ("badge.search_report.action".equals(action)) {
                tabHost.setCurrentTabByTag("search_report");
            } else {
                tabHost.setCurrentTabByTag("has_reported");
            }

        }
        actionBar.setTitle(getResources().getString(R.string.badge_my_report_title_hints));
    }

    private void setupTabs() {
        tabHost = (TabHost) findViewById(android.R.id.tabhost);

        // setup must run before addTab when the TabHost is found by id rather than hosted by a
        // TabActivity.
        tabHost.setup();

        tabHost.addTab(tabHost.newTabSpec("search_report").setIndicator(
                createTabView(R.string.tab_hints_search_report)).setContent(
                R.id.search_tab));
        tabHost.addTab(tabHost.newTabSpec("has_reported").setIndicator(
                createTabView(R.string.tab_hints_has_reported)).setContent(
                R.id.report_tab));
        tabHost.addTab(tabHost.newTabSpec("unreport").setIndicator(
                createTabView(R.string.tab_hints_unreport)).setContent(R.id.unreport_tab));
        // The change listener is set before onCreate picks the starting tab, so opening on
        // has_reported also posts the badge list.
        tabHost.setOnTabChangedListener(this);
    }

    private View createTabView(int tab) {
        // Inflated without a parent, so layout parameters on the tab layout's root are not applied
        // here.
        View v = getLayoutInflater().inflate(R.layout.badge_tabs_view, null);
        TextView txt = (TextView) v.findViewById(R.id.title);
        txt.setText(tab);
        return v;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Only has_reported triggers a post, and it fires on every switch to that tab, so the list
        // is sent again each time.
        if (tabId.equals("has_reported")) {
            ActionRouter.EventBus.post(ReportedBadgeStore.getBadges());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregister in onPause, so the listener is held only while the screen is in
        // front.
        ActionRouter.ListenerRegistry.register(listener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionRouter.ListenerRegistry.unregister(listener);
    }
}
