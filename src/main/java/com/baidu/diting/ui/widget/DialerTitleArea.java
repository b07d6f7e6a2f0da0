/*
 * Holds the dialer page title: an AutoFitText field for the typed search text or call number, and
 * a DialerTitleBar showing the call log filter title. Both children are looked up in
 * onFinishInflate, so every method needs inflation to have finished first; each one delegates to
 * one of the two.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.daldato.common.widget.AutoFitText;
import com.daldato.dxbb.R;
import com.daldato.dxbb.enums.CallLogFilter;

/**
 * Dialer list view's page title area.
 */
public class DialerTitleArea extends FrameLayout {

    private AutoFitText autoFitText;
    private DialerTitleBar titleBar;

    public DialerTitleArea(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DialerTitleArea(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerTitleArea(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        autoFitText = (AutoFitText)findViewById(R.id.autofit_text);
        titleBar = (DialerTitleBar)findViewById(R.id.dialer_titlebar);
    }

    public void setSearchTextSize(int size) {
        autoFitText.updateTextSize(size);
    }

    /**
     * Returns the unfitted text; the raw text must be non-null since toString is called on it.
     */
    public String getSearchText(){
        return autoFitText.getRawText().toString();
    }

    public void clearSearchText() {
        autoFitText.clear();
    }

    public void setSearchShown(boolean shown) {
        autoFitText.setShown(shown);
    }

    /**
     * Sets the text, refreshes its fitting and shows it, so a number set here is visible even if
     * the search field was hidden before.
     */
    public void setCallNumber(String number){
        autoFitText.setRawText(number);
        autoFitText.refresh();
        autoFitText.setShown(true);
    }

    public void setFilter(CallLogFilter filter) {
        titleBar.setFilterTitle(filter);
    }
}
