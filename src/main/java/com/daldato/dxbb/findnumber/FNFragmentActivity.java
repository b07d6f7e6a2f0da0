/*
 * Shows one of two things: a fragment class named in the intent, or an FNWebFragment configured
 * from the intent's bundle. For the web fragment, the action bar can hold a SearchView whose edit
 * text drives three paths. Typing runs LoadSuggestTask, which fetches suggestions in the
 * background and pushes them into the fragment. Submitting, the search button and the editor
 * action all end in search. Focus changes toggle the fragment's history and suggestion panels. A
 * menu set arriving on the global bus is stored and rebuilds the options menu. The bus handler is
 * registered in showFragment and unregistered in onDestroy.
 */
package com.daldato.dxbb.findnumber;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.task.AsyncTask;
import com.baidu.android.theme.ActionBarThemeActivity;
import com.baidu.android.theme.CurrentThemeHolder;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.yellowpage.FNWebFragment;
import com.baidu.diting.yellowpage.MenuSetController;
import com.baidu.diting.yellowpage.entity.v2.MenuSetEntity;
import com.baidu.diting.yellowpage.events.MenuSetEvent;
import com.baidu.diting.yellowpage.events.SMSNotifyEventHandler;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.model.SuggestModel;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The activity itself is the text watcher, click, focus and editor listener for the search widget,
 * all attached in onCreateOptionsMenu.
 */
public class FNFragmentActivity extends ActionBarThemeActivity implements
        TextWatcher, View.OnClickListener, View.OnFocusChangeListener, TextView.OnEditorActionListener {

    private FNWebFragment webFragment;
    /**
     * categoryType, categoryTitle and actionSource are read only in the web-fragment branch of
     * showFragment. When a named fragment is shown they stay null, and onCreateOptionsMenu then
     * adds no search box.
     */
    private String categoryType;
    private String categoryTitle;
    private String actionSource;

    /**
     * Set only in onCreateOptionsMenu. The callbacks that read it without a null check are
     * attached to this same field there, so they cannot run before it is set.
     */
    private SearchView.SearchAutoComplete searchEditText;

    /**
     * Holds the latest suggestion request; loadSuggestions cancels it before starting another or
     * clearing the list.
     */
    private LoadSuggestTask suggestTask;
    public static final String SEARCH_PATH = "/searchv3/poi";
    private MenuSetEntity menuSetEntity;
    private MenuSetController menuSetController;
    /**
     * Created with the activity so the same instance can be registered on the global bus and later
     * unregistered.
     */
    private MenuSetEventHandler menuSetEventHandler = new MenuSetEventHandler();
    private SMSNotifyEventHandler smsNotifyHandler = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment();
    }

    private void showFragment(){
        try{
            DebugLog.debug("showFragment");
            smsNotifyHandler = SMSNotifyEventHandler.create(getBaseContext());
            Intent intent = getIntent();

            boolean fromNotification = intent.getBooleanExtra(
                    "KEY_INTENT_NOTIFICATION", false);
            if(fromNotification){
                //add stat
                Calendar cal = Calendar.getInstance();
                // Launches flagged as coming from a notification record a statistic labelled
                // month-day. Calendar.MONTH counts from 0, hence the +1: a MONTH value of 0 and a
                // DATE of 5 give "1-5".
                StatWrapper.event(this, "pull_msg_click",  (cal.get(Calendar.MONTH)+1)+"-"+(cal.get(Calendar.DATE)), 1);
            }

            final String fragmentName = intent.getStringExtra("fragment");
            // Registered before either branch, so menu-set events reach this screen even when a
            // named fragment is shown.
            EventBusFactory.globalBus.register(menuSetEventHandler);

            if (!TextUtils.isEmpty(fragmentName)) {
                Fragment fragment = null;

                // The class is loaded without being initialised and must be a support Fragment
                // subclass. Otherwise this throws, and the catch below finishes the activity.
                // newInstance also needs an accessible no-argument constructor.
                Class<?> fragmentClass = Class.forName(fragmentName, false, getClassLoader());
                if (!Fragment.class.isAssignableFrom(fragmentClass)) {
                    throw new IllegalArgumentException("Not a fragment: " + fragmentName);
                }
                fragment = (Fragment) fragmentClass.newInstance();
                fragment.setArguments(getIntent().getBundleExtra("bundle"));

                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                        .commit();
            } else {
                Bundle bundle = intent.getBundleExtra("bundle");
                categoryTitle = bundle.getString("INTENT_EXTRA_CATEGORY_TITLE");
                categoryType = bundle.getString("INTENT_EXTRA_CATEGORY_TYPE");
                actionSource = bundle.getString("INTENT_ACTION_SOURCE");

                // Type "v" or a "category" source shows the title in the action bar. All other
                // cases get a blank title, and onCreateOptionsMenu later puts the title into the
                // search field instead.
                if ("v".equals(categoryType) || "category".equals(actionSource)) {
                    actionBar.setTitle(categoryTitle);
                }else{
                    actionBar.setTitle("     ");
                }

                webFragment = new FNWebFragment();
                webFragment.setArguments(bundle);

                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, webFragment)
                        .commit();
            }

        }catch(Exception e){
            e.printStackTrace();
            finish();
        }
    }
    private void inflateMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu, menu);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Records whether options_menu is already inflated, so the search branch does not inflate
        // it a second time.
        boolean haveCreateMenu = false;
        // menuSetEntity stays null until a MenuSetEvent arrives. The handler then calls
        // supportInvalidateOptionsMenu, which runs this method again with the entity present.
        if (menuSetEntity != null) {
            inflateMenu(menu);
            MenuItem menuItem = menu.findItem(R.id.menu_set);
            menuItem.setVisible(true);

            View mMenuView = MenuItemCompat.getActionView(menuItem);
            menuSetController = new MenuSetController(FNFragmentActivity.this, mMenuView,
                    menuSetEntity);
            menuSetController.setClickMenuItemListener(new MenuSetController.ClickMenuItemListener() {
                @Override
                public void onMenuItemSelected(String url) {
                    // An empty url, or a screen without a web fragment, makes the menu entry do
                    // nothing.
                    if (!TextUtils.isEmpty(url) && webFragment != null) {
                        webFragment.loadUrlInWebView(url);
                    }
                }
            });
            mMenuView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The menu-set popup is shown against the web fragment's view when there is
                    // one, otherwise against the activity's content view.
                    View parent = webFragment != null ? webFragment.getView()
                            : findViewById(android.R.id.content);
                    menuSetController.show(parent, view);
                }
            });
            haveCreateMenu = true;
        }
        // The search box appears only when a category type is present, the type is not "v" and the
        // source is not "category". The switcher item is hidden in that case.
        if (!TextUtils.isEmpty(categoryType)) {
            if (!"v".equals(categoryType) && !"category".equals(actionSource)) {
                if (!haveCreateMenu) {
                    inflateMenu(menu);
                }
                MenuItem menuItem = menu.findItem(R.id.search);
                MenuItem switcherItem = menu.findItem(R.id.switcher);
                switcherItem.setVisible(false);
                menuItem.setVisible(true);


                SearchView searchView = (SearchView) MenuItemCompat.getActionView(menuItem);
                if (searchView != null) {
                    // Do not iconify the widget; expand it by default
                    searchView.setIconifiedByDefault(false);
                    searchView.setOnQueryTextListener(queryTextListener);
                    searchView.setSubmitButtonEnabled(false);

                    // Inner views are found by the SearchView's own ids and restyled. If the edit
                    // frame is not found, the widget keeps its default look and no listeners are
                    // attached to the edit text.
                    View searchEditFrame = searchView.findViewById(R.id.search_edit_frame);
                    if (searchEditFrame != null) {
                        View searchPlate =  searchEditFrame.findViewById(R.id.search_plate);
                        Resources resources = CurrentThemeHolder.getInstance(FNFragmentActivity.this)
                                .getThemeResources();
                        searchPlate.setBackgroundDrawable(resources
                                .getDrawable(R.drawable.theme_search_edit_view_bg));
                        searchEditText = (SearchView.SearchAutoComplete) searchView.findViewById(
                                R.id.search_src_text);
                        searchEditText.setHint(getResources().getString(
                                R.string.yellow_page_search_editor_tip));
                        searchEditText.setHintTextColor(getResources().getColor(
                                R.color.yellow_page_search_editor_text));
                        searchEditText.setTextColor(getResources().getColor(R.color.c1));
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.t3));
                        if (!TextUtils.isEmpty(categoryTitle)) {
                            searchEditText.setText(categoryTitle);
                        }

                        searchEditText.setOnEditorActionListener(this);
                        searchEditText.addTextChangedListener(this);
                        searchEditText.setOnFocusChangeListener(this);
                        ImageView searchBtn = (ImageView) searchEditFrame.findViewById(R.id.search_btn);
                        searchBtn.setImageResource(R.drawable.search_icon);
                        searchBtn.setOnClickListener(this);

                        // The magnifier icon is shrunk to 0 by 0 and given a transparent drawable,
                        // so it takes no space and draws nothing.
                        Drawable mSearchHintIcon = new ColorDrawable(0);

                        ImageView mSearchSearchIcon = (ImageView)searchEditFrame.findViewById(R.id.search_mag_icon);
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, 0);
                        mSearchSearchIcon.setLayoutParams(lp);
                        mSearchSearchIcon.setImageDrawable(mSearchHintIcon);

                        ImageView searchCloseBtn = (ImageView) searchPlate.findViewById(R.id.search_close_btn);
                        searchCloseBtn.setImageDrawable(resources.getDrawable(R.drawable.theme_delete_search_btn_selector));
                    }
                }
            }
        }
        return true;
    }

    /**
     * Only hides the soft keyboard for the search field's window, and does nothing before the
     * field exists. search and focus loss both call it.
     */
    public void initActionBar() {
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the search button gets this listener. It logs a statistic and searches the trimmed
        // field text; without a web fragment it does nothing.
        if (webFragment != null) {
            String query = null;
            if (searchEditText != null) {
                StatWrapper.event(webFragment.getActivity(), "id_click_search_btn", "lable_click_search_btn", 1);
                query = searchEditText.getText().toString().trim();
                search(query);
            }
        }
    }

    /**
     * Called on text changes while focused, and on regaining focus with text. An empty trimmed
     * query hides and empties a visible suggestion list instead of fetching.
     */
    private void loadSuggestions() {
        String query = searchEditText.getText().toString().trim();
        if (suggestTask != null) {
            suggestTask.cancel(true);
        }
        if (TextUtils.isEmpty(query)) {
            if (webFragment.isSuggestShown()) {
                webFragment.setSuggestVisibility(View.GONE);
                webFragment.setSuggestions(new ArrayList<SuggestModel>());
            }
        } else {
            suggestTask = new LoadSuggestTask();
            suggestTask.execute(query);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Losing focus hides the keyboard, suggestions and history. Gaining focus loads
        // suggestions for existing text, or shows the history when the field is empty.
        if (!hasFocus) {
            initActionBar();
            hideSuggestions();
            webFragment.setSearchHistoryVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(searchEditText.getText().toString())) {
                loadSuggestions();
            } else {
                webFragment.setSearchHistoryVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (webFragment != null) {
            if (searchEditText != null) {
                StatWrapper.event(webFragment.getActivity(), "id_click_search_btn", "lable_click_search_btn", 1);
                String query = searchEditText.getText().toString().trim();
                search(query);
            }
        }
        return true;
    }

    /**
     * Submission searches the raw query without trimming. onQueryTextChange returns false and does
     * nothing else; suggestion loading is driven by afterTextChanged.
     */
    SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextSubmit(String s) {
            if (webFragment != null) {
                StatWrapper.event(webFragment.getActivity(), "id_click_search_btn", "lable_click_search_btn", 1);
                search(s);
            }
            return true;
        }

        @Override
        public boolean onQueryTextChange(String s) {
            return false;
        }
    };

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
            webFragment.setSearchHistoryVisibility(View.VISIBLE);
        }
        if (searchEditText.isFocused()) {
            loadSuggestions();
        }
    }

    private void hideSuggestions() {
        if (webFragment != null)
            webFragment.hideSuggestions();
    }

    /**
     * execute passes the query as params[0]. The background step asks PTCFrontRestService for
     * suggestions, and onPostExecute casts the result back to a SuggestModel list.
     */
    private class LoadSuggestTask extends AsyncTask {
        @Override
        protected Object doInBackground(Object[] params) {
            String query = (String) params[0];
            return fetchSuggestions(query);
        }

        @Override
        protected void onPostExecute(Object result) {
            List<SuggestModel> suggestModels = (List<SuggestModel>)result;
            showSuggestions(suggestModels);
        }

        protected List<SuggestModel> fetchSuggestions(String... params) {
            String query = params[0];
            return PTCFrontRestService.getInstance(FNFragmentActivity.this).fetchSuggestions(query);
        }

        protected void showSuggestions(List<SuggestModel> suggests) {
            if (webFragment != null) {
                // A null or empty result hides the suggestion panel rather than showing an empty
                // list.
                if (suggests == null || suggests.isEmpty()) {
                    hideSuggestions();
                } else {
                    // History is hidden only when the panel turns visible, not on every update.
                    if (!webFragment.isSuggestShown()) {
                        webFragment.setSuggestVisibility(View.VISIBLE);
                        webFragment.setSearchHistoryVisibility(View.GONE);
                    }
                    webFragment.setSuggestions(suggests);
                }
            }

        }
    }

    /**
     * Clearing focus first keeps afterTextChanged from requesting suggestions for the new text.
     */
    public void setSearchText(final String text) {
        if(searchEditText != null){
            searchEditText.clearFocus();
            searchEditText.setText(text);
        }
    }

    /**
     * Until addTextWatcher runs, changes to the field neither load suggestions nor bring back the
     * history.
     */
    public void removeTextWatcher() {
        if (searchEditText != null) {
            searchEditText.removeTextChangedListener(this);
        }
    }

    public void addTextWatcher() {
        if (searchEditText != null) {
            searchEditText.addTextChangedListener(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment gets true as its last argument, and its result decides whether the press is
        // consumed. Screens showing a named fragment fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webFragment != null) {
            return webFragment.handleBackKey(keyCode, event, true);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Blank queries are ignored. Otherwise the web fragment searches and takes focus, and the
     * field loses focus. When the field had focus, that also runs onFocusChange, which hides the
     * history. Suggestions and keyboard are hidden last.
     */
    private void search(String query) {
        if (!TextUtils.isEmpty(query)) {
            webFragment.search(query);
            webFragment.focusInput();
            searchEditText.clearFocus();
            hideSuggestions();
            initActionBar();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.debug("onResume");
        smsNotifyHandler.register();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.debug("onStop");
        smsNotifyHandler.unregister();
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, so no later menu-set event reaches this activity.
        EventBusFactory.globalBus.unregister(menuSetEventHandler);
        super.onDestroy();
    }

    @Override
    public void onThemeChanged() {
        actionBar.setBackgroundDrawable(themeResources
                .getDrawable(R.drawable.theme_public_main_action_bar_background));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    private class MenuSetEventHandler {
        @Subscribe
        public void updateKeyboardStatus(MenuSetEvent event) {
            if (event != null) {
                menuSetEntity = event.menuSet;
                supportInvalidateOptionsMenu();
            }
        }
    }
}
