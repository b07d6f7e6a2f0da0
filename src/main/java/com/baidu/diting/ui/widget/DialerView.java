/*
 * The view is inflated from layout, and onFinishInflate looks up the panel, the number box and the
 * no-result view, which every later method expects to find. While attached it listens on the
 * keyboard bus for clear, paste and toggle events and on the global bus for collapse; toggle and
 * collapse are answered by posting HideEvent or ShowEvent back on the keyboard bus rather than by
 * calling the panel. The fragment feeds search state through setSearchText and the two result
 * callbacks, and each such change recomputes the no-result view.
 */
package com.baidu.diting.ui.widget;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.android.theme.Themeable;
import com.baidu.diting.event.KeyboardEvents;
import com.daldato.common.widget.AutoFitText;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.view.keyboard.event.ClearEvent;
import com.daldato.dxbb.view.keyboard.event.PasteEvent;
import com.squareup.otto.Subscribe;

/**
 * The dial pad of the dial tab: the number box (R.id.autofit_text) over the keyboard panel. It
 * keeps the text the fragment last gave it, and handles the keypad events that act on the box
 * (clear, paste) or on the panel (toggle, collapse).
 */
public class DialerView extends LinearLayout implements Themeable {

    private DialerKeyboardPanel keyboardPanel;

    private AutoFitText searchInput;

    private View noResultView;

    /**
     * Never null, since setSearchText maps null to ""; an empty text means not searching.
     */
    private String mSearchText = "";

    /**
     * Starts false, so a search text set before any result callback shows the no-result view.
     */
    private boolean hasSearchResult;

    private final KeyboardEventHandler keyboardEventHandler = new KeyboardEventHandler();

    private final GlobalEventHandler globalEventHandler = new GlobalEventHandler();

    public DialerView(Context context) {
        super(context);
    }

    public DialerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        keyboardPanel = (DialerKeyboardPanel) findViewById(R.id.keyboard_panel);
        searchInput = (AutoFitText) findViewById(R.id.autofit_text);
        noResultView = findViewById(R.id.dialer_no_result);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering on attach and unregistering on detach keeps a detached view from reacting to
        // events and lets the buses drop their references to it.
        EventBusFactory.keyboardBus.register(keyboardEventHandler);
        EventBusFactory.globalBus.register(globalEventHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBusFactory.keyboardBus.unregister(keyboardEventHandler);
        EventBusFactory.globalBus.unregister(globalEventHandler);
    }

    @Override
    public void onThemeChanged() {
        keyboardPanel.onThemeChanged();
    }

    /**
     * Re-reads the keyboard theme, so a skin changed in the settings shows on return.
     */
    public void refresh() {
        keyboardPanel.refreshKeyboards();
    }

    /**
     * Brings back the keyboard if it was collapsed.
     */
    public void reset() {
        keyboardPanel.restoreKeyboard();
    }

    /**
     * Busy while a number is being searched: the call log is hidden behind the search results.
     */
    public boolean isBusy() {
        return isSearchMode();
    }

    public boolean isDialing() {
        return keyboardPanel.isKeyboardVisible();
    }

    public boolean isSearchMode() {
        return !TextUtils.isEmpty(mSearchText);
    }

    public String getmSearchText() {
        return mSearchText;
    }

    public void setSearchText(String text) {
        mSearchText = text == null ? "" : text;
        updateNoResultView();
    }

    public void onHasSearchResult() {
        hasSearchResult = true;
        updateNoResultView();
    }

    public void onNoSearchResult() {
        hasSearchResult = false;
        updateNoResultView();
    }

    private void updateNoResultView() {
        // Example: text "12" with no result yet shows the view; onHasSearchResult or an empty text
        // hides it.
        noResultView.setVisibility(isSearchMode() && !hasSearchResult ? View.VISIBLE : View.GONE);
    }

    /**
     * Appends the dialable characters of the clipboard's text to the number box.
     */
    private void pasteFromClipboard() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(
                Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // coerceToText turns non-text clip items such as URIs into text, and stripSeparators then
        // keeps only dialable characters, e.g. "555-0100" becomes "5550100".
        CharSequence pasted = clip.getItemAt(0).coerceToText(getContext());
        String number = PhoneNumberUtils.stripSeparators(pasted.toString());
        if (!TextUtils.isEmpty(number)) {
            // The number is appended rather than substituted: a box holding "12" plus that paste
            // gives "125550100".
            searchInput.setRawText(searchInput.getRawText().toString() + number);
        }
    }

    public class KeyboardEventHandler {

        @Subscribe
        public void onClear(ClearEvent event) {
            searchInput.clear();
        }

        @Subscribe
        public void onPaste(PasteEvent event) {
            pasteFromClipboard();
        }

        @Subscribe
        public void onToggleVisibility(KeyboardEvents.ToggleKeyboardVisibilityEvent event) {
            // The panel's current state decides which event goes out, so each toggle flips
            // visibility.
            if (keyboardPanel.isKeyboardVisible()) {
                EventBusFactory.keyboardBus.post(KeyboardEvents.HideEvent.create());
            } else {
                EventBusFactory.keyboardBus.post(KeyboardEvents.ShowEvent.create());
            }
        }
    }

    public class GlobalEventHandler {

        /**
         * Posted on the global bus when a list starts scrolling or a row's arrow is tapped.
         */
        @Subscribe
        public void onCollapse(KeyboardEvents.CollapseKeyboardEvent event) {
            // Collapse always posts HideEvent, even when the keyboard is already hidden.
            EventBusFactory.keyboardBus.post(KeyboardEvents.HideEvent.create());
        }
    }
}
