/*
 * Tips panel whose text, once inflated, has its leading characters replaced by an inline icon
 * drawn at the drawable's natural size.
 */
package com.daldato.dxbb.view.setting;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class DefaultDialerSettingTipsView extends RelativeLayout {

    private TextView tipsContent;

    public DefaultDialerSettingTipsView(Context context) {
        this(context, null);
    }

    public DefaultDialerSettingTipsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DefaultDialerSettingTipsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        tipsContent = (TextView) findViewById(R.id.tips_content);
        String label = getResources().getString(R.string.default_dialer_setting_tips);
        SpannableString sp = new SpannableString(label);
        Drawable drawable = getResources().getDrawable(R.drawable.settings_dual_sim_icon_tips);
        // An ImageSpan sizes its drawing from the drawable's bounds, so they are set to the
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable);
        // The icon covers characters 0 to 3 of the tip string, so that string needs at least four
        // characters, and its first four are drawn as the image instead of as text.
        sp.setSpan(imageSpan, 0, 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tipsContent.setText(sp);
    }
}
