/*
 * Shows a title and a tip inflated from dial_blank_back, lets callers replace either text or hide
 * the tip, and can put back the text the layout first held. The defaults are captured once, when
 * the view is built, so reset calls restore the layout's text however many times the setters ran.
 */
package com.baidu.diting.dial.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

public class DialBlankBack extends RelativeLayout {

    /**
     * The two shorter constructors delegate here, so every instance inflates the layout and
     * records the defaults.
     */
    public DialBlankBack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        inflate(context, R.layout.dial_blank_back, this);

        titleView = (TextView) findViewById(R.id.line1);
        tipView = (TextView) findViewById(R.id.tip);

        defaultTitle = titleView.getText().toString();
        defaultTip = tipView.getText().toString();
    }

    public DialBlankBack(Context context) {
        this(context, null, 0);
    }

    public DialBlankBack(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden tip takes no space in the RelativeLayout.
     */
    public void hideTip() {
        tipView.setVisibility(View.GONE);
    }

    public void showTip() {
        tipView.setVisibility(View.VISIBLE);
    }

    public void resetTitle() {
        titleView.setText(defaultTitle);
    }

    public void resetTip() {
        tipView.setText(defaultTip);
    }

    private TextView tipView = null;
    private TextView titleView = null;

    private String defaultTitle = null;
    private String defaultTip = null;

}
