/*
 * Shows a web view and loads the page whose address arrives in the url argument once the host
 * activity exists.
 */
package com.daldato.dxbb.fragment.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.baidu.diting.commons.BaseFragment;
import com.daldato.dxbb.R;

public class WebViewFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.webview, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WebView webView = (WebView) getActivity().findViewById(R.id.webView);
        // Requires arguments holding a url string; the view is found through the activity, so the
        // inflated layout must already be attached.
        webView.loadUrl(getArguments().getString("url"));
    }

}
