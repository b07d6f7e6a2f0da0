package com.baidu.diting.yellowpage;

import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The browser client of FNWebFragment: the progress view shows while the page loads, and the
 * page may read the position (the fragment turns geolocation on for nearby results).
 */
class FNWebChromeClient extends WebChromeClient {

    private final FNWebFragment fragment;

    FNWebChromeClient(FNWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        fragment.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        callback.invoke(origin, true, false);
    }
}
