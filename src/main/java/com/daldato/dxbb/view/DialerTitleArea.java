/*
 * Groups the dialer's title bar and its auto-fit search text behind one view, passing each call
 * straight to one of the two children found at inflate time. The fields are null until
 * onFinishInflate runs, so none of these methods may be called before inflation completes.
 */
package com.daldato.dxbb.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daldato.common.widget.TextBarListener;
import com.daldato.dxbb.R;
import com.daldato.dxbb.type.CallLogFilter;

public class DialerTitleArea extends FrameLayout {

    private TextBarListener autoFitText;

    private DialerTitlebar titleBar;

    public DialerTitleArea(Context context) {
        super(context);
    }

    public DialerTitleArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerTitleArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        autoFitText = (TextBarListener) findViewById(R.id.autofit_text);
        titleBar = (DialerTitlebar) findViewById(R.id.dialer_titlebar);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        titleBar.setOnTabChangeListener(listener);
    }

    public void setSelectedTab(int tab) {
        titleBar.setSelectedTab(tab);
    }

    public void setTitleRes(int res) {
        autoFitText.setTitleRes(res);
    }

    public String getSearchText() {
        // Returns the raw text, while hasSearchText checks the displayed text, so the two read
        // different values from the child.
        return autoFitText.getRawText().toString();
    }

    public void clearSearch() {
        autoFitText.clearText();
    }

    public void setSearchShown(boolean isShown) {
        autoFitText.setShown(isShown);
    }

    public void setCallNumber(String number) {
        // The raw text is set first, refresh then updates the display, and only then is the text
        // shown.
        autoFitText.setRawText(number);
        autoFitText.refresh();
        autoFitText.setShown(true);
    }

    public boolean hasSearchText() {
        return !TextUtils.isEmpty(autoFitText.getText());
    }

    public void setFilter(CallLogFilter type) {
        titleBar.setFilterTitle(type);
    }
}
