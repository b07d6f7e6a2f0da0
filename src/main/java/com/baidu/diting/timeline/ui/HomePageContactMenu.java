/*
 * Builds and toggles a dropdown popup with three actions: open the missed-call list, start adding
 * a contact, or open settings. showMenu creates the PopupWindow on first use, or again after a
 * click has set it to null, wires the touch and key handlers, and then either shows the popup
 * below the anchor or closes it if it is already open. The settings row's icon follows the tip
 * provider's enabled flag: it is refreshed just before each show and again on every provider
 * change while the listener is attached. Each item click logs a statistics event, runs its action,
 * then dismisses and drops the popup.
 */
package com.baidu.diting.timeline.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.TipsProviderManager;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.android.theme.ThemeUtil;
import com.baidu.android.theme.Themeable;
import com.baidu.diting.activity.SettingActivity;
import com.baidu.diting.commons.DialogManager;
import com.baidu.diting.commons.IManagedDialog;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.SingleFragmentActivity;

/**
 * Popup menu with missed calls, add contact and settings entries. It registers with DialogManager
 * while shown and listens to the settings tip provider from showDialog until dismissMenu.
 */
public class HomePageContactMenu extends LinearLayout
    implements View.OnClickListener, Themeable, IManagedDialog, ITipProvider.IDataChangeListener {
    /**
     * Last applied theme id; onThemeChanged only reloads the background when the current theme
     * differs from this value.
     */
    protected int themeId = 0;
    /**
     * Theme resources captured on the last real theme switch; null until then.
     */
    protected Resources resources = null;

    /**
     * Lazily created in showMenu and set back to null after each item click, so the next showMenu
     * builds a fresh popup and fresh listeners.
     */
    private PopupWindow popupWindow;
    private TextView missCallsView;
    private TextView addContactsView;
    private TextView settingsView;
    private ITipProvider tipProvider;
    /**
     * Passed on as the FROM_TYPE_KEY extra when opening the missed-call list; MissedCallFragment
     * falls back to 2 when it is absent.
     */
    private int fromType;

    public HomePageContactMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageContactMenu(Context context) {
        this(context, null);
    }

    public void setFromType(int type) {
        fromType = type;
    }

    /**
     * The layout must contain the three ids looked up here. The tip provider is also fetched here,
     * so showMenu and dismissMenu must not run before inflation finishes, or tipProvider is still
     * null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        missCallsView = (TextView) findViewById(R.id.miss_calls);
        missCallsView.setOnClickListener(this);
        addContactsView = (TextView) findViewById(R.id.add_contacts);
        addContactsView.setOnClickListener(this);
        settingsView = (TextView) findViewById(R.id.settings);
        settingsView.setOnClickListener(this);
        tipProvider = TipsProviderManager.INSTANCE.getSettingProvider();
    }

    /**
     * Opens the generic single-fragment host, naming MissedCallFragment by class name and passing
     * fromType plus an action-bar title bundle for the host to read.
     */
    private void openMissedCalls() {
        StatWrapper.event(getContext(), "hp_missed_click", "missed", 1);

        Intent intent = new Intent(getContext(), SingleFragmentActivity.class);
        intent.putExtra("fragment", MissedCallFragment.class.getName());
        intent.putExtra("FROM_TYPE_KEY", fromType);
        Bundle bundle = new Bundle();
        bundle.putString("actionbarTitle", getContext().getString(R.string.missed_call_title));
        intent.putExtra("bundle", bundle);
        getContext().startActivity(intent);
    }

    /**
     * Every branch, and any other id, ends in dismissMenu followed by clearing popupWindow. The
     * next showMenu therefore rebuilds the popup from scratch.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.miss_calls:
            openMissedCalls();
            break;
        case R.id.add_contacts:
            StatWrapper.event(getContext(), "hp_add_contact", "label_hp_add_contact", 1);

            // An insert intent with the contacts content type asks a contacts app to create a new
            // entry; the helper receives the toast text to use when no app can handle it.
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

            String fallback = getContext().getString(R.string.toast_message_of_no_contact_app);
            SystemUtils.startActivitySafely(getContext(), intent, fallback);
            break;
        case R.id.settings:
            // The statistics label differs only by whether keyboard tips are currently on.
            final boolean hasTips = Preferences.isShowKeyboardTips();
            StatWrapper.event(getContext(), "id_menu_click_setting",
                hasTips ? "label_menu_click_setting_hint" : "label_menu_click_setting", 1);

            SettingActivity.start(getContext());
            break;
        }
        dismissMenu();
        popupWindow = null;
    }

    /**
     * Acts as a toggle: calling it while the popup is visible closes it, otherwise it refreshes
     * the settings icon, shows the popup below anchorView and registers with DialogManager.
     */
    public void showMenu(View rootView, View anchorView) {
        if (popupWindow == null) {
            // The popup is created focusable, so it receives key input while open and the key
            // listener below can handle menu and back.
            popupWindow = new PopupWindow(this, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            popupWindow.setBackgroundDrawable(null);
            popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setTouchable(true);
            popupWindow.setOutsideTouchable(true);

            // Lets this layout hold focus so its OnKeyListener receives key events.
            setFocusableInTouchMode(true);

            DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            TouchDelegate delegate = new TouchDelegate(new Rect(0, 0, displayMetrics.widthPixels,
                displayMetrics.heightPixels), rootView);
            setTouchDelegate(delegate);
            // Any touch that reaches this layout itself, rather than one of the clickable rows,
            // closes the menu and is consumed.
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    dismissMenu();
                    return true;
                }
            });
            setOnKeyListener(new OnKeyListener() {
                // Per-listener timestamp, so it starts again at 0 whenever the popup is rebuilt.
                private long lastKeyTime = 0L;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    final long curKeyTime = System.currentTimeMillis();
                    boolean stopPropagation = false;

                    // Example: a first press (lastKeyTime 0) dismisses. A second press at 1000 ms
                    // followed by another at 1150 ms does not dismiss again, since 150 ≤ 200.
                    // Every menu-key down is consumed and updates lastKeyTime, whether or not it
                    // dismissed.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Ignore repeated menu key presses within 200 ms.
                        if (lastKeyTime == 0 || curKeyTime - lastKeyTime > 200) {
                            dismissMenu();
                        }
                        lastKeyTime = curKeyTime;
                        stopPropagation = true;
                    } else if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        dismissMenu();
                    }
                    return stopPropagation;
                }
            });

            popupWindow.update();
        }

        // Any prior listener is removed before a show, because dismissMenu removes it
        // unconditionally.
        if (popupWindow.isShowing()) {
            dismissMenu();
        } else {
            // Refreshed before showing because tip changes are only listened to between showDialog and
            // dismissMenu.
            updateSettingsIcon();
            final boolean hasTips = Preferences.isShowKeyboardTips();
            StatWrapper.event(getContext(), "id_hp_click_more", hasTips ? "label_hp_click_more_hint"
                : "label_hp_click_more", 1);
            popupWindow.showAsDropDown(anchorView);
            // Paired with unRegister in dismissMenu, which is called only when a visible popup is
            // actually dismissed.
            DialogManager.INSTANCE.registerOnly(this);
        }
    }

    /**
     * Picks the tips variant of the icon when the provider is enabled and places it in the left
     * compound-drawable slot, clearing the other three.
     */
    private void updateSettingsIcon() {
        int resId = tipProvider.isEnabled() ? R.drawable.homepage_menu_settings_tips_icon
            : R.drawable.homepage_menu_settings_icon;

        settingsView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }

    /**
     * Compares the cached id to the current theme, so repeated calls with an unchanged theme do
     * nothing. On a change it stores the new id and resources and swaps the background.
     */
    @Override
    public void onThemeChanged() {
        final Context context = getContext();
        if (themeId != CurrentThemeHolder.getInstance(context).getCurrentTheme()) {
            themeId = CurrentThemeHolder.getInstance(context).getCurrentTheme();
            ThemeUtil.logThemeSwitch("HomePageContactMenu");

            resources = CurrentThemeHolder.getInstance(context).getThemeResources();
            setBackgroundDrawable(resources.getDrawable(R.drawable.theme_public_main_action_bar_background));
        }
    }

    /**
     * Does not show the popup; it only starts listening for tip changes, which drive onDataChanged
     * until dismissMenu removes the listener.
     */
    @Override
    public void showDialog() {
        tipProvider.addListener(this);
    }

    /**
     * Lets DialogManager close this menu through the same path as a key or touch dismissal.
     */
    @Override
    public void dismissDialog() {
        dismissMenu();
    }

    @Override
    public boolean isDialogShowing() {
        // False both before the first showMenu and after a click has set popupWindow to null.
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * Always detaches the tip listener, even when nothing is showing. The dismiss and unRegister
     * happen only for a visible popup, so repeated calls unregister at most once per show.
     */
    private void dismissMenu() {
        tipProvider.removeListener(this);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            DialogManager.INSTANCE.unRegister(this);
        }
    }

    /**
     * Tip-provider callback; keeps the settings icon in step while the listener is attached.
     */
    @Override
    public void onDataChanged() {
        updateSettingsIcon();
    }
}
