/*
 * Firewall on/off switch row that keeps a checkbox and the stored firewall-enabled preference in
 * step. Once the layout is inflated it binds the checkbox, seeds it from Preferences and applies a
 * themed background. Each toggle then writes the preference and refreshes a rules view if one sits
 * inside this layout.
 */
package com.daldato.dxbb.firewall;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.baidu.android.theme.CurrentThemeHolder;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;

/**
 * 防火墙开关控制
 */
public class FirewallSettingView extends RelativeLayout implements CompoundButton.OnCheckedChangeListener {
    private CheckBox checkBox;

    public FirewallSettingView(Context context) {
        super(context);
    }

    public FirewallSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.switch_button);
        // The listener is attached before the initial setChecked, so when the stored value is true
        // that call fires onCheckedChanged, which writes the same value back and refreshes the
        // rules view.
        checkBox.setOnCheckedChangeListener(this);
        checkBox.setChecked(Preferences.isFirewallEnabled());

        applyBackground();
    }

    private void applyBackground() {
        if (!isInEditMode()) {
            Resources drawableHelper = CurrentThemeHolder.getInstance(getContext()).getThemeResources();
            setBackgroundDrawable(drawableHelper.getDrawable(R.drawable.firewall_main_bg));
        }
    }

    public void refresh() {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // 启用或停用防火墙
        Preferences.setFirewallEnabled(isChecked);

        // findViewById only searches this view and its children, so the refresh is skipped when
        // the rules view lives elsewhere in the hierarchy.
        FirewallRulesView view = (FirewallRulesView) this.findViewById(R.id.firewall_rules_view);
        if (view != null) {
            view.refresh();
        }
    }
}
