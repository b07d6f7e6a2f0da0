/*
 * Shows a dropdown menu of four call-log filters (all, missed, no name, ring once) in a
 * PopupWindow that showMenu builds lazily and toggles. Tapping an entry posts a
 * CallLogFilterAction on ActionRouter.uiBus, with a stats event for every filter except all, then
 * dismisses the popup and drops it, so the next showMenu builds a new one. Touching outside,
 * touching the menu's area beside its buttons, or pressing menu or back closes it. applyTheme
 * re-skins backgrounds, icons, text colours and dividers only when the theme id has changed since
 * its last run.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.android.theme.ThemeManager;
import com.baidu.android.theme.ThemeUtils;
import com.baidu.android.theme.Themeable;
import com.baidu.diting.commons.StatsUtils;
import com.daldato.dxbb.ActionRouter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.action.CallLogFilterAction;
import com.daldato.dxbb.enums.CallLogFilter;

public class CallLogFilterOptionMenu extends LinearLayout
        implements View.OnClickListener, Themeable {

    /**
     * Looked up in onFinishInflate, so they stay null unless the view is inflated from a layout
     * holding these ids.
     */
    private TextView allButton;
    private TextView missedButton;
    private TextView nonameButton;
    private TextView ringOnceButton;


    /**
     * Created by showMenu and set back to null after each click, so the next showMenu constructs
     * and configures a fresh window.
     */
    PopupWindow popupWindow;

    public CallLogFilterOptionMenu(Context context) {
        this(context, null);
    }

    public CallLogFilterOptionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The layout must contain views with ids all, missed, noname and ringonce, or the
        // setOnClickListener calls below throw a NullPointerException.
        super.onFinishInflate();

        allButton = (TextView) findViewById(R.id.all);
        allButton.setOnClickListener(this);

        missedButton = (TextView) findViewById(R.id.missed);
        missedButton.setOnClickListener(this);

        nonameButton = (TextView) findViewById(R.id.noname);
        nonameButton.setOnClickListener(this);

        ringOnceButton = (TextView) findViewById(R.id.ringonce);
        ringOnceButton.setOnClickListener(this);
    }

    public void showMenu(final View parent, View anchor) {

        // Configuration runs only when no window exists: on the first call and after any click has
        // cleared it.
        if (this.popupWindow == null) {
            int width = (int) anchor.getResources().getDimension(R.dimen.pop_menu_left_width);

            // The fourth argument makes the window focusable, so key events such as back and menu
            // reach the key listener set below.
            this.popupWindow = new PopupWindow(this, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);

            this.popupWindow.setBackgroundDrawable(null);
            this.popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
            this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            this.popupWindow.setTouchable(true);
            this.popupWindow.setOutsideTouchable(true);
            // Lets this view take focus in touch mode, so onKey receives keys while the popup is
            // up.
            this.setFocusableInTouchMode(true);

            DisplayMetrics metric = getResources().getDisplayMetrics();

            // The delegate rect spans the whole display in pixels, for example 0,0 to 1080,1920 on
            // a 1080x1920 screen, and passes the touches this view handles itself on to parent.
            setTouchDelegate(new TouchDelegate(new Rect(0, 0, metric.widthPixels, metric.heightPixels),
                    parent));

            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // ACTION_OUTSIDE is delivered because the window is outside-touchable; the
                    // window closes and the event is consumed.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        popupWindow.dismiss();
                        return true;
                    }
                    // A DOWN that no button claimed also closes the menu. Returning true means
                    // onTouchEvent, and with it the TouchDelegate, never sees this event.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });

            this.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only menu and back close the window; other keys return false and pass
                    // through.
                    if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK) {
                        popupWindow.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            this.popupWindow.update();
        }

        // Acts as a toggle: tapping the anchor twice opens the menu and then closes it.
        if (this.popupWindow.isShowing()) {
            popupWindow.dismiss();
        } else {
            // With no offsets, the window is placed below the anchor, aligned to its left edge.
            this.popupWindow.showAsDropDown(anchor);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all:
                // All is the only entry posted without a stats event; the other three record a
                // click event first.
                ActionRouter.uiBus.post(CallLogFilterAction.create(CallLogFilter.ALL));
                break;
            case R.id.missed:
                StatsUtils.onEvent(getContext(), "click_filter_missed", "label_click_filter_missed", 1);
                ActionRouter.uiBus.post(CallLogFilterAction.create(CallLogFilter.MISSED));
                break;
            case R.id.noname:
                StatsUtils.onEvent(getContext(), "click_filter_noname", "label_click_filter_noname", 1);
                ActionRouter.uiBus.post(CallLogFilterAction.create(CallLogFilter.NONAME));
                break;
            case R.id.ringonce:
                StatsUtils.onEvent(getContext(), "click_filter_ringonce", "label_click_filter_ringonce", 1);
                ActionRouter.uiBus.post(CallLogFilterAction.create(CallLogFilter.RINGONCE));
                break;
        }
        // Each click closes and forgets the window, whatever filter was chosen.
        popupWindow.dismiss();
        popupWindow = null;
    }

    /**
     * Starts at 0, so the first applyTheme re-skins unless the manager also reports theme id 0.
     */
    protected int themeId = 0;
    protected Resources resources = null;

    @Override
    public void applyTheme() {
        Context context = getContext();
        // For example, going from theme 3 to theme 5 re-skins everything; a repeat call while
        // theme 5 is active does nothing.
        if (themeId != ThemeManager.getInstance(context).getThemeId()) {
            themeId = ThemeManager.getInstance(context).getThemeId();
            ThemeUtils.log("CallLogFilterOptionMenu");
            // Kept in the field so later calls can reuse the resources of the theme last applied.
            resources = ThemeManager.getInstance(context).getThemeResources();

            View view = findViewById(R.id.left_menu_content);
            ThemeUtils.setBackground(resources, view,
                    R.drawable.theme_public_pop_menu_left_background,
                    "左侧菜单");
            ThemeUtils.setDrawable(resources, allButton, R.drawable.theme_public_icon_menu_all_call, "全部的");
            ThemeUtils.setDrawable(resources, missedButton, R.drawable.theme_public_icon_menu_miss_call, "未接");
            ThemeUtils.setDrawable(resources, nonameButton, R.drawable.theme_public_icon_menu_unknown_number, "未知");
            ThemeUtils.setDrawable(resources, ringOnceButton, R.drawable.theme_public_icon_menu_ring_once, "响铃一声");

            ThemeUtils.setBackground(resources, allButton,
                    R.drawable.theme_public_pop_menu_item_background_selector, "背景色");
            ThemeUtils.setBackground(resources, missedButton,
                    R.drawable.theme_public_pop_menu_item_background_selector, "背景色");
            ThemeUtils.setBackground(resources, nonameButton,
                    R.drawable.theme_public_pop_menu_item_background_selector, "背景色");
            ThemeUtils.setBackground(resources, ringOnceButton,
                    R.drawable.theme_public_pop_menu_item_background_selector, "背景色");

            // A colour state list lets each entry's text colour follow its pressed and selected
            // states, taken from the theme's resources.
            allButton.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));
            missedButton.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));
            nonameButton.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));
            ringOnceButton.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));

            // The dividers are looked up by id on each re-skin rather than held in fields.
            ThemeUtils.setBackground(resources, findViewById(R.id.divider_1),
                    R.drawable.theme_public_main_menu_divider,
                    "分割线");
            ThemeUtils.setBackground(resources, findViewById(R.id.divider_2),
                    R.drawable.theme_public_main_menu_divider,
                    "分割线");
            ThemeUtils.setBackground(resources, findViewById(R.id.divider_3),
                    R.drawable.theme_public_main_menu_divider,
                    "分割线");
        }
    }
}
