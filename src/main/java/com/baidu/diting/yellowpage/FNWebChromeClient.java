/*
 * Shows FNWebFragment's progress view while its page loads and asks the user before a page may
 * read the position. It writes to the fragment's progressBar field directly, so that view must
 * exist whenever the WebView reports.
 */
package com.baidu.diting.yellowpage;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.daldato.dxbb.R;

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
        // Progress runs from 0 to 100: any value below 100 shows the view and 100 hides it, so 40
        // shows it and 100 hides it.
        fragment.progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
        Context context = fragment.progressBar.getContext();
        // Every way out of the dialog answers the callback: OK allows, while Cancel and dismissing
        // with back deny, so the page's request is never left unanswered.
        new AlertDialog.Builder(context)
                .setMessage(context.getString(R.string.yellow_page_dialog_geolocation, origin))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The third argument false means the answer is not kept, so the same
                        // origin is asked again the next time.
                        callback.invoke(origin, true, false);
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, false, false);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        callback.invoke(origin, false, false);
                    }
                })
                .show();
    }
}
