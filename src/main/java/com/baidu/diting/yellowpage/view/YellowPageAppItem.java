/*
 * One row of the recommended-app list: icon, name, size, description and a download button, with
 * an optional divider line above it. bindApp fills the text views and loads the icon through the
 * shared image loader. A tap on the download button logs a stat with a 1-based position. It then
 * shows a toast when there is no network, asks for confirmation in a dialog when not on Wi-Fi, and
 * otherwise opens the download URL with an ACTION_VIEW intent. buildDownloadUrl appends device-id
 * and version parameters before that intent is built.
 */
package com.baidu.diting.yellowpage.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.bootloader.ImageLoaderManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.yellowpage.commons.ImageLoaderOptions;
import com.baidu.diting.yellowpage.entity.v2.YAppEntity;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

import java.util.HashMap;
import java.util.Map;

public class YellowPageAppItem extends RelativeLayout implements View.OnClickListener {

    private ImageView icon;
    private TextView nameView;
    private TextView sizeView;
    private TextView descView;
    private TextView downloadButton;
    private View topLine;

    /**
     * Null until bindApp; downloadApp checks it, so a tap before binding starts nothing.
     */
    private YAppEntity app;
    /**
     * 0-based index from the list view; the stat label adds 1, so position 0 logs "pos:1".
     */
    private int position;

    public YellowPageAppItem(Context context) {
        this(context, null);
    }

    public YellowPageAppItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YellowPageAppItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.yellow_page_app_item, this);
        icon = (ImageView) findViewById(R.id.app_icon);
        nameView = (TextView) findViewById(R.id.app_name);
        sizeView = (TextView) findViewById(R.id.app_size);
        descView = (TextView) findViewById(R.id.app_desc);
        downloadButton = (TextView) findViewById(R.id.app_download_btn);
        topLine = findViewById(R.id.top_line);

        downloadButton.setOnClickListener(this);
    }

    public void bindApp(YAppEntity app, int position) {
        this.position = position;
        this.app = app;
        // A null app leaves the previous text and icon in place.
        if (app != null) {
            nameView.setText(app.name);
            sizeView.setText(app.size);
            descView.setText(app.desc);
            ImageLoaderManager.getInstance().getImageLoader()
                    .displayImage(app.icon, icon, ImageLoaderOptions.APP_DISPLAY_OPTIONS);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.app_download_btn:
                Context context = getContext();
                // Logged on every tap, before the network checks, so taps that end in a toast or
                // dialog are counted too.
                StatWrapper.event(context, "id_click_appdownload", "pos:" + (position + 1), 1);

                if (!NetUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.yellow_page_no_net),
                            Toast.LENGTH_SHORT).show();
                    // Each branch breaks out, so each tap leads to exactly one of toast, dialog or
                    // download.
                    break;
                }
                if (!NetUtils.isWifiConnected(context)) {
                    showWifiWarning(context);
                    break;
                }
                downloadApp(context);
                break;
            default:
                break;
        }
    }

    public void setTopLineVisibility(int visibility) {
        topLine.setVisibility(visibility);
    }

    private void downloadApp(Context context) {
        if (app != null) {
            String url = app.url;
            Uri uri = Uri.parse(buildDownloadUrl(url));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            SystemUtils.startActivitySafely(context, intent, "没有下载app！");
        }
    }

    /**
     * Confirming calls downloadApp directly, so the network checks are not repeated after the
     * dialog.
     */
    private void showWifiWarning(final Context context) {
        new DialerAlertDialog.Builder(context).setTitleResource(R.string.yellow_page_dialog_hints)
                .setMessageResource(R.string.not_wifi_net_hint)
                .putNegativeButtonRes(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).putPositiveButtonRes(R.string.confirm, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // context is final so the anonymous listener can capture it.
                        downloadApp(context);
                        dialog.dismiss();
                    }
                }).showDialog();
    }

    // appends device id and app version as query parameters
    private String buildDownloadUrl(String url) {
        String fullUrl = null;
        // HashMap order is unspecified, so deviceid and vn may appear in either order in the
        // query.
        Map<String, String> params = new HashMap<String, String>();
        params.put("deviceid",
                DTStatsCommon.getDeviceId2(getContext().getApplicationContext()));
        params.put("vn", DTStatsCommon.getAppVersion(getContext()));
        // url must be non-null because contains is called on it. A URL that already has a query
        // gets "&", and any other gets "?". For example, "path/app.apk" becomes "path/app.apk?"
        // plus the query string, while "path/get?id=1" becomes "path/get?id=1&" plus it.
        if (url.contains("?")) {
            fullUrl = url + "&" + DTStatsCommon.buildQueryString(params);
        } else {
            fullUrl = url + "?" + DTStatsCommon.buildQueryString(params);
        }
        // The logged URL includes the device id.
        DebugLog.debug("download url = " + fullUrl);
        return fullUrl;
    }
}
