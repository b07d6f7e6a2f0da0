/*
 * Hosts a web fragment named in the launching intent and adds an action bar with a category popup
 * and a checkbox for favourites edit mode. onCreate loads the fragment, builds the popup and
 * registers with YellowPageManagerV2's bus. The first YellowEntityAvailableEvent that carries a
 * collection fills the category grid and loads the collection's index page, and later events of
 * that kind are ignored. Choosing a category loads its URL or runs its script in the web fragment,
 * and unchecks edit mode. FavoritePageLoadedEvent shows or hides the edit action.
 */
package com.baidu.diting.yellowpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.diting.yellowpage.adapter.YellowPageFavoriteAdapter;
import com.baidu.diting.yellowpage.entity.v2.YCollection;
import com.baidu.diting.yellowpage.entity.v2.YCollectionCategory;
import com.baidu.diting.yellowpage.entity.v2.YellowPageManagerV2;
import com.baidu.diting.yellowpage.events.FavoritePageLoadedEvent;
import com.baidu.diting.yellowpage.events.YellowEntityAvailableEvent;
import com.baidu.diting.yellowpage.view.YellowPageFavoriteItem;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.squareup.otto.Subscribe;

public class YellowPageFavoriteActivity extends ActionBarThemeActivity implements CompoundButton.OnCheckedChangeListener,
        YellowPageFavoriteItem.OnFavoriteItemClickListener {

    private FNWebFragment webFragment;
    private GridView categoryGrid;
    private YellowPageFavoriteAdapter adapter;
    private PopupWindow categoryPopup;
    private MenuItem favoriteActionItem;
    private CheckBox favoriteCheckBox;
    /**
     * This flag makes onYellowEntityAvailable set up the grid and load the page only once, on the
     * first event that has a collection.
     */
    private boolean entityLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        entityLoaded = false;
        // loadFragment may call finish when no fragment name is given, but the rest of onCreate
        // still runs.
        loadFragment();
        initActionBar();
        YellowPageManagerV2.bus.register(this);
        YellowPageManagerV2.getInstance().resetIndex();
    }

    private void initActionBar() {
        View menuContent = getLayoutInflater().inflate(R.layout.yellow_page_category_popwin, null);
        categoryGrid = (GridView) menuContent
                .findViewById(R.id.favorite_category_grid);
        // Passing true makes the popup focusable, so key events reach menuContent's key listener
        // below.
        categoryPopup = new PopupWindow(menuContent, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        categoryPopup.setBackgroundDrawable(null);
        categoryPopup.setTouchable(true);
        categoryPopup.setOutsideTouchable(true);

        // 触摸布局其他地方弹窗消失
        menuContent.setFocusableInTouchMode(true);
        // A touch that reaches the popup's content view closes it and is consumed.
        menuContent.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                dismissCategoryPopup();
                return true;
            }
        });
        // 按下MENU键时关闭弹窗（200毫秒内的重复按键忽略），按下返回键也关闭弹窗
        menuContent.setOnKeyListener(new View.OnKeyListener() {
            private long lastMenuPressTime = 0;

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean ret = false;
                long now = System.currentTimeMillis();

                if (keyCode == KeyEvent.KEYCODE_MENU
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {

                    // Example: a MENU press at 1000 ms closes the popup; a press at 1150 ms (150
                    // ms later) is ignored but still consumed and moves the timestamp; a press at
                    // 1400 ms (250 ms later) closes it again. Because the timestamp moves on every
                    // press, presses spaced 200 ms or less apart keep being ignored.
                    if (lastMenuPressTime == 0
                            || (now - lastMenuPressTime) > 200) {
                        dismissCategoryPopup();
                    }

                    lastMenuPressTime = now;
                    ret = true;
                }

                if (keyCode == KeyEvent.KEYCODE_BACK
                        && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    dismissCategoryPopup();
                    // Returning false lets BACK carry on to normal handling after the popup is
                    // closed.
                    ret = false;
                }

                return ret;
            }
        });
    }

    private void dismissCategoryPopup() {
        if (categoryPopup != null && categoryPopup.isShowing()) {
            categoryPopup.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        YellowPageManagerV2.bus.unregister(this);
    }

    private void loadFragment() {
        try {
            // The extra holds a full class name, which is created by reflection through its
            // no-argument constructor; only an FNWebFragment is added to the screen, and any other
            // Fragment type is created but not shown.
            String fragmentClassName = getIntent().getStringExtra("fragment");
            if (TextUtils.isEmpty(fragmentClassName)) {
                finish();
            } else {
                Bundle b = getIntent().getBundleExtra("bundle");
                actionBar.show();
                if (b != null) {
                    String title = b.getString("actionbarTitle");
                    if (title != null) {
                        actionBar.setTitle(title);
                    } else {
                        // A bundle without a title shows blank spaces as the title; with no bundle
                        // the title is left unchanged.
                        actionBar.setTitle("     ");
                    }
                }
                Class c = Class.forName(fragmentClassName);
                Fragment fragment = (Fragment) c.newInstance();
                if (fragment instanceof FNWebFragment) {
                    webFragment = (FNWebFragment) fragment;
                    webFragment.setArguments(b);

                    getSupportFragmentManager().beginTransaction().replace(android.R.id.content, webFragment).commit();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
        MenuItem item = menu.findItem(R.id.favorite_category);

        item.setVisible(true);
        View menuActionView = MenuItemCompat.getActionView(item);

        // 获得分类图标，点击时弹出分类窗口
        final View categoryDropImg = menuActionView.findViewById(R.id.favorite_category_img);
        categoryDropImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens below the category icon.
                categoryPopup.showAsDropDown(categoryDropImg);
            }
        });

        favoriteActionItem = menu.findItem(R.id.favorite_action_item);
        View item1 = MenuItemCompat.getActionView(favoriteActionItem);
        favoriteCheckBox = (CheckBox) item1.findViewById(R.id.favorite_action);
        favoriteCheckBox.setOnCheckedChangeListener(this);

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources.getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    /**
     * Checking the box puts the web fragment into edit mode, and unchecking it leaves edit mode;
     * with no web fragment nothing happens.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (webFragment != null) {
            if (isChecked) {
                webFragment.enterEditMode();
            } else {
                webFragment.exitEditMode();
            }
        }
    }

    @Override
    public void onCategoryClick(YCollectionCategory category) {
        if (category != null && webFragment != null) {
            // A category with a script runs it on the current page through a javascript: URL;
            // otherwise the category's URL is built with the favorite tag and loaded.
            if (TextUtils.isEmpty(category.script)) {
                String favoriteUrl = PTCFrontRestService.getInstance(YellowPageFavoriteActivity.this).buildSuggestUrl(category.url, null, "favorite");
                webFragment.loadPage(favoriteUrl);
            } else {
                webFragment.loadUrlInWebView("javascript:" + category.script);
            }
            // Unchecking calls onCheckedChanged(false) when the box was checked, so the fragment
            // leaves edit mode after switching category.
            favoriteCheckBox.setChecked(false);
        }
        // The popup is closed even when the category or fragment is null.
        dismissCategoryPopup();
    }

    @Subscribe
    public void onYellowEntityAvailable(YellowEntityAvailableEvent event) {
        if (!entityLoaded) {
            // An event without a collection leaves entityLoaded false, so a later event can still
            // do the setup.
            YCollection collection = event.getEntity().collection;
            if (collection != null) {
                adapter = new YellowPageFavoriteAdapter(YellowPageFavoriteActivity.this, collection.category, this);
                categoryGrid.setAdapter(adapter);
                String favoriteUrl = PTCFrontRestService.getInstance(YellowPageFavoriteActivity.this).buildSuggestUrl(collection.index, null, "favorite");
                if (webFragment != null) {
                    webFragment.loadPage(favoriteUrl);
                }
                entityLoaded = true;
            }
        }
    }

    @Subscribe
    public void onFavoritePageLoaded(FavoritePageLoadedEvent event) {
        // The edit action is shown only while the page reports that it has loaded.
        favoriteActionItem.setVisible(event.isLoaded());
    }
}
