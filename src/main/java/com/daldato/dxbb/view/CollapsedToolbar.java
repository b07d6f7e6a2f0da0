/*
 * Draws a collapsed toolbar with expand, settings and contacts buttons and turns their clicks into
 * events on EventCenter. onFinishInflate binds the three buttons and applies the theme.
 * refreshTheme can be called again later to restyle from ThemeManager and to swap between a custom
 * background image and the theme's toolbar background.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.daldato.common.theme.ThemeManager;
import com.daldato.dxbb.AppSettings;
import com.daldato.dxbb.EventCenter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.event.ExpandToolbarEvent;
import com.daldato.dxbb.event.OpenContactsEvent;
import com.daldato.dxbb.event.OpenSettingsEvent;
import com.daldato.dxbb.util.BackgroundImageUtils;
import com.daldato.dxcomponents.StatisticsReporter;

public class CollapsedToolbar extends LinearLayout implements
		View.OnClickListener {

	private ImageButton expandButton;
	private ImageButton contactsButton;
	private ImageButton settingButton;

	public CollapsedToolbar(Context context) {
		this(context, null);
	}

	public CollapsedToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The inflated layout must provide these button ids, plus tool_bar, background,
		// tool_bar_shadow and tool_bar_separator used by refreshTheme.
		expandButton = (ImageButton) findViewById(R.id.key_expand);
		expandButton.setOnClickListener(this);
		settingButton = (ImageButton) findViewById(R.id.key_setting);
		settingButton.setOnClickListener(this);
		contactsButton = (ImageButton) findViewById(R.id.key_contacts);
		contactsButton.setOnClickListener(this);
		refreshTheme();
	}

	/**
	 * Needs onFinishInflate to have run first, since it uses the button fields set there.
	 */
	public void refreshTheme() {
		if (isInEditMode()) {
			return;
		}
		ThemeManager themeManager = ThemeManager.getInstance(getContext());
		// One color state list tints both the setting and contact icons, so they follow the
		// theme's masked icon color in each state.
		ColorStateList csList = themeManager.getColorStateList("masked_icon_color");
		expandButton.setBackgroundDrawable(themeManager
				.getDrawable("tool_bar_call_button_bg"));
		settingButton.setImageDrawable(themeManager.getTintedDrawable(csList, R.drawable.tool_bar_icon_setting));
		settingButton.setBackgroundDrawable(themeManager
				.getDrawable("tool_bar_button_bg"));
		contactsButton.setImageDrawable(themeManager.getTintedDrawable(csList, R.drawable.tool_bar_icon_contact));
		contactsButton.setBackgroundDrawable(themeManager
				.getDrawable("tool_bar_button_bg"));
		findViewById(R.id.tool_bar_shadow).setBackgroundDrawable(
				themeManager.getDrawable("tool_bar_shadow_bg"));
		findViewById(R.id.tool_bar_separator).setBackgroundDrawable(
				themeManager.getDrawable("tool_bar_separator_bg"));
		View toolbar = findViewById(R.id.tool_bar);
		ImageView background = (ImageView) findViewById(R.id.background);

		// 有自定义背景图时显示背景图，否则使用主题背景
		if (BackgroundImageUtils.hasCustomBackground()) {
			toolbar.setBackgroundDrawable(null);
			Drawable drawable = Drawable.createFromPath(AppSettings.getBackgroundImagePath());
			background.setVisibility(View.VISIBLE);
			background.setBackgroundDrawable(drawable);
		} else {
			// Hiding and clearing the image view leaves the theme drawable on the toolbar as the
			// only background.
			background.setVisibility(View.GONE);
			background.setBackgroundDrawable(null);
			toolbar.setBackgroundDrawable(themeManager.getDrawable("tool_bar_bg"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.key_expand:
			// true asks for the expanded toolbar; handlers of the event decide what that does.
			EventCenter.INSTANCE.post(ExpandToolbarEvent.create(true));
			break;
		case R.id.key_setting:
			EventCenter.INSTANCE.post(OpenSettingsEvent.create());
			// Settings and contacts clicks also report a statistics code, 302 and 401
			// respectively.
			StatisticsReporter.getInstance(getContext()).report(302);
			break;
		case R.id.key_contacts:
			EventCenter.INSTANCE.post(OpenContactsEvent.create());
			StatisticsReporter.getInstance(getContext()).report(401);
			break;
		}
	}
}
