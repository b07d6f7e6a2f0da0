/*
 * Keeps the phone label data current. startUpdate asks DataCheckManager for a package newer than
 * the stored label version and saves any new URL. When allowed, it downloads the package in the
 * background; otherwise it sends a throttled notification. bindViews downloads the saved URL by
 * hand and shows progress. Both paths end in unzip, which extracts into the internal tag_patch
 * directory and starts the merge service, and that service later calls refreshUpdate.
 */
package com.daldato.dxbb.badge;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.FileUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.diting.net.DXHttpHelper;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.update.AbstractDXbbUpdate;
import com.daldato.dxbb.update.UpdateConfig;
import com.daldato.dxbb.update.UpdateNotification;
import com.daldato.dxbb.update.check.DataCheckCallback;
import com.daldato.dxbb.update.download.DataCheckManager;
import com.daldato.dxbb.update.download.DataDownloadManager;
import com.daldato.dxbb.update.event.UpdateSuccessEvent;
import com.daldato.dxbb.utils.DateTimeUtils;

import java.io.File;
import java.util.TimeZone;

public class LabelUpdateManager extends AbstractDXbbUpdate {
    private static final String TAG = "PhoneLabelUpdateManager";
    private static LabelUpdateManager instance;
    private static final String PATCH_NAME = "tag_patch";
    private Context context;

    /**
     * External directory for downloaded archives. It is cleared before each download, so it holds
     * one archive at a time.
     */
    private static String patchPath = FileUtils.getExternalAppPath(PATCH_NAME);

    /**
     * Internal directory that archives are unzipped into; PhoneLabelDataService builds the same
     * path to find the patch file.
     */
    private String dataPath;

    /**
     * Bound to the looper of the thread that builds the singleton. refreshUpdate runs on the merge
     * service's worker thread, so the event and toast are sent through this handler.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBusFactory.globalBus.post(UpdateSuccessEvent.create("phone_label_update"));
            showUpdateSuccessToast(context);
        };
    };

    private LabelUpdateManager(Context context) {
        this.context = context;
        dataPath = new File(context.getFilesDir(), PATCH_NAME).getAbsolutePath();
    }

    /**
     * 获取PhoneLabelUpdateManager实例.
     *
     * @return 实例
     */
    public static synchronized LabelUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new LabelUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void startUpdate() {
        DXbbLog.logError(TAG, "autoUpdate");
        int baseVersion = Preferences.getPhoneLabelVersion();
        DXbbLog.logError(TAG, "baseVersion:" + baseVersion);

        // Clearing the manual flag means a merge after an automatic download posts no success
        // event or toast.
        Preferences.setDataUpdatePhoneLabelManualUpdate(false);
        DataCheckManager.getInstance(context).checkUpdate(new DataCheckCallback() {
            @Override
            public void onCheckResult(String downloadUrl, int fileSize) {
                DXbbLog.logError(TAG, "update url:" + downloadUrl);
                // A result is used only when the URL is non-empty, the size is non-zero and the
                // URL differs from the saved one, so a package that is still pending is not
                // downloaded or announced again.
                if (!TextUtils.isEmpty(downloadUrl) && (fileSize != 0) && !downloadUrl.equals(Preferences.getDataUpdatePhoneLabelAddress())) {
                    Preferences.setDataUpdatePhoneLabelAddress(downloadUrl);
                    Preferences.setDataUpdatePhoneLabelSize(fileSize);
                    // 如果可以自动更新
                    if (isUpdateAllowed(context)) {
                        if (isExternalStorageMounted()) {
                            final String fileName = fileName(downloadUrl);
                            // 开始下载
                            startDownload(context, fileName, downloadUrl);
                        } else {
                            DXbbLog.logError(TAG, "sdcard error");
                        }
                    } else {
                        // 通知
                        checkUpdate();
                    }
                }
            }
        }, "antispam_phonelabel", baseVersion);
    }

    /**
     * Manual path. It uses the URL and size saved by startUpdate, does nothing when no URL is
     * saved, and shows progress in the given views.
     */
    @Override
    public void bindViews(ProgressBar mProgressBar, Button mDownload, ImageView mUpdateIcon) {
        DXbbLog.logError(TAG, "manualUpdate");

        String url = Preferences.getDataUpdatePhoneLabelAddress();
        int size = Preferences.getDataUpdatePhoneLabelSize();
        if (!TextUtils.isEmpty(url)) {
            if (!isExternalStorageMounted()) {
                showUpdateFailToast(context);
            } else {
                // Set before downloading so that refreshUpdate, called after the merge, reports
                // success for this run.
                Preferences.setDataUpdatePhoneLabelManualUpdate(true);
                FileUtils.clearDir(patchPath);
                final String targetPath = targetPath(url);

                DataDownloadManager.getInstance().startDownload(
                        context, "phone_label_type", mProgressBar, mDownload, mUpdateIcon, url,
                        size, targetPath,
                        new DataDownloadManager.DownloadCallBack() {
                            @Override
                            public void onLoadingChanged(boolean loading) {
                                DXbbLog.logDebug(TAG, "manual download: " + loading);
                                if (loading) { // 下载成功
                                    unzip(targetPath);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Automatic path. It clears the external patch directory, downloads into it, and unzips only
     * when the helper reports success.
     */
    private void startDownload(final Context context, String fileName, String downloadUrl) {
        DXbbLog.logDebug(TAG, "startDownload - " + downloadUrl);
        FileUtils.clearDir(patchPath);
        final String destPath = FileUtils.joinPath(patchPath, fileName);
        DXHttpHelper.download(context, downloadUrl, destPath,
                new DXHttpHelper.DownloadCallback() {
                    @Override
                    public void onDownloadComplete(Context c, boolean success) {
                        DXbbLog.logDebug(TAG, "auto download: " + success);
                        if (success) {
                            unzip(destPath);
                        }
                    };
                });
    }

    @Override
    public void cancelUpdate() {
        DXbbLog.logError(TAG, "cancelDownload");

        // Cancels the DataDownloadManager download started by bindViews under the same key.
        DataDownloadManager.getInstance().cancel("phone_label_type");
    }

    /**
     * The data directory is emptied first so the merge service finds only this archive's files.
     */
    private void unzip(String sourcePath) {
        DXbbLog.logError(TAG, "unZip");
        FileUtils.clearDir(dataPath);
        FileUtils.unzip(sourcePath, dataPath);
        DataManager.getInstance(context).startMerge();
    }

    private String targetPath(String downUrl) {
        return FileUtils.joinPath(patchPath, fileName(downUrl));
    }

    /**
     * Takes the text after the last slash: "a/b/c.zip" gives "c.zip". A URL with no slash is
     * returned whole, because lastIndexOf gives -1 and substring starts at 0.
     */
    private String fileName(String url) {
        return url.substring(url.lastIndexOf("/") + 1);
    }

    @Override
    public String getUpdateName() {
        // Uses the update time that the merge service saves after a successful merge.
        long updateTime = Preferences.getDataUpdatePhoneLabelTime();
        String dateTime = DateTimeUtils.getDateTimeString(context, updateTime,
                System.currentTimeMillis(), TimeZone.getDefault());
        return context.getResources().getString(R.string.setting_data_update_data_summary, dateTime);
    }

    @Override
    public String getUpdateType() {
        return Preferences.getDataUpdatePhoneLabelAddress();
    }

    @Override
    public void checkUpdate() {
        // Times are in milliseconds from currentTimeMillis. The new time is saved before
        // notifying, so further calls inside the window are ignored.
        long lastTime = Preferences.getDataUpdatePhoneLabelNotifyTime();
        long now = System.currentTimeMillis();
        // 两周内最多通知一次
        if (now - lastTime > 1209600000L) {
            Preferences.setDataUpdatePhoneLabelNotifyTime(now);
            UpdateNotification.getInstance(context).notifyAllUpdate();
        }
    }

    @Override
    public void refreshUpdate() {
        DXbbLog.logError(TAG, "notifyUpdateSuccess");
        // Only a manual update gives a visible result, because startUpdate clears this flag for
        // automatic runs.
        if (Preferences.isDataUpdatePhoneLabelManualUpdate()) {
            handler.sendEmptyMessage(0);
        }

    }

    @Override
    public void onUpdateFinished() {
        long lastCheckTime = Preferences.getLabelUpdateLastCheckTime();

        // Schedules the repeating update broadcast from the last check time at
        // UpdateConfig.DATA_DOWNLOAD_INTERVAL.
        SystemUtils.scheduleRepeatingBroadcast(context, lastCheckTime,
                UpdateConfig.DATA_DOWNLOAD_INTERVAL, "com.daldato.dxbb.UPDATE_PHONE_LABEL",
                600000L);
    }
}
