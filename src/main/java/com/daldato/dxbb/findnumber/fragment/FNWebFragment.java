package com.daldato.dxbb.findnumber.fragment;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.diting.log.DitingLog;
import com.baidu.diting.util.ImageDownloader;
import com.daldato.dxbb.findnumber.FNDataService;
import com.daldato.dxbb.findnumber.FNFragmentActivity;
import com.daldato.dxbb.findnumber.IdRes;
import com.daldato.dxbb.findnumber.LayoutRes;
import com.daldato.dxbb.findnumber.WebJSApi;
import com.daldato.dxbb.findnumber.model.FNSearchResult;
import com.daldato.dxbb.findnumber.view.adapter.FNSuggestAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that shows a web page together with a list of search suggestions.
 */

public class FNWebFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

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
    private EditText focusEdit;

    public static boolean popupOpen;

    String currentUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        popupOpen = false;
        rootView = inflater.inflate(LayoutRes.diting_fragment_web, container, false);

        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View rootView) {
        reloadButton = (Button)rootView.findViewById(IdRes.reload_btn);
        reloadButton.setOnClickListener(this);

        emptyLayout = (RelativeLayout)rootView.findViewById(IdRes.web_empty);
        errorLayout = (RelativeLayout)rootView.findViewById(IdRes.server_error);

        focusEdit = (EditText)rootView.findViewById(IdRes.empty_focus_edit);

        progressBar = (ProgressBar)rootView.findViewById(IdRes.processBar);

        suggestList = (ListView)rootView.findViewById(IdRes.suggest_list);
        suggestAdapter = new FNSuggestAdapter(getActivity());
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(this);

        webView = (WebView)rootView.findViewById(IdRes.web_view);
        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setUseWideViewPort(true);

        String dir = getActivity().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationEnabled(true);
        webSettings.setGeolocationDatabasePath(dir);

        if (getArguments() == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            String url = getArguments().getString("INTENT_EXTRA_CATEGORY_URL");
            webView.addJavascriptInterface(new WebJSApi(getActivity()), "ecomdx");
            webView.setWebChromeClient(new FNWebChromeClient(this));
            webView.setDownloadListener(new FNDownloadListener(this));
            loadPage(url);
        }
    }

    public void loadPage(String url) {
        DitingLog.debug("loading url = " + url);
        currentUrl = url;
        progressBar.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
        if (TextUtils.isEmpty(url)) {
            if (!ImageDownloader.isNetworkAvailable(getActivity())) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                errorLayout.setVisibility(View.VISIBLE);
            }
            progressBar.setVisibility(View.GONE);
        } else if (url.startsWith("http") && !ImageDownloader.isNetworkAvailable(getActivity())) {
            emptyLayout.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            webView.setWebViewClient(new FNWebViewClient(this, url));
            webView.loadUrl(url);
        }
    }

    public boolean handleBackKey(int keyCode, KeyEvent event, boolean popup) {
        boolean intercept = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
            if (popup) {
                if (popupOpen) {
                    popupOpen = false;
                    webView.loadUrl("javascript:closePop()");
                    intercept = true;
                } else {
                    getActivity().finish();
                    intercept = true;
                }
            } else if (webView.canGoBack()) {
                webView.goBack();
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

    public void setSuggestions(List<FNSearchResult> results) {
        suggestAdapter.setResults(results);
    }

    public void hideSuggestions() {
        suggestList.setVisibility(View.GONE);
        suggestAdapter.setResults(new ArrayList<FNSearchResult>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FNSearchResult data = suggestAdapter.getResult(position);
        String suggestString = data.getText();
        if (getActivity() instanceof FNFragmentActivity) {
            FNFragmentActivity activity = (FNFragmentActivity)getActivity();
            activity.hideSoftInput();
            focusEdit.requestFocus();
            activity.setSearchText(suggestString);
            activity.clearSearchFocus();
            activity.updateSearchBar();
        }
        hideSuggestions();
        FNDataService mgr = FNDataService.getInstance(getActivity());
        String url = mgr.buildUrl("/searchV2/poi", suggestString, "search");
        loadPage(url);
    }

    public void focusInput() {
        focusEdit.requestFocus();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == IdRes.reload_btn) {
            loadPage(currentUrl);
        }
    }
}
