/*
 * Popup menu for the main frame with two items: open the system contacts list, or post a
 * delete-records event. toggleMenu builds a PopupWindow around this view on first use and flips it
 * between shown and dismissed; clicking an item dismisses it and drops the window, so the next
 * toggle builds a fresh one. Pressing on the menu view or releasing the menu key while it shows
 * also dismisses it. Theme backgrounds and text colors are reapplied only when the theme id
 * changes.
 */
package com.baidu.diting.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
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

import com.baidu.android.theme.ThemeApplicable;
import com.baidu.android.theme.ThemeManager;
import com.baidu.android.theme.ThemeUtils;
import com.baidu.diting.commons.ActivityStarter;
import com.baidu.diting.commons.StatsReporter;
import com.baidu.diting.log.DitingLog;
import com.daldato.dxbb.R;
import com.daldato.dxbb.bus.EventBus;
import com.daldato.dxbb.events.DeleteRecordsEvent;

/**
 * option menu for main frame.
 */
public class MainFrameOptionMenu extends LinearLayout implements View.OnClickListener, ThemeApplicable {

    /**
     * Null until toggleMenu first runs, and again after any item click.
     */
    PopupWindow popupMenu;

    private TextView contactItem;
    private TextView deleteRecordItem;

    // theme
    protected int themeId = 0;
    /**
     * themeId starts at 0; applyTheme restyles only when ThemeManager's id differs from it, so a
     * current id of 0 leaves the default look.
     */
    protected Resources resources = null;

    public MainFrameOptionMenu(Context context) {
        this(context, null);
    }

    public MainFrameOptionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contactItem = (TextView) findViewById(R.id.item_contact);
        contactItem.setOnClickListener(this);
        deleteRecordItem = (TextView) findViewById(R.id.item_delete_record);
        deleteRecordItem.setOnClickListener(this);
    }

    /**
     * The popup is created focusable, so it takes key and touch input while shown. view becomes
     * the touch delegate target for a screen-sized area, and anchor supplies both the width
     * dimension and the drop-down position.
     */
    public void toggleMenu(View view, View anchor) {
        if (popupMenu == null) {
            int width = (int) anchor.getResources().getDimension(R.dimen.pop_menu_right_width);
            popupMenu = new PopupWindow(this, width, LayoutParams.WRAP_CONTENT, true);
            popupMenu.setBackgroundDrawable(null);
            popupMenu.setAnimationStyle(android.R.style.Animation_Dialog);
            popupMenu.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupMenu.setTouchable(true);
            popupMenu.setOutsideTouchable(true);
            // Lets this view take focus in touch mode so the key listener below can receive the
            // menu key while the popup is up.
            setFocusableInTouchMode(true);
            DisplayMetrics metric = getResources().getDisplayMetrics();
            setTouchDelegate(new TouchDelegate(new Rect(0, 0, metric.widthPixels, metric.heightPixels), view));
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A press that reaches this view's listener closes a shown menu and consumes
                    // the event; other actions pass through.
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        if (popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                            return true;
                        }
                    }

                    return false;
                }
            });
            setOnKeyListener(new OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Releasing the menu key closes a shown menu and consumes the key; key presses
                    // and other keys pass through.
                    if (keyCode == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_UP) {
                        if (popupMenu != null && popupMenu.isShowing()) {
                            popupMenu.dismiss();
                            return true;
                        }
                    }

                    return false;
                }
            });
            popupMenu.update();
        }

        // On every call the state flips: a shown menu is dismissed, a hidden one is shown below
        // anchor.
        if (popupMenu.isShowing()) {
            popupMenu.dismiss();
        } else {
            DitingLog.debug("MainMenu:show");
            popupMenu.showAsDropDown(anchor);
        }
    }

    /**
     * The contacts item opens the system contacts list, passing a toast message for when no app
     * can handle it; the delete item only posts an event. popupMenu must be non-null here, since
     * it is dismissed unconditionally after the switch.
     */
    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.item_contact: {
                StatsReporter.onEvent(getContext(), "click_more_dots_contact", "label_click_more_dots_contact", 1);
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setData(ContactsContract.Contacts.CONTENT_URI);
                ActivityStarter.startActivitySafely(getContext(), intent, getContext().getString(R.string.toast_message_of_no_contact_app_to_view));
            }
                break;
            case R.id.item_delete_record: {
                EventBus.post(DeleteRecordsEvent.create());
            }
                break;
        }

        // hide menu when click each item
        popupMenu.dismiss();
        // Dropping the window makes the next toggleMenu rebuild it, with its width, listeners and
        // touch delegate set again.
        popupMenu = null;
    }

    /**
     * Compares theme ids itself, so repeated calls under the same theme do nothing; on a change it
     * restyles the menu background, both items, their text colors and the divider under its own
     * module name.
     */
    @Override
    public void applyTheme() {
        Context context = getContext();
        if (themeId != ThemeManager.getInstance(context).getThemeId()) {
            themeId = ThemeManager.getInstance(context).getThemeId();
            ThemeUtils.setCurrentModule("CallLogFilterOptionMenu");
            resources = ThemeManager.getInstance(context).getResources();

            ThemeUtils.applyBackground(resources, findViewById(R.id.right_menu_content),
                    R.drawable.theme_public_pop_menu_right_background, "IP拨号");
            ThemeUtils.applyBackground(resources, contactItem,
                    R.drawable.theme_public_pop_menu_item_background_selector, "联系人");
            ThemeUtils.applyBackground(resources, deleteRecordItem,
                    R.drawable.theme_public_pop_menu_item_background_selector, "删除记录");

            contactItem.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));
            deleteRecordItem.setTextColor(resources.getColorStateList(R.color.theme_public_menu_text));

            ThemeUtils.applyBackground(resources, findViewById(R.id.divider_1), R.drawable.theme_public_main_menu_divider, "分割线");
        }
    }
}
