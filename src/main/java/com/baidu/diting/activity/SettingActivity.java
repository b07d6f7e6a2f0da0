/*
 * Shows the MoreFragment settings screen under an action bar titled from a string resource, with
 * the action bar background taken from the current theme.
 */
package com.baidu.diting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.fragment.MoreFragment;
import com.daldato.dxbb.R;

/**
 * 设置页面的Activity
 * 
 * 
 */
public class SettingActivity extends ActionBarThemeActivity {

	public static void start(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		context.startActivity(intent);
		
	}
	
	@Override
	public void onThemeChanged() {
		// Runs on theme change and restyles the action bar from the theme's resources.
		actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initActionBar();
	}

	private void initActionBar() {

		// If setting the title or adding the fragment throws, the activity finishes instead of
		// staying empty.
		try {
			actionBar.setTitle(getResources().getString(R.string.main_tab_text_setting));
			MoreFragment fragment = new MoreFragment();
			getSupportFragmentManager().beginTransaction()
					.replace(android.R.id.content, fragment).commit();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}

	}

}
