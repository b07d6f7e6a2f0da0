package com.baidu.diting.yellowpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.dao.DaoHelper;
import com.baidu.diting.yellowpage.adapter.FNSuggestAdapter;
import com.daldato.dxbb.R;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.PTCFrontRestService;
import com.daldato.dxbb.findnumber.model.SuggestModel;
import com.daldato.dxbb.stats.Constant;
import com.daldato.dxbb.utils.ContactUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a yellow-page web page (search results, category, shop, favourites), with the search
 * suggestions and the search history over it while the search box is in use. The page url comes
 * from the INTENT_EXTRA_CATEGORY_URL argument, or later through loadUrl.
 */
public class FNWebFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SearchHistoryController.OnItemClickedListener {

    /** Set by the page (ecomdx.setPopupOpen) while it shows a popup that BACK should close. */
    public static boolean popupOpen;

    private View rootView;
    private View progressBar;
    private View errorLayout;
    private View emptyLayout;
    private WebView webView;
    private ListView suggestList;
    private FNSuggestAdapter suggestAdapter;
    private SearchHistoryController historyController;
    private EditText focusEdit;

    private String currentUrl;
    /** A url given before the views exist; it is loaded when they are made. */
    private String pendingUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        popupOpen = false;
        rootView = inflater.inflate(R.layout.diting_fragment_web, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View root) {
        root.findViewById(R.id.reload_btn).setOnClickListener(this);
        emptyLayout = root.findViewById(R.id.web_empty);
        errorLayout = root.findViewById(R.id.server_error);
        focusEdit = (EditText) root.findViewById(R.id.empty_focus_edit);
        progressBar = root.findViewById(R.id.processBar);

        suggestList = (ListView) root.findViewById(R.id.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getActivity());
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);

        historyController = new SearchHistoryController(getActivity(),
                (LinearLayout) root.findViewById(R.id.search_history));
        historyController.setVisibleOnAdd(false);
        historyController.setOnItemClickedListener(this);

        webView = (WebView) root.findViewById(R.id.web_view);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setGeolocationEnabled(true);
        webView.addJavascriptInterface(new WebJSApi(getActivity(), this), Constant.ECOMDX);
        webView.setWebViewClient(new FNWebViewClient());
        webView.setWebChromeClient(new FNWebChromeClient());
        webView.setDownloadListener(new FNDownloadListener());

        String url = pendingUrl;
        if (url == null && getArguments() != null) {
            url = getArguments().getString(Constant.INTENT_EXTRA_CATEGORY_URL);
        }
        pendingUrl = null;
        if (url != null) {
            loadPage(url);
        }
    }

    private void loadPage(String url) {
        DebugLog.debug("loading url = " + url);
        currentUrl = url;
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            errorLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else if (url.startsWith("http") && !NetUtils.isNetworkAvailable(getActivity())) {
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            webView.loadUrl(url);
        }
    }

    /**
     * Loads a page; before the views exist the url is kept and loaded when they are made.
     */
    public void loadUrl(String url) {
        if (webView == null) {
            pendingUrl = url;
        } else {
            loadPage(url);
        }
    }

    /** Runs a javascript: url (or loads any url) in the current page as it is. */
    public void loadUrlInWebView(String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    /** Searches the yellow pages for a query and records it in the search history. */
    public void search(String query) {
        try {
            DaoHelper.getInstance().recordSearch(query);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUrl(PTCFrontRestService.getInstance(getActivity()).buildSuggestUrl(
                FNFragmentActivity.SEARCH_PATH, query, "search"));
    }

    public void onMenuItemSelected(String url) {
        loadUrlInWebView(url);
    }

    /** Turns the favourites page's edit mode on: the page's enterEditMode(). */
    public void enterEditMode() {
        loadUrlInWebView("javascript:enterEditMode()");
    }

    /** Turns the favourites page's edit mode off: the page's exitEditMode(). */
    public void exitEditMode() {
        loadUrlInWebView("javascript:exitEditMode()");
    }

    public View getRootView() {
        return rootView;
    }

    /** Moves the focus off the search box to a hidden field. */
    public void requestEditFocus() {
        focusEdit.requestFocus();
    }

    /**
     * BACK closes the page's popup first; then, with popup true, it closes the screen, otherwise
     * it goes back in the page history before closing.
     */
    public boolean handleBackKey(int keyCode, KeyEvent event, boolean popup) {
        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (popupOpen) {
                popupOpen = false;
                webView.loadUrl("javascript:closePop()");
                intercept = true;
            } else if (!popup && webView.canGoBack()) {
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

    public void showSuggestions(List<SuggestModel> suggestions) {
        suggestAdapter.setSuggestions(suggestions);
    }

    public void hideSuggestions() {
        suggestList.setVisibility(View.GONE);
        suggestAdapter.setSuggestions(new ArrayList<SuggestModel>());
    }

    /** Shows the search history (read afresh) or hides it. */
    public void setSearchHistoryVisibility(int visibility) {
        if (visibility == View.VISIBLE) {
            historyController.setHistory(DaoHelper.getInstance().getSearchHistory());
        }
        historyController.setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String text = suggestAdapter.getSuggestion(position).getText();
        searchFromBox(text, "sug");
    }

    @Override
    public void onItemClick(String keyWord) {
        searchFromBox(keyWord, "search");
    }

    private void searchFromBox(String text, String from) {
        if (getActivity() instanceof FNFragmentActivity) {
            FNFragmentActivity activity = (FNFragmentActivity) getActivity();
            activity.removeTextWatcher();
            activity.setSearchText(text);
            activity.addTextWatcher();
            activity.initActionBar();
        }
        requestEditFocus();
        hideSuggestions();
        setSearchHistoryVisibility(View.GONE);
        try {
            DaoHelper.getInstance().recordSearch(text);
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadUrl(PTCFrontRestService.getInstance(getActivity()).buildSuggestUrl(
                FNFragmentActivity.SEARCH_PATH, text, from));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.reload_btn) {
            loadPage(currentUrl);
        }
    }

    private class FNWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("tel:")) {
                ContactUtils.call(getActivity(), Uri.parse(url).getSchemeSpecificPart());
                return true;
            }
            if (!url.startsWith("http") && !url.startsWith("file") && !url.startsWith("javascript")) {
                SystemUtils.startActivitySafely(getActivity(),
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            progressBar.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    private class FNWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, true, false);
        }
    }

    private class FNDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                String mimetype, long contentLength) {
            Context context = getActivity();
            if (context != null) {
                SystemUtils.startActivitySafely(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
            }
        }
    }
}
