/*
 * Hosts a WebView that shows a category page or a search-results page, with a suggestion list and
 * a search-history panel in the same layout. Views are bound once in onCreateView. If the fragment
 * has arguments, the page named by INTENT_EXTRA_CATEGORY_URL is loaded; otherwise the empty view
 * stays up. Picking a suggestion or a history entry builds a search url and sends it through
 * loadPage, which remembers the url so the reload button can retry it. The activity forwards back
 * presses to handleBackKey, and the static popupOpen flag tells it whether back should first close
 * a pop-up in the page.
 */
package com.baidu.diting.yellowpage;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.constant.ApiConstants;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.yellowpage.adapter.FNSuggestAdapter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.findnumber.model.SuggestModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a web page together with a list of search suggestions.
 */

public class FNWebFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener,
        SearchHistoryController.OnItemClickedListener {

    private View rootView;
    ProgressBar progressBar;
    RelativeLayout errorLayout;
    private RelativeLayout emptyLayout;
    private Button reloadButton;
    // main content
    private WebView webView;
    WebSettings webSettings;

    private ListView suggestList;
    private FNSuggestAdapter suggestAdapter;
    private SearchHistoryController historyController;
    private EditText focusEdit;

    /**
     * Static, so it is shared by every instance. It is reset on each onCreateView and cleared when
     * back closes the pop-up. handleBackKey reads it only when its popup argument is true.
     */
    public static boolean popupOpen;

    /**
     * Holds the url exactly as passed to loadPage, before redirect. The reload button passes it
     * back to loadPage, so a retry repeats the same input. It is null until the first load.
     */
    String currentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The flag is static, so pop-up state left by an earlier instance must not decide this
        // one's first back press.
        popupOpen = false;
        rootView = inflater.inflate(R.layout.diting_fragment_web, container, false);

        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        reloadButton = (Button)rootView.findViewById(R.id.reload_btn);
        reloadButton.setOnClickListener(this);

        emptyLayout = (RelativeLayout)rootView.findViewById(R.id.web_empty);
        errorLayout = (RelativeLayout)rootView.findViewById(R.id.server_error);

        focusEdit = (EditText)rootView.findViewById(R.id.empty_focus_edit);

        progressBar = (ProgressBar)rootView.findViewById(R.id.processBar);

        suggestList = (ListView)rootView.findViewById(R.id.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getActivity());
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);

        historyController = new SearchHistoryController(getActivity(),
                (LinearLayout) rootView.findViewById(R.id.search_history));
        historyController.setOnItemClickedListener(this);

        webView = (WebView)rootView.findViewById(R.id.web_view);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The WebView serves any cached copy of a page, even an expired one, and goes to the
        // network only when there is none.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);

        // getDir creates the app-private "database" directory if it is missing; the geolocation
        // settings keep their data under that path.
        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);

        // Without arguments only the empty view is shown. The JavaScript bridge, chrome client and
        // download listener are installed only in the else branch, so pages that search later
        // loads into such a fragment run without them.
        if (getArguments() == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            String url = getArguments().getString("INTENT_EXTRA_CATEGORY_URL");
            // Page scripts reach WebJSApi under the name ecomdx; it is given both the activity and
            // this fragment.
            webView.addJavascriptInterface(new WebJSApi(getActivity(), this), "ecomdx");
            webView.setWebChromeClient(new FNWebChromeClient(this));
            webView.setDownloadListener(new FNDownloadListener(this));
            loadPage(url);
        }
    }

    /**
     * First hides the empty and error views and shows the progress bar, then takes one of three
     * paths. An empty url shows the empty view when offline and the error view when online. A url
     * starting with "http" while offline shows the empty view. Anything else, including non-http
     * urls even when offline, is redirected and loaded. The progress bar is hidden here only on
     * the two failure paths.
     */
    public void loadPage(String url) {
        DebugLog.debug("loading url = " + url);
        currentUrl = url;
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            if (!NetUtils.isNetworkAvailable(getActivity())) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } else if (url.startsWith("http") && !NetUtils.isNetworkAvailable(getActivity())) {
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            // like every request of the app, pages go to the server that dxbb.server names
            url = ApiConstants.redirect(url);
            // A new client is made for every load and given the redirected url, not the one kept
            // in currentUrl.
            webView.setWebViewClient(new FNWebViewClient(this, url));
            webView.loadUrl(url);
        }
    }

    /**
     * Returns false for keys other than back, and before the web view is bound; every other back
     * press is handled and returns true. With popup true, back closes an open pop-up through the
     * page's closePop(), and otherwise finishes the activity. With popup false, back steps through
     * the web history. For example, after loading A then B, the first back shows A and the second
     * finishes the activity.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event, boolean popup) {
        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (popup) {
                if (popupOpen) {
                    // The flag is cleared before the script runs, so the next back press finishes
                    // the activity even if the page keeps its pop-up.
                    popupOpen = false;
                    webView.loadUrl("javascript:closePop()");
                    intercept = true;
                } else {
                    getActivity().finish();
                    intercept = true;
                }
            } else if (webView.canGoBack()) {
                webView.goBack();
                intercept = true;
            } else {
                getActivity().finish();
                intercept = true;
            }
        }
        return intercept;
    }

    public boolean isSuggestShown() {
        return suggestList.isShown();
    }

    public void setSuggestVisibility(int visibility) {
        suggestList.setVisibility(visibility);
    }

    public void setSuggestions(List<SuggestModel> results) {
        suggestAdapter.setSuggestions(results);
    }

    /**
     * Emptying the adapter as well means that setSuggestVisibility(View.VISIBLE) later cannot
     * bring back a stale list.
     */
    public void hideSuggestions() {
        suggestList.setVisibility(View.GONE);
        suggestAdapter.setSuggestions(new ArrayList<SuggestModel>());
    }

    /** Shows the search history, read afresh, or hides it. */
    public void setSearchHistoryVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            // History is read again on every show, so entries saved since the last show appear.
            historyController.setHistory(DaoHelper.getInstance().getSearchHistory());
        }
        historyController.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap on a suggestion row takes the same path as a tap on a history entry, through the
        // string overload.
        onItemClick(suggestAdapter.getSuggestion(position).getText());
    }

    /** A suggestion or a search-history entry was picked: it goes into the search box and is searched. */
    @Override
    public void onItemClick(String suggestString) {
        // Outside FNFragmentActivity the search box is not updated, but the suggestions are still
        // hidden and the search still runs.
        if (getActivity() instanceof FNFragmentActivity) {
            FNFragmentActivity activity = (FNFragmentActivity)getActivity();
            activity.initActionBar();
            focusEdit.requestFocus();
            activity.setSearchText(suggestString);
        }
        hideSuggestions();
        search(suggestString);
    }

    /** Loads the yellow-page search results for a query. */
    public void search(String query) {
        // The query becomes a url built from SEARCH_PATH and the "search" argument. Going through
        // loadPage gives it the offline checks and the redirect, and makes reload repeat this
        // search.
        loadPage(PTCFrontRestService.getInstance(getActivity()).buildSuggestUrl(
                FNFragmentActivity.SEARCH_PATH, query, "search"));
    }

    /** Runs a javascript: url in the page as it is shown. */
    public void loadUrlInWebView(String url) {
        // Skips loadPage, so there is no redirect, no network check and no change to currentUrl;
        // reload still reloads the last page, not this script.
        webView.loadUrl(url);
    }

    /** The favourites page's edit mode: its enterEditMode(). */
    public void enterEditMode() {
        loadUrlInWebView("javascript:enterEditMode()");
    }

    public void exitEditMode() {
        loadUrlInWebView("javascript:exitEditMode()");
    }

    public void focusInput() {
        focusEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            // If nothing was loaded, currentUrl is null and loadPage shows the empty or the error
            // view again.
            loadPage(currentUrl);
        }
    }
}
