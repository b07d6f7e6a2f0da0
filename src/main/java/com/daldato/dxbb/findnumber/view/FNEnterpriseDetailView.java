/*
 * Detail screen with a title bar and a WebView. setUrl loads a page with JavaScript enabled,
 * setTitle sets the header text, and the back and map buttons post BackEvents and MapClickEvent on
 * Events.bus. Children are found in onFinishInflate, so setUrl and setTitle work only after the
 * view is inflated from XML.
 */
package com.daldato.dxbb.findnumber.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.diting.event.Events;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.BackEvents;
import com.daldato.dxbb.findnumber.event.MapClickEvent;

public class FNEnterpriseDetailView extends RelativeLayout implements View.OnClickListener {
    private WebView webView;
    private ImageButton backButton;
    private TextView titleView;
    private ImageButton mapButton;

    public FNEnterpriseDetailView(Context context) {
        super(context);
    }

    public FNEnterpriseDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FNEnterpriseDetailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onFinishInflate() {
        super.onFinishInflate();

        webView = (WebView) findViewById(IdRes.webView);
        // JavaScript is switched on before any page is loaded, so it applies to the first setUrl
        // call as well.
        webView.getSettings().setJavaScriptEnabled(true);

        backButton = (ImageButton) findViewById(IdRes.back);
        backButton.setOnClickListener(this);
        titleView = (TextView) findViewById(IdRes.title);
        mapButton = (ImageButton) findViewById(IdRes.map);
        mapButton.setOnClickListener(this);
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        // One listener serves both buttons and tells them apart by id; clicks from any other view
        // post nothing.
        if (v.getId() == IdRes.map) {
            Events.bus.post(MapClickEvent.create());
        } else if (v.getId() == IdRes.back) {
            Events.bus.post(BackEvents.create());
        }
    }
}
