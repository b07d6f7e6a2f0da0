/*
 * Header for a PreferenceCategory that wraps one TextView, hides it when the title is empty and
 * mirrors the enabled state onto it.
 */
package com.daldato.dxbb.preference;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class PreferenceCategoryTitle extends RelativeLayout {

    private TextView titleView;

    public PreferenceCategoryTitle(Context context) {
        this(context, null);
    }

    public PreferenceCategoryTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PreferenceCategoryTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The TextView is bound only here, so setCategoryTitle and setEnabled need this view to
        // have finished inflating first.
        titleView = (TextView) findViewById(R.id.category_title);
    }

    public void setCategoryTitle(CharSequence text) {
        // Null or empty text hides the view with GONE, so no blank header space remains.
        if (TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
        titleView.setText(text);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }
}
