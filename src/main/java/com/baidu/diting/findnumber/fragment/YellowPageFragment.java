/*
 * Yellow-pages screen that wires a search box, suggestion list, hot-search panel, city label and
 * main list, and drives them with background tasks. Each edit starts a SuggestTask and cancels the
 * previous one. Submitting, tapping a suggestion or tapping a hot-search button opens
 * FNFragmentActivity with a built search URL. FNLocator reports fixes to onLocationReceived, which
 * saves the coordinates and, while online and at most three times, starts LocateCityTask. A
 * different city prompts the user at most once per 24 hours, while the same city is re-saved and
 * the data reloaded.
 */
package com.baidu.diting.findnumber.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.theme.ThemeFragment;
import com.baidu.android.theme.ThemeUtils;
import com.baidu.diting.event.dispatch.EventDispatcher;
import com.baidu.diting.log.Logger;
import com.baidu.diting.utils.ImageDownloader;
import com.baidu.diting.yellowpage.data.YellowPageDataManager;
import com.baidu.location.BDLocation;
import com.daldato.dxbb.dialog.DialogBuilder;
import com.daldato.dxbb.findnumber.DrawableRes;
import com.daldato.dxbb.findnumber.FNCityManager;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.FNHotSearchManager;
import com.daldato.dxbb.findnumber.FNLocationListener;
import com.daldato.dxbb.findnumber.FNLocator;
import com.daldato.dxbb.findnumber.FNSettings;
import com.daldato.dxbb.findnumber.FNUrlBuilder;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.StringResources;
import com.daldato.dxbb.findnumber.fragment.FNCityFragment;
import com.daldato.dxbb.findnumber.model.FNCity;
import com.daldato.dxbb.findnumber.model.FNLocationInfo;
import com.daldato.dxbb.findnumber.model.FNSearchResult;
import com.daldato.dxbb.findnumber.view.FNHotSearchButton;
import com.daldato.dxbb.findnumber.view.FNHotSearchView;
import com.daldato.dxbb.findnumber.view.adapter.FNSuggestAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

public class YellowPageFragment extends ThemeFragment implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, View.OnLongClickListener, AdapterView.OnItemClickListener,
        TextView.OnEditorActionListener, FNLocationListener {
    /**
     * UI
     */
    ProgressDialog progressDialog;
    private View rootView;
    TextView cityView;
    ListView mainList;

    private EditText searchEditor;
    private ImageView searchButton;
    ListView suggestList;
    private FNHotSearchView hotSearchView;

    FNSuggestAdapter suggestAdapter;

    /**
     * data
     */
    private SuggestTask suggestTask;
    /**
     * The same instance is registered in onCreateView and unregistered in onDestroyView, so the
     * pair stays balanced across view recreation.
     */
    private YellowPageEventListener eventListener = new YellowPageEventListener(this);
    FNLocator phoneLocator;
    /**
     * Counts city lookup requests sent by requestCityByLocation; once it reaches 3, later fixes
     * still update the saved coordinates but trigger no lookup.
     */
    int locateCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the application context and this fragment as listener, so fixes arrive through
        // onLocationReceived.
        phoneLocator = new FNLocator(getActivity().getApplicationContext(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.diting_fragment_yellow_page, container, false);
        initViews(rootView);
        // register event listener
        EventDispatcher.register(eventListener);
        return rootView;
    }

    /**
     * Looks up each widget and makes this fragment its handler; the editor gets four listeners
     * (editor action, text change, focus, click), so one object routes typing, submitting and the
     * hot-search panel.
     */
    private void initViews(View rootView) {
        mainList = (ListView) rootView.findViewById(IdRes.lv_main_list);
        cityView = (TextView) rootView.findViewById(IdRes.city);
        searchEditor = (EditText) rootView.findViewById(IdRes.search_editor);
        searchButton = (ImageView) rootView.findViewById(IdRes.search);
        hotSearchView = (FNHotSearchView) rootView.findViewById(IdRes.hot_search_view);
        suggestList = (ListView) rootView.findViewById(IdRes.suggest_list);

        suggestAdapter = new FNSuggestAdapter(getActivity());

        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);
        cityView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
        searchButton.setOnLongClickListener(this);
        hotSearchView.setOnItemClickListener(this);
        searchEditor.setOnEditorActionListener(this);
        searchEditor.addTextChangedListener(this);
        searchEditor.setOnFocusChangeListener(this);
        searchEditor.setOnClickListener(this);
    }

    @Override
    public void applyTheme() {
        ThemeUtils.applyBackground(theme, rootView.findViewById(IdRes.title_container),
                DrawableRes.theme_public_main_action_bar_background, "黄页TitleBar");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts two background tasks and then calls refreshData; the tasks run asynchronously, so
        // their results may land after refreshData has returned.
        new EditAreaRefreshTask(this).execute();

        new InitDataTask(this).execute();

        refreshData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // set city
        cityView.setText(FNSettings.getCityName());
        YellowPageDataManager.getInstance(getActivity()).setNewDataFlag(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The hot-search panel is hidden when the fragment is hidden but not shown again when it
        // reappears; a click on the editor reopens it.
        if (hidden) {
            if (hotSearchView != null) {
                hotSearchView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hotSearchView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventDispatcher.unregister(eventListener);
        // Dismisses a dialog still held so it does not outlive the destroyed view.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the hot-search panel and returns true only when it was visible, so a caller can tell
     * whether anything was dismissed.
     */
    public boolean hideHotSearch() {

        boolean result = false;
        if (hotSearchView.getVisibility() == View.VISIBLE) {
            hotSearchView.setVisibility(View.GONE);
            result = true;
        }
        return result;
    }

    /**
     * Hot searches are set at once from FNHotSearchManager, while MainListLoadTask fills the main
     * list asynchronously; this runs at start-up and again when the located city matches the saved
     * one.
     */
    final void refreshData() {
        hotSearchView.setHotSearches(FNHotSearchManager.getInstance(getActivity()).getHotSearches());
        // Asyn exec
        Logger.debug("refress");
        new MainListLoadTask(mainList).execute();
    }

    @Override
    public void onLocationReceived(BDLocation location) {

        // Fixes can arrive after the fragment is detached, when getActivity would return null, so
        // they are dropped then.
        if (location == null || !isAdded()) {
            return;
        }

        // 经纬都为0，说明定位失败
        if (Math.abs(location.getLatitude() + location.getLongitude()) > 1E-20) {
            FNSettings.setLatitude(String.valueOf(location.getLatitude()));
            FNSettings.setLongitude(String.valueOf(location.getLongitude()));

            requestCityByLocation(location.getLatitude(), location.getLongitude());
        }
    }

    private void requestCityByLocation(double latitude, double longitude) {
        // 有网才发送请求
        if (ImageDownloader.isNetworkAvailable(getActivity()) && locateCount < 3) {
            String url = phoneLocator.getCityUrl(latitude, longitude);
            new LocateCityTask(this).execute(url);
            locateCount++;
        }
    }

    /**
     * Maps the JSON reply to location info and looks up the matching city; when nothing matches,
     * nothing changes.
     */
    private void parseCity(JSONObject json) {
        FNLocationInfo num = FNLocationInfo.fromJson(json);
        FNCity city = FNCityManager.getInstance(getActivity()).findCityByNumber(num);
        if (city != null) {
            applyCity(city);
        }
    }

    /**
     * 对比更新城市
     */
    private void applyCity(FNCity city) {
        Logger.debug(city.toString());

        // Compares against the saved city id: differing ids take the prompt path, while equal ids
        // re-save and refresh without asking.
        if (!city.getId().equals(FNSettings.getCityId())) {
            Logger.debug("New city = " + city.getId() + " ****** old city = " + FNSettings.getCityId());
            // 距离上次提醒不足24小时，不提醒
            if (System.currentTimeMillis() - FNSettings.getLastCityDialogTime() < 24 * 60 * 60 * 1000) {
                Logger.debug("show city change dialog in 24 hours!");
            } else {
                Logger.debug("show city change dialog out of 24 hours!");
                // The timestamp is written before the dialog is shown, so a cancelled dialog still
                // starts the 24-hour quiet period.
                FNSettings.setLastCityDialogTime(System.currentTimeMillis());
                DialogBuilder builder = new DialogBuilder(getActivity());
                builder.setTitle(StringResources.yellow_page_dialog_hints);
                String message = getResources().getString(StringResources.yellow_page_dialog_location);
                builder.setMessage(String.format(message, city.getName()));
                // Only the positive button acts, through CityChangeClickListener; cancel passes
                // null and leaves the saved city as it is.
                builder.setPositiveButton(StringResources.ok, new CityChangeClickListener(this, city))
                        .setNegativeButton(StringResources.cancel, null).show();
            }
        } else {
            // 城市未变也记住上次位置和城市
            FNSettings.setCityId(city.getId());
            FNSettings.setCityName(city.getDisplayName());
            FNSettings.setLocatedCityId(city.getId());
            FNSettings.setLocatedCityName(city.getDisplayName());
            refreshData();
            cityView.setText(FNSettings.getCityName());
        }
    }

    @Override
    public void onClick(View v) {
        // Hot-search buttons are checked by type before ids, so they start a search with their
        // keyword and source "sug" whatever their id.
        if (v instanceof FNHotSearchButton) {
            FNHotSearchButton btn = (FNHotSearchButton) v;
            startSearch(btn.getHotSearch().getKeyword(), "sug");
        } else {
            int id = v.getId();
            if (id == IdRes.city) {
                Intent intent = new Intent(getActivity(), FNFragmentActivity.class);
                intent.putExtra("fragment", FNCityFragment.class.getName());
                startActivity(intent);
            } else if (id == IdRes.search) {
                doSearch();
            } else if (id == IdRes.search_editor) {
                // Tapping the editor reopens the hot-search panel that onPause and onHiddenChanged
                // hide.
                hotSearchView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // The position maps straight into the adapter's results; clearing the editor next also
        // fires afterTextChanged, which cancels any pending suggestion task through
        // loadSuggestions.
        FNSearchResult result = suggestAdapter.getResult(arg2);
        searchEditor.setText("");
        suggestList.setVisibility(View.GONE);
        startSearch(result.getName(), "search");
    }

    /**
     * Packs the title, type "poi", built URL and source into a Bundle passed as the "bundle"
     * extra; the same from value feeds both the URL and INTENT_ACTION_SOURCE.
     */
    private void startSearch(String query, String from) {
        Intent intent = new Intent(getActivity(), FNFragmentActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("INTENT_EXTRA_CATEGORY_TITLE", query);
        bundle.putString("INTENT_EXTRA_CATEGORY_TYPE", "poi");
        String url = FNUrlBuilder.getInstance(getActivity()).buildUrl("/searchV2/poi", query, from);
        bundle.putString("INTENT_EXTRA_CATEGORY_URL", url);
        bundle.putString("INTENT_ACTION_SOURCE", from);
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchEditor.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditor, 0);
    }

    private void doSearch() {

        // The text is trimmed, so input of only spaces counts as empty and shows the keyboard and
        // hot searches instead of searching.
        String text = searchEditor.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showKeyboard();
            hotSearchView.setVisibility(View.VISIBLE);
        } else {
            startSearch(text, "search");
            hideKeyboard();
            // Clearing the editor triggers afterTextChanged, which hides and empties the
            // suggestion list if it is showing.
            searchEditor.setText(null);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

        // Every editor action runs a search, whatever actionId or key event arrives, and returning
        // true consumes it.
        doSearch();
        return true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        loadSuggestions();
    }

    private void loadSuggestions() {
        String query = searchEditor.getText().toString().trim();
        // Only the task for the newest query keeps running, e.g. typing "ab" cancels the one
        // started for "a".
        if (suggestTask != null) {
            suggestTask.cancel(true);
        }

        if (TextUtils.isEmpty(query)) {
            // Clears only when the list is shown; a hidden list keeps its old adapter results.
            if (suggestList.isShown()) {
                suggestList.setVisibility(View.GONE);
                suggestAdapter.setResults(new ArrayList<FNSearchResult>());
            }
        } else {
            suggestTask = new SuggestTask(this);
            suggestTask.execute(query);
        }
    }

    /**
     * implements OnFocusChangeListener
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        // The keyboard is hidden on focus loss only; gaining focus does not show it.
        if (!hasFocus) {
            hideKeyboard();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Long-pressing the search button clears the query, which through afterTextChanged also
        // hides a showing suggestion list.
        searchEditor.setText(null);
        return true;
    }

}
