/*
 * Provides the main search bar: a location button, a text field and a search button, with theme
 * drawables applied to their backgrounds. Clicks on the location, the field or the search button
 * post location, open-search or search-result events. Every text edit posts the trimmed text as a
 * SearchChangeEvents. Submitting non-empty text posts it, hides the keyboard and clears the field.
 */
package com.daldato.dxbb.findnumber.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.diting.event.EventCenter;
import com.daldato.common.theme.ThemeDrawables;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.event.LocationEvents;
import com.daldato.dxbb.findnumber.event.OpenSearchEvents;
import com.daldato.dxbb.findnumber.event.SearchChangeEvents;
import com.daldato.dxbb.findnumber.event.SearchResultEvents;

public class FNSearchFrame extends LinearLayout implements TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener,
        View.OnLongClickListener, TextView.OnEditorActionListener {

    private TextView locationView;
    private ImageButton searchButton;
    private EditText searchText;

    public FNSearchFrame(Context context) {
        super(context);
    }

    public FNSearchFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        locationView = (TextView) findViewById(IdRes.location);

        View locationFrame = findViewById(IdRes.location_frame);
        locationFrame.setOnClickListener(this);

        searchButton = (ImageButton) findViewById(IdRes.search);
        searchButton.setOnClickListener(this);
        searchButton.setOnLongClickListener(this);

        searchText = (EditText) findViewById(IdRes.search_text);
        searchText.setOnEditorActionListener(this);
        searchText.addTextChangedListener(this);
        searchText.setOnFocusChangeListener(this);
        // Tapping the field itself posts OpenSearchEvents, besides giving it focus.
        searchText.setOnClickListener(this);

        applyThemeBackgrounds();
    }

    /**
     * Returns early in the layout editor preview, where isInEditMode is true, so the theme lookup
     * runs only in the app.
     */
    private void applyThemeBackgrounds() {
        if (isInEditMode()) {
            return;
        }

        // Each background is fetched by a string key from the current theme: one for the bar, the
        // content area, the search button and the location frame.
        ThemeDrawables td = ThemeDrawables.get(getContext());

        Drawable bg;

        //set search bar bg
        bg = td.get("search_bar_bg");
        setBackgroundDrawable(bg);

        bg = td.get("search_content_bg");
        View searchContent = findViewById(IdRes.search_content);
        searchContent.setBackgroundDrawable(bg);

        // set search bar button bg
        bg = td.get("search_button_bg");
        // Finds the same search button view as the field by id, then replaces its background.
        View searchButton = findViewById(IdRes.search);
        searchButton.setBackgroundDrawable(bg);

        // set location buttons bg
        bg = td.get("city_button_bg");
        View locationButton = findViewById(IdRes.location_frame);
        locationButton.setBackgroundDrawable(bg);

    }

    public void setLocation(String location) {
        locationView.setText(location);
    }

    /**
     * Takes a string resource id, not literal text.
     */
    public void setSearchHint(int id) {
        searchText.setHint(id);
    }

    /**
     * A single handler serves three views and tells them apart by id. Ids it does not list do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.search) {
            submitSearch();
        } else if (id == IdRes.location_frame) {
            EventCenter.BUS.post(LocationEvents.create());
        } else if (id == IdRes.search_text) {
            EventCenter.BUS.post(OpenSearchEvents.create(true));
        }
    }

    private void hideKeyboard() {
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
     * Clearing the text posts a SearchChangeEvents with an empty prefix through afterTextChanged.
     * Returning true consumes the long press.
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
     * Trims first, so "  pizza " is posted as "pizza". Empty text raises the keyboard and posts
     * OpenSearchEvents instead. Otherwise the result event is posted before the field is cleared,
     * and that clearing then posts a SearchChangeEvents with an empty prefix.
     */
    private void submitSearch() {
        String prefix = searchText.getText().toString().trim();
        if (TextUtils.isEmpty(prefix)) {
            showKeyboard();
            EventCenter.BUS.post(OpenSearchEvents.create(true));
        } else {
            EventCenter.BUS.post(SearchResultEvents.create(prefix).withSource("search"));
            hideKeyboard();

            searchText.setText(null);
        }
    }

    /**
     * Every editor action submits, whatever its id, and returning true stops default handling.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId,
                                  KeyEvent event) {
        submitSearch();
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
     * No flag suppresses posting here, so programmatic changes, such as clearing after a submit,
     * are posted like typed ones.
     */
    @Override
    public void afterTextChanged(Editable s) {
        notifySearchTextChanged();
    }

    private void notifySearchTextChanged() {
        String prefix = searchText.getText().toString().trim();
        EventCenter.BUS.post(SearchChangeEvents.create(prefix));
    }

    /**
     * Losing focus hides the keyboard; gaining focus does not show it.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    /**
     * Returns the field's x position on the screen, taken from index 0 of the location array, not
     * a margin within the parent.
     */
    public int getSearchTextMarginLeft() {
        int loc[] = new int[2];
        searchText.getLocationOnScreen(loc);

        return loc[0];
    }

    public int getSearchTextWidth() {
        return searchText.getWidth();
    }

}
