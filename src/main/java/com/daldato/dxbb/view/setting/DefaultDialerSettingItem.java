/*
 * One settings row that shows whether this app is the default handler for a preferred-activity
 * intent and offers to set it or clear it. The row inflates its own layout in the constructor,
 * takes its title from a styled attribute and binds its child views when inflation ends. A caller
 * then passes a PreferredActivityInfo, which redraws the button for one of three states. Clicks
 * post a SetDefaultDialerEvent carrying that info on the preference bus, leaving the actual change
 * to whoever listens.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.event.SetDefaultDialerEvent;

public class DefaultDialerSettingItem extends RelativeLayout implements View.OnClickListener {
    /**
     * Static, so every instance shares this value. It is set from the context in onFinishInflate
     * and compared against the resolved package.
     */
    private static String packageName;
    private String titleText;

    private TextView titleView;
    private TextView buttonContentView;
    private ImageView iconView;

    private RelativeLayout button;

    private PreferredActivityInfo preferredActivityInfo;

    public DefaultDialerSettingItem(Context context) {
        this(context, null);
    }

    public DefaultDialerSettingItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultDialerSettingItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);


        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.defaultDialerSettingItem);

        // 左边文字
        titleText = typedArray.getString(0);
        typedArray.recycle();

        LayoutInflater.from(context).inflate(R.layout.default_dialer_setting_item, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        packageName = getContext().getPackageName();

        titleView = (TextView) findViewById(R.id.setting_item_title);
        titleView.setText(titleText);

        button = (RelativeLayout) findViewById(R.id.setting_item_button);
        button.setOnClickListener(this);

        buttonContentView = (TextView) findViewById(R.id.button_content);

        iconView = (ImageView) findViewById(R.id.setting_item_icon);
    }

    /**
     * Must be called after inflation, because refreshState uses the bound views, and with a
     * non-null info, which refreshState reads at once.
     */
    public void setPreferredActivityInfo(PreferredActivityInfo preferredActivityInfo) {
        this.preferredActivityInfo = preferredActivityInfo;

        refreshState();
    }

    private void refreshState() {
        // Three states: if this app is the default, the button shows success and stops taking
        // clicks; if another app is the default, it offers clearing and shows that app's icon; if
        // nothing is the default, it offers to set this app.
        boolean isSet = preferredActivityInfo.isSet();
        if (isSet && preferredActivityInfo.getPackageName().equals(packageName)) {
            buttonContentView.setText(R.string.set_is_dx_dialer_hints);
            buttonContentView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_set_default_successfully, 0, 0, 0);
            button.setBackgroundResource(R.drawable.button_set_default_successfully);
            button.setOnClickListener(null);
            iconView.setImageDrawable(null);
        } else if (isSet) {
            buttonContentView.setText(R.string.clear_default_dialer_hints);
            buttonContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            button.setBackgroundResource(R.drawable.button_clear_default_selector);
            button.setOnClickListener(this);
            iconView.setImageDrawable(preferredActivityInfo.getIcon());
        } else {
            buttonContentView.setText(R.string.set_as_dx_dialer_hints);
            buttonContentView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            button.setBackgroundResource(R.drawable.button_set_default_selector);
            button.setOnClickListener(this);
            iconView.setImageDrawable(null);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that come before any info is supplied are ignored.
        if (preferredActivityInfo == null) {
            return;
        }

        switch (view.getId()) {
            case R.id.setting_item_button:
                EventBusFactory.preferenceBus.post(SetDefaultDialerEvent.create(preferredActivityInfo));
                break;
        }
    }
}
