/*
 * Hosts the firewall screen: three tabs for block logs, black and white lists, and rules, plus an
 * on/off switch in the action bar. The switch mirrors the stored firewall-enabled preference. Each
 * toggle writes that preference, logs a statistics event and refreshes the rules preference screen
 * if it is present. On creation the activity starts the background service and takes a snapshot of
 * the chosen ringtone. Later focus changes compare that snapshot with the stored value to play a
 * notice once per change.
 */
package com.daldato.dxbb.firewall;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.ui.widget.CustomizedFragmentTabHost;
import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.FirewallRingtone;
import com.daldato.dxbb.preference.PreferenceScreen;

public class FirewallSettingActivity extends ActionBarThemeActivity implements CompoundButton.OnCheckedChangeListener, TabHost.OnTabChangeListener {

    private CustomizedFragmentTabHost tabHost;
    private FirewallRingtone currentRingtone;

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_switcher, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem item = menu.findItem(R.id.switcher);
        if (item != null) {
            item.setVisible(true);
            // The switcher menu item's action view must contain a view with id switch_checkbox.
            // Otherwise this lookup returns null.
            CheckBox switchCheckBox = (CheckBox) MenuItemCompat.getActionView(item).findViewById(R.id.switch_checkbox);

            // The listener is set before setChecked. So if the stored state differs from the
            // checkbox, for example a fresh unchecked box while the firewall is enabled,
            // onCheckedChanged runs, writes the same value back and logs a switch event.
            switchCheckBox.setOnCheckedChangeListener(this);
            switchCheckBox.setChecked(Preferences.isFirewallEnabled());
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Preferences.setFirewallEnabled(isChecked);

        // 统计拦截开关
        StatWrapper.event(this, "dx_fw_switcher", "switcher", 1);
        // The lookup runs through the whole activity, so only a rules tab whose view is currently
        // attached gets refreshed. Otherwise nothing happens.
        PreferenceScreen preferenceScreen = (PreferenceScreen) findViewById(R.id.preference_screen);
        if (preferenceScreen != null) {
            preferenceScreen.refreshCategories();
        }
    }

    /**
     * Switches to the black/white list tab.
     */
    public void initActionBar() {
        // Index 1 is the second tab added in setupTabs, "bw_list".
        tabHost.setCurrentTab(1);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //统计启动拦截模块
        StatWrapper.event(this, "dx_tab_block", "firewall", 1);

        // Start service
        Intent intent = new Intent(this, DXbbService.class);
        // The service is started on every creation of this activity, before any layout is set.
        startService(intent);

        setContentView(R.layout.firewall_setting);

        actionBar.setTitle(getString(R.string.setting_firewall_title));

        // Tab setup
        tabHost = (CustomizedFragmentTabHost) findViewById(android.R.id.tabhost);
        // setupTabs needs tabHost to be assigned first.
        setupTabs();

        // This snapshot is the baseline that onWindowFocusChanged compares against.
        currentRingtone = Preferences.getFirewallRingtone();
    }

    private void setupTabs() {

        // setup must run before any addTab call. The order of the addTab calls below fixes the
        // indices used elsewhere: 0 is logs, 1 is bw_list, 2 is rules.
        tabHost.setup(this, getSupportFragmentManager(), android.R.id.tabcontent);

        tabHost.addTab(tabHost.newTabSpec("logs")
                .setIndicator(createTabIndicator(R.string.setting_firewall_tab_logs)), FirewallLogsFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("bw_list")
                .setIndicator(createTabIndicator(R.string.setting_firewall_tab_black_white_list)), FirewallBlackWhiteListFragment.class, null);

        tabHost.addTab(tabHost.newTabSpec("rules")
                .setIndicator(createTabIndicator(R.string.setting_firewall_tab_rules)), FirewallRulesFragment.class, null);

    }

    private View createTabIndicator(int labelId) {
        // The indicator is inflated without a parent, so the tab host attaches it itself.
        View v = getLayoutInflater().inflate(R.layout.firewall_tabs, null);
        ((TextView)v.findViewById(R.id.title)).setText(labelId);
        return v;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // On every focus change, the stored ringtone is compared with the last one seen. If it
        // changed while this window lacked focus, the new value is recorded and its notice plays
        // once. Later focus changes stay silent until it changes again.
        FirewallRingtone ringtone = Preferences.getFirewallRingtone();
        if (currentRingtone != ringtone) {
            currentRingtone = ringtone;
            FirewallManager.playRingtoneNotice(this, ringtone);
        }
    }

    @Override
    public void onTabChanged(String tabId) {
        // The statistics event is picked by current tab index rather than tabId. Indices outside 0
        // to 2 log nothing.
        int index = tabHost.getCurrentTab();
        if(index == 0)
            StatWrapper.event(this, "dx_fw_log", "log", 1);
        else if(index == 1)
            StatWrapper.event(this, "dx_fw_bw", "bw", 1);
        else if(index == 2)
            StatWrapper.event(this, "dx_fw_rules", "rules", 1);
    }

}
