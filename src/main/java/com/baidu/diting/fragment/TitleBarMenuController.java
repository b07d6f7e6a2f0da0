/*
 * Drives the homepage title bar's contacts button and "more" icon. Contacts records a stat event
 * and opens the system contacts list. More inflates a HomePageContactMenu on first use and shows
 * it against anchorView. The more icon switches to a tips variant while the top tip provider is
 * enabled; callers pair registerTipListener and unregisterTipListener around the time the bar is
 * visible.
 */
package com.baidu.diting.fragment;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ImageView;

import com.baidu.android.TipsProviderManager;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.StopWatch;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.commons.tipprovider.ITipProvider;
import com.baidu.diting.timeline.ui.HomePageContactMenu;
import com.daldato.dxbb.R;

public class TitleBarMenuController implements View.OnClickListener, ITipProvider.IDataChangeListener {
    // contacts button
    private View contactButton;
    // "more" button
    private ImageView moreIcon;
    // homepage more menu
    private HomePageContactMenu contactMenu;
    // title bar
    private View titleBar;
    // anchor for the more menu
    private View anchorView;

    /**
     * The caller's fromType, passed to the menu when it is created.
     */
    private int menuType;
    private Context context;
    private ITipProvider tipProvider;

    public TitleBarMenuController(Context context, View parentView, View anchorView, int fromType) {
        this.context = context;
        this.anchorView = anchorView;
        contactButton = parentView.findViewById(R.id.homepage_contact);
        moreIcon = (ImageView) parentView.findViewById(R.id.homepage_more_icon);
        titleBar = parentView.findViewById(R.id.titlebar);

        menuType = fromType;
        // Fails at construction if any of the three ids is absent from parentView.
        if (contactButton == null || moreIcon == null || titleBar == null) {
            throw new RuntimeException("R.id.homepage_contact or "
                                       + "R.id.homepage_more_icon or R.id.titlebar is not exists !");
        }
        // Only the provider is looked up here; listening starts in registerTipListener.
        tipProvider = TipsProviderManager.INSTANCE.getTopProvider();
        bindClickListeners();
    }

    private void bindClickListeners() {
        contactButton.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
    }

    private void openContacts() {
        StatWrapper.event(context, "id_hp_chick_contacts", "label_hp_chick_contacts", 1);
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(ContactsContract.Contacts.CONTENT_URI);
        // If no app can show contacts, the given string is shown instead.
        SystemUtils.startActivitySafely(context, intent, context.getString(R.string.toast_message_of_no_contact_app_to_view));
    }

    /**
     * Does nothing until the menu has been created by showMoreMenu.
     */
    public void refreshContactMenu() {
        if (contactMenu != null) {
            contactMenu.onThemeChanged();
        }
    }

    /**
     * Refreshes the icon before listening, because changes made while unregistered were not
     * delivered.
     */
    public void registerTipListener() {
        updateMoreIcon();
        tipProvider.addListener(this);
    }

    public void unregisterTipListener() {
        tipProvider.removeListener(this);
    }

    private void updateMoreIcon() {
        // The stopwatch only times the update and does not affect which image is set.
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();
        if( moreIcon != null ) {
            if ( tipProvider.isEnabled() ) {
                moreIcon.setImageResource(R.drawable.homepage_more_btn_tips_selector);
            } else {
                moreIcon.setImageResource(R.drawable.homepage_more_btn_selector);
            }
            sw.getLapTime();
            sw.stop();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.homepage_more_icon:
                showMoreMenu();
                break;
            case R.id.homepage_contact:
                openContacts();
                break;
        }
    }

    /**
     * The menu is built on first show and then reused. Theme and from-type are applied only at
     * creation, so later theme changes need refreshContactMenu.
     */
    public void showMoreMenu() {
        if( contactMenu == null ) {
            contactMenu = (HomePageContactMenu) View.inflate(context,
                                                             R.layout.diting_homepage_more_menu,
                                                             null);
            contactMenu.onThemeChanged();
            contactMenu.setFromType(menuType);
        }

        contactMenu.showMenu(anchorView, moreIcon);
    }

    /**
     * Accepts View visibility constants such as VISIBLE or GONE.
     */
    public void setTitleBarVisibility(int visibility) {
        if (titleBar != null) {
            titleBar.setVisibility(visibility);
        }
    }

    @Override
    public void onDataChanged() {
        updateMoreIcon();
    }
}
