/*
 * Firewall title bar that lets callers set the title text and show or hide its switch once the
 * layout has been inflated.
 */
package com.daldato.dxbb.firewall.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daldato.dxbb.R;

/**
 * 防火墙 标题区
 */
public class FirewallTitlebarView extends RelativeLayout {
    private TextView titleView;

    public FirewallTitlebarView(Context context) {
        super(context);
    }

    public FirewallTitlebarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FirewallTitlebarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Cached here for setTitle, so setTitle called before inflation finishes would hit a null
        // field.
        titleView = (TextView) findViewById(R.id.title);
    }

    public void setTitle(int res) {
        titleView.setText(res);
    }

    /**
     * GONE rather than INVISIBLE, so a hidden switch also gives up its space in the layout.
     */
    public void setCheckboxShown(boolean shown) {
        View checkbox = findViewById(R.id.switch_button);
        checkbox.setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
