/*
 * Hosts one settings fragment named by class in the launch intent, titles the action bar from the
 * passed bundle and records a statistics event matching the fragment type. For the IP dialing
 * settings fragment it also shows an action-bar switch that is loaded from and written back to
 * Preferences, after which the fragment reloads its preferences. The action bar and theme
 * resources come from ActionBarThemeActivity.
 */
package com.baidu.diting.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.fragment.setting.DataUpdateSettingFragment;
import com.daldato.dxbb.fragment.setting.DefaultDialerSettingFragment;
import com.daldato.dxbb.fragment.setting.OneTouchDialSettingFragment;
import com.daldato.dxbb.ipdial.IpDialSettingFragment;

/**
 * Activity用于更多主页Preference显示
 * 
 * 
 */
public class PreferenceActivity extends ActionBarThemeActivity implements CompoundButton.OnCheckedChangeListener {
	private static final String EXTRA_FRAGMENT = "fragment";
	private static final String EXTRA_DATA = "extra_data";

	/**
	 * The bundle serves both for the action bar title and as the fragment's arguments.
	 */
	public static void start(Activity activity, String fragment, Bundle data) {
	    DebugLog.debug("Start Fragment:" + fragment);
		Intent intent = new Intent(activity, PreferenceActivity.class);
		intent.putExtra(EXTRA_FRAGMENT, fragment);
		intent.putExtra(EXTRA_DATA, data);
		activity.startActivity(intent);
	}

	private String fragmentName = null;
	private Bundle extras = null;
	private Fragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		fragmentName = intent.getStringExtra(EXTRA_FRAGMENT);
		extras = intent.getBundleExtra(EXTRA_DATA);
		try {
			fragment = null;
			// A missing or wrong name throws here; the exception is only printed, so the activity
			// stays open with nothing shown and fragment left null, which the menu and switch code
			// then skip.
			fragment = (Fragment) Class.forName(fragmentName).newInstance();
			// With no bundle the title is left as it was.
			if (extras!=null) {
				String title = extras.getString("actionbarTitle");
				if (title!=null) {
					actionBar.setTitle(title);
				} else {
				    // 设置为空格
					actionBar.setTitle("     ");
				}
			}
			// Sent once per onCreate, so recreating the activity sends the event again.
			initActionBar();
			fragment.setArguments(extras);
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onThemeChanged() {
		actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// 添加菜单并添加菜单项至action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.options_menu, menu);

		// Return true to display the menu.
		return true;
	}

	/**
	 * @see android.app.Activity#onPrepareOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuSwitcher = menu.findItem(R.id.switcher);

		// The switch is set up only for the IP dialing fragment; for other fragments the item
		// keeps whatever the menu resource defines.
		if (menuSwitcher != null && fragment != null && fragment instanceof IpDialSettingFragment) {
			menuSwitcher.setVisible(true);

			View customView = MenuItemCompat.getActionView(menuSwitcher);
			CheckBox mTurnOnSwitch = (CheckBox) customView.findViewById(R.id.switch_checkbox);
			// 初始化开关状态
			mTurnOnSwitch.setChecked(Preferences.isIpDialEnabled());
			// Attached after the state is set, so loading the stored value does not fire
			// onCheckedChanged, write the value back or log an event.
			mTurnOnSwitch.setOnCheckedChangeListener(this);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * @see CompoundButton.OnCheckedChangeListener#onCheckedChanged(CompoundButton, boolean)
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (fragment != null && fragment instanceof IpDialSettingFragment) {

			// Saved first, so that refreshPreferences reads the new value.
			Preferences.setIpDialEnabled(isChecked);
			StatWrapper.event(this, "dx_ip_switcher", "switcher", 1);

			((IpDialSettingFragment) fragment).refreshPreferences();
		}
	}

	/**
	 * 针对不同的二级标签，发送不同的统计事件
	 * 
	 */
	private void initActionBar() {

		if (fragment != null) {

			if (fragment instanceof IpDialSettingFragment) {
				StatWrapper.event(this, "click_more_dots_ip", "label_click_more_dots_ip", 1);
			} else if (fragment instanceof OneTouchDialSettingFragment) {
				// 快速拨号
				StatWrapper.event(this, "click_more_dots_rapid", "label_click_more_dots_rapid", 1);
			} else if(fragment instanceof DataUpdateSettingFragment) {
				StatWrapper.event(this, "dx_more_update", "update", 1);
			} else if(fragment instanceof DefaultDialerSettingFragment) {
				StatWrapper.event(this, "dx_more_default_dialer", "default", 1);
			}

		}
	}

}
