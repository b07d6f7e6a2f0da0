/*
 * Shows one of three phone-report screens (search, reported, unreported) in a single fragment
 * container, with one tab view per screen. The intent's action picks the first screen. After that,
 * tab clicks and ChangeTabEvent messages from badgeBus both go through switchTab, which hides the
 * current fragment and shows or lazily adds the target. The three fragment fields and
 * currentFragment are shared state: fragments are tagged so the fragment manager can hand them
 * back after the activity is recreated. The event handler is registered only between onResume and
 * onPause.
 */
package com.daldato.dxbb.badge;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.event.ChangeTabEvent;
import com.daldato.dxbb.badge.fragment.PhoneReportedFragment;
import com.daldato.dxbb.badge.fragment.PhoneUnreportFragment;
import com.daldato.dxbb.badge.fragment.SearchPhoneReportFragment;
import com.squareup.otto.Subscribe;

public class PhoneReportActivity extends ActionBarThemeActivity implements
        View.OnClickListener {

    /**
     * initActionBar compares these against getIntent().getAction(); any other action, or none,
     * opens the reported screen.
     */
    public static final String ACTION_HAS_REPORTED = "badge.has_reported.action";

    public static final String ACTION_UNREPORT = "badge.unreport.aciton";

    public static final String ACTION_SEARCH_REPORT = "badge.search_report.action";

    /**
     * Each tag serves twice: findFragmentByTag uses it to recover fragments after recreation, and
     * switchTab accepts it as a key, so ChangeTabEvent data must equal one of them to have any
     * effect.
     */
    private static final String TAG_SEARCH_REPORT = "search_report";

    private static final String TAG_HAS_REPORTED = "has_reported";

    private static final String TAG_UNREPORT = "unreport";

    private View searchTab;

    private View reportedTab;

    private View unreportedTab;

    /**
     * Each stays null until its fragment is first added or found by tag; switchTab compares these
     * by identity with currentFragment.
     */
    private SearchPhoneReportFragment searchFragment;

    private PhoneReportedFragment reportedFragment;

    private PhoneUnreportFragment unreportFragment;

    /**
     * The fragment now visible in fragment_container; switchTab hides it before showing another.
     */
    private Fragment currentFragment;

    /**
     * A separate subscriber object, so the same instance can be registered and unregistered with
     * the bus on each resume and pause.
     */
    public class EventHandler {
        @Subscribe
        public void showUnreportTabEvent(ChangeTabEvent event) {
            // The event data is used as a tab tag; a string matching no tag falls through every
            // branch of switchTab and nothing changes.
            switchTab(event.getData());
        }
    }

    private EventHandler eventHandler = new EventHandler();

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Click ids are mapped to the same tags that bus events carry, so both inputs share one
        // switching path.
        switch (v.getId()) {
            case R.id.search_tab:
                switchTab(TAG_SEARCH_REPORT);
                break;
            case R.id.reported_tab:
                switchTab(TAG_HAS_REPORTED);
                break;
            case R.id.unreported_tab:
                switchTab(TAG_UNREPORT);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initActionBar, which looks up the tab views in it.
        setContentView(R.layout.badge_activity_main_view);
        StatWrapper.event(this, "dx_more_badge", "badge", 1);

        initActionBar();

        actionBar.setTitle(getResources().getString(
                R.string.badge_my_report_title_hints));
    }

    /**
     * Sets up the tabs and shows the initial fragment chosen by the intent's action.
     */
    private void initActionBar() {

        reportedTab = findViewById(R.id.reported_tab);
        setTabTitle(reportedTab, R.string.tab_hints_has_reported);
        searchTab = findViewById(R.id.search_tab);
        setTabTitle(searchTab, R.string.tab_hints_search_report);
        unreportedTab = findViewById(R.id.unreported_tab);
        setTabTitle(unreportedTab, R.string.tab_hints_unreport);

        // Fragments restored by the fragment manager are reused; the visible one is current.
        FragmentManager fm = getSupportFragmentManager();
        searchFragment = (SearchPhoneReportFragment) fm.findFragmentByTag(TAG_SEARCH_REPORT);
        reportedFragment = (PhoneReportedFragment) fm.findFragmentByTag(TAG_HAS_REPORTED);
        unreportFragment = (PhoneUnreportFragment) fm.findFragmentByTag(TAG_UNREPORT);
        // Checks run in the order unreported, search, reported, so the first non-hidden one
        // becomes current. For example, after a rotation while the search tab showed, the reported
        // fragment is hidden and search is not, so search is selected again.
        if (unreportFragment != null && !unreportFragment.isHidden()) {
            currentFragment = unreportFragment;
            unreportedTab.setSelected(true);
        } else if (searchFragment != null && !searchFragment.isHidden()) {
            currentFragment = searchFragment;
            searchTab.setSelected(true);
        } else if (reportedFragment != null && !reportedFragment.isHidden()) {
            currentFragment = reportedFragment;
            reportedTab.setSelected(true);
        }

        // Without an intent or a restored fragment, no fragment is added and currentFragment
        // stays null.
        Intent intent = getIntent();
        if (currentFragment == null && intent != null) {
            FragmentTransaction transaction = getSupportFragmentManager()
                    .beginTransaction();
            String action = intent.getAction();
            // equals is called on the constant, so a null action is allowed and falls to the
            // reported branch.
            if (ACTION_UNREPORT.equals(action)) {
                unreportFragment = new PhoneUnreportFragment();
                transaction.add(R.id.fragment_container, unreportFragment,
                        TAG_UNREPORT);
                currentFragment = unreportFragment;
                unreportedTab.setSelected(true);
            } else if (ACTION_SEARCH_REPORT.equals(action)) {
                searchFragment = new SearchPhoneReportFragment();
                transaction.add(R.id.fragment_container, searchFragment,
                        TAG_SEARCH_REPORT);
                currentFragment = searchFragment;
                searchTab.setSelected(true);
            } else {
                reportedFragment = new PhoneReportedFragment();
                transaction.add(R.id.fragment_container, reportedFragment,
                        TAG_HAS_REPORTED);
                currentFragment = reportedFragment;
                reportedTab.setSelected(true);
            }
            transaction.commit();
        }
    }

    /**
     * Each tab layout must contain a TextView with id title; registering the activity here is what
     * routes tab taps to onClick.
     */
    private void setTabTitle(View tab, int resouceId) {
        TextView title = (TextView) (tab.findViewById(R.id.title));
        title.setText(resouceId);
        tab.setOnClickListener(this);
    }

    private void switchTab(String tag) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Nothing happens when the target is already current, so repeated taps neither add a
        // duplicate fragment nor record the stat event again.
        if (TAG_SEARCH_REPORT.equals(tag)) {
            if (currentFragment != searchFragment) {
                StatWrapper.event(this, "dx_search_report", "search", 1);
                transaction.hide(currentFragment);
                // The fragment is created and tagged the first time only; later it is shown again,
                // keeping the instance and its state instead of replacing it.
                if (searchFragment == null) {
                    searchFragment = new SearchPhoneReportFragment();
                    transaction.add(R.id.fragment_container, searchFragment,
                            TAG_SEARCH_REPORT);
                } else {
                    transaction.show(searchFragment);
                }
                transaction.commit();
                // The field is updated right away even though commit runs asynchronously, so the
                // next switch hides the fragment that was just shown.
                currentFragment = searchFragment;
                searchTab.setSelected(true);
                // Only the target tab is left selected; the other two are cleared so exactly one
                // tab looks active.
                unreportedTab.setSelected(false);
                reportedTab.setSelected(false);
            }
        } else if (TAG_HAS_REPORTED.equals(tag)) {
            if (currentFragment != reportedFragment) {
                StatWrapper.event(this, "dx_has_report", "reported", 1);
                // Same pattern as the search branch: hide the current fragment, then add the
                // reported fragment the first time or show it afterwards.
                transaction.hide(currentFragment);
                if (reportedFragment == null) {
                    reportedFragment = new PhoneReportedFragment();
                    transaction.add(R.id.fragment_container, reportedFragment,
                            TAG_HAS_REPORTED);
                } else {
                    transaction.show(reportedFragment);
                }
                transaction.commit();
                currentFragment = reportedFragment;
                searchTab.setSelected(false);
                unreportedTab.setSelected(false);
                reportedTab.setSelected(true);
            }
        } else if (TAG_UNREPORT.equals(tag)) {
            if (currentFragment != unreportFragment) {
                StatWrapper.event(this, "dx_unreport", "unreport", 1);
                // Same pattern for the unreported screen; its tag matches the one initActionBar
                // uses, so the fragment is found again after recreation.
                transaction.hide(currentFragment);
                if (unreportFragment == null) {
                    unreportFragment = new PhoneUnreportFragment();
                    transaction.add(R.id.fragment_container,
                            unreportFragment, TAG_UNREPORT);
                } else {
                    transaction.show(unreportFragment);
                }
                transaction.commit();
                currentFragment = unreportFragment;
                searchTab.setSelected(false);
                unreportedTab.setSelected(true);
                reportedTab.setSelected(false);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so events reach this activity only while it is in
        // the foreground; the two calls must stay balanced.
        EventBusFactory.badgeBus.register(eventHandler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBusFactory.badgeBus.unregister(eventHandler);
    }
}
