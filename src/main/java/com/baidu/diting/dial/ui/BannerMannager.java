/*
 * Decides whether the app-download banner should be shown and starts that download through a
 * browser intent. shouldShowBanner combines two static flags with an installed-package check and
 * an SDK level check. The flags are process-wide state: the close button in BannerView clears
 * bannerEnabled through setBannerEnabled. A download runs from downloadDragonball to
 * checkNetworkAndDownload, which shows a toast, asks for confirmation on a non-Wi-Fi connection,
 * or goes straight to launchDownloadUri.
 */
package com.baidu.diting.dial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.android.common.utils.NetUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;

import java.util.List;

public class BannerMannager {

    /**
     * 龙珠包名
     */
    public static final String DRAGONBALL_PACKAGE = "com.baidu.android.dragonball";

    /**
     * 龙珠下载链接
     */
    private static final String DOWNLOAD_URL = "http://click.stats.example/app.gif?ap=YOUR_APP_ID&ch=YOUR_CHANNEL_ID&au=" +
            "http%3A%2F%2Fdownloads.example%2Fpineapple%2Fjuju%2Fpartner_channel%2Fjuju.apk";

    /**
     * banner总开关，true：打开；false：关闭。
     */
    private static boolean bannerEnabled = true;

    /**
     * 是否需要banner广告，true：需要；false：不需要。
     */
    private static boolean bannerAllowed = true;

    /**
     * true：打开banner；false:关闭banner。
     */
    public static boolean shouldShowBanner() {
        // The && short-circuits, so the installed-package scan runs only when both flags are true;
        // after the close button sets bannerEnabled to false, this returns false without querying
        // PackageManager.
        return bannerEnabled && bannerAllowed && !isPackageInstalled(DRAGONBALL_PACKAGE) && isSdkVersionSupported();
    }

    /**
     * 设置banner可用状态，点击关闭按钮的时候关闭展示。
     */
    public static void setBannerEnabled(boolean enabled) {
        // The flag is static, so clearing it hides the banner for every caller in the process
        // until it is set to true again; nothing here persists it across restarts.
        bannerEnabled = enabled;
    }

    /**
     * 设置该用户是否需要banner广告。
     */
    public static void setBannerAllowed(boolean allowed) {
        bannerAllowed = allowed;
    }

    /**
     * 检查SDK版本是否不低于14。
     */
    private static boolean isSdkVersionSupported() {
        return Build.VERSION.SDK_INT >= 14;
    }

    /**
     * 判断指定的包名是否已安装。
     */
    private static boolean isPackageInstalled(String packageName) {
        try {
            final PackageManager pm = DuphoneApplication.getInstance().getPackageManager();
            // The whole installed list is scanned linearly; any exception is caught and treated as
            // not installed, so a failed lookup leaves the banner eligible to show.
            final List<ApplicationInfo> infoList = pm.getInstalledApplications(PackageManager.GET_META_DATA);
            for (ApplicationInfo info : infoList) {
                // Null entries are skipped, and the package name must match exactly, case
                // included.
                if (info != null && info.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 启动龙珠下载，提示用户没有网络或使用移动网络的情况。
     */
    public static void downloadDragonball(Context context) {
        checkNetworkAndDownload(context, DOWNLOAD_URL);
    }

    /**
     * 在启动下载之前检查网络状况。
     */
    public static void checkNetworkAndDownload(final Context context, final String url) {
        // A Context that is not an Activity returns silently with no toast, dialog or download;
        // the confirmation dialog needs an Activity to show in.
        if (context instanceof Activity) {
            // The checks run in order: with no network only a toast appears; with a network that
            // is not Wi-Fi the user must confirm; on Wi-Fi the download starts directly.
            if (!NetUtils.isNetworkAvailable(context)) {
                Toast.makeText(context, context.getString(R.string.yellow_page_no_net),
                        Toast.LENGTH_SHORT).show();
            } else if (!NetUtils.isWifiConnected(context)) {
                showNotWifiDialog(context, url);
            } else {
                launchDownloadUri(context, url);
            }
        }
    }

    /**
     * 提示用户是否使用移动网络下载。
     */
    private static void showNotWifiDialog(final Context context, final String url) {
        final DialerAlertDialog.Builder builder = new DialerAlertDialog.Builder(context);
        builder.setTitle(R.string.yellow_page_dialog_hints).setMessage(R.string.not_wifi_net_hint).setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                }).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download starts only from the positive button; the negative button just
                // dismisses the dialog.
                launchDownloadUri(context, url);
                dialog.dismiss();
            }

        }).show();
    }

    /**
     * 打开浏览器。
     */
    private static void launchDownloadUri(Context context, String url) {
        // A null or empty url does nothing, so no intent with an empty Uri is sent.
        if (!TextUtils.isEmpty(url)) {
            final Uri uri = Uri.parse(url);
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            SystemUtils.startActivitySafely(context, intent, "没有下载app！");
        }
    }
}
