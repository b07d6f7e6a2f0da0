/*
 * Drives a search input row with a back button, a search button and a text field. Typing posts
 * SearchChangeEvents with the trimmed text. Pressing search or the keyboard action posts
 * SearchEvents and hides the keyboard. The ignoreTextChange flag lets setSearchText fill the field
 * without posting a change event.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.diting.event.EventCenter;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.BackEvents;
import com.daldato.dxbb.findnumber.event.SearchChangeEvents;
import com.daldato.dxbb.findnumber.event.SearchEvents;

public class FNSearchContent extends LinearLayout
        implements TextWatcher, View.OnClickListener, View.OnLongClickListener,
        TextView.OnEditorActionListener {

    private ImageView searchButton;
    private EditText searchText;
    /**
     * One-shot flag. setSearchText sets it, and the next afterTextChanged clears it instead of
     * posting, so only that one programmatic change goes unreported.
     */
    private boolean ignoreTextChange;

    public FNSearchContent(Context context) {
        super(context);
    }

    public FNSearchContent(Context context,
                           AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        searchButton = (ImageView) findViewById(IdRes.search);
        searchButton.setOnClickListener(this);
        searchButton.setOnLongClickListener(this);

        searchText = (EditText) findViewById(IdRes.search_text);
        searchText.setOnEditorActionListener(this);
        searchText.addTextChangedListener(this);

        findViewById(IdRes.back).setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Text that is empty after trimming, such as "   ", only raises the keyboard. Otherwise a
        // SearchEvents tagged with source "search" is posted and the keyboard is hidden. The event
        // does not carry the text.
        if (v.getId() == IdRes.search) {
            String prefix = searchText.getText().toString().trim();
            if (TextUtils.isEmpty(prefix)) {
                showKeyboard();
            } else {
                EventCenter.BUS.post(SearchEvents.create().withSource("search"));
                hideKeyboard();
            }
        } else if (v.getId() == IdRes.back) {
            EventCenter.BUS.post(BackEvents.create());
        }
    }

    /**
     * The cursor goes to the length of the trimmed text, so "abc  " puts it at index 3, not 5.
     * Text with leading spaces can put it before the end.
     */
    public void setSearchText(String text) {
        ignoreTextChange = true;
        searchText.setText(text);
        searchText.setSelection(searchText.getText().toString().trim().length());
    }

    public CharSequence getSearchText() {
        return searchText.getText();
    }

    /**
     * Returns the field's x position on the whole screen, not a margin relative to its parent;
     * index 0 of the array is x and index 1 is y.
     */
    public int getSearchTextMarginLeft() {
        int loc[] = new int[2];
        searchText.getLocationOnScreen(loc);

        return loc[0];
    }

    public int getSearchTextWidth() {
        return searchText.getWidth();
    }

    /**
     * Public so that callers can dismiss the keyboard, for example before leaving the screen.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchText, 0);
    }

    /**
     * Clearing the field goes through afterTextChanged, which posts a change event with an empty
     * prefix unless the ignore flag is still set. Returning true consumes the long press.
     */
    @Override
    public boolean onLongClick(View v) {
        if (v.getId() == IdRes.search) {
            searchText.setText(null);
            return true;
        }

        return false;
    }

    /**
     * Reacts to every editor action, whatever the action id or key event. Unlike the search button
     * it does not check for empty text, so an empty field still posts a search.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        EventCenter.BUS.post(SearchEvents.create().withSource("search"));
        hideKeyboard();

        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
    }

    /**
     * Every edit posts the trimmed text, except the one right after setSearchText.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (ignoreTextChange) {
            ignoreTextChange = false;
        } else {
            notifySearchTextChanged();
        }
    }

    private void notifySearchTextChanged() {
        String prefix = searchText.getText().toString().trim();
        EventCenter.BUS.post(SearchChangeEvents.create(prefix));
    }
}
