/*
 * Decides which links FNWebFragment's WebView loads itself and keeps the fragment's progress and
 * error views in step with the load. tel: links dial, and links of other non-web schemes go to
 * another app. An error on the page the fragment opened shows its error view.
 */
package com.baidu.diting.yellowpage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.utils.ContactUtils;

/**
 * The page client of FNWebFragment: a tel: link dials the number, a link of another non-web
 * scheme opens in the app that takes it, and the fragment's progress and error views follow the
 * loading of the page.
 */
class FNWebViewClient extends WebViewClient {

    private final FNWebFragment fragment;
    /** The page the fragment loaded: its failure shows the fragment's error view to reload it. */
    private final String url;

    FNWebViewClient(FNWebFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String link) {
        if (link.startsWith("tel:")) {
            // The part after the scheme is the number, so tel:10086 dials 10086. Returning true
            // keeps the WebView from loading the link.
            ContactUtils.call(fragment.getActivity(), Uri.parse(link).getSchemeSpecificPart());
            return true;
        }
        // A prefix test: http and https both start with http. Anything else, such as sms:, is
        // opened outside the WebView.
        if (!link.startsWith("http") && !link.startsWith("file") && !link.startsWith("javascript")) {
            SystemUtils.startActivitySafely(fragment.getActivity(),
                    new Intent(Intent.ACTION_VIEW, Uri.parse(link)), null);
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String page) {
        fragment.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        fragment.progressBar.setVisibility(View.GONE);
        // Errors for other URLs only hide the progress view; the error view is shown only for the
        // page passed to the constructor.
        if (url.equals(failingUrl)) {
            fragment.errorLayout.setVisibility(View.VISIBLE);
        }
    }
}
