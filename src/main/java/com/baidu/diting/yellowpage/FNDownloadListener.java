/*
 * Hands a download started in FNWebFragment's WebView to another app by opening its URL with
 * ACTION_VIEW from the fragment's activity.
 */
package com.baidu.diting.yellowpage;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.baidu.android.common.utils.SystemUtils;

/**
 * A download link in FNWebFragment's page opens in the app that takes the URL (the browser).
 */
class FNDownloadListener implements DownloadListener {

    private final FNWebFragment fragment;

    FNDownloadListener(FNWebFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        // Only the URL is passed on; the user agent, type and length are ignored, and the WebView
        // itself downloads nothing.
        SystemUtils.startActivitySafely(fragment.getActivity(),
                new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null);
    }
}
