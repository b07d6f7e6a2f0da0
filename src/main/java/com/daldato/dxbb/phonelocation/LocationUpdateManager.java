/*
 * Keeps the phone-location data file current through two download paths that end the same way.
 * startUpdate asks DataCheckManager for newer data and stores the returned address and size in
 * Preferences. It then either downloads at once or only posts a notification, after which
 * bindViews runs the download with progress UI. Each successful download is copied from the
 * external staging folder to update.ldb in app storage. applyUpdate then reloads the codec and
 * clears the pending address, and refreshUpdate reports by toast for manual runs or by
 * notification otherwise.
 */
package com.daldato.dxbb.phonelocation;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.FileUtils;
import com.baidu.android.common.utils.SystemUtils;
import com.baidu.android.storage.DFPreferenceManager;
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
import com.daldato.phonelocation.codec.LocationCodec;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

import java.io.File;
import java.io.IOException;
import java.util.TimeZone;

public class LocationUpdateManager extends AbstractDXbbUpdate {

    /**
     * Staging folder on external storage, resolved once at class load. Both download paths empty
     * it before writing a new file.
     */
    private static final String LOCATION_DIR = Environment.getExternalStorageDirectory().getPath() +
            File.separator + "DX-Dialer" + File.separator + "location";

    private final static String TAG = "LocationUpdateManager";

    private static LocationUpdateManager instance;

    private Context context;
    private LocationCodec codec;
    private File updateFile;

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is kept so the long-lived singleton never holds an Activity.
     */
    public static synchronized LocationUpdateManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new LocationUpdateManager(ctx.getApplicationContext());
        }
        return instance;
    }

    private LocationUpdateManager(Context ctx) {
        context = ctx;
        // Copy target for downloaded data. Its parent folder is created here so that later copies
        // have a directory to land in.
        updateFile = new File(context.getFilesDir(), "location/update.ldb");
        File parent = updateFile.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        // Shared codec: its data version goes with each check request and into getUpdateName, and
        // applyUpdate reloads it after new data arrives.
        codec = NaiveLocationCodec.getInstance();
    }

    @Override
    public void startUpdate() {
        // Marks this run as automatic so that refreshUpdate reports through a notification rather
        // than a toast.
        Preferences.setDataUpdatePhoneLocationManualUpdate(false);
        DataCheckManager.getInstance(context).checkUpdate(
                new DataCheckCallback() {
                    @Override
                    public void onCheckResult(String address, int size) {
                        // An empty address means there is no newer data, so nothing happens and
                        // any earlier pending address stays stored.
                        if (!TextUtils.isEmpty(address)) {
                            String filename = getFileName(address);
                            // Stored before choosing how to download, so bindViews and
                            // getUpdateType can use the address later if the download is deferred.
                            Preferences.setDataUpdatePhoneLocationAddress(address);
                            Preferences.setDataUpdatePhoneLocationSize(size);

                            // When automatic download is not allowed, checkUpdate only posts a
                            // notification, and the user starts the download through bindViews.
                            if (isUpdateAllowed(context)) {
                                if (isExternalStorageMounted()) {
                                    String filePath = FileUtils.joinPath(LOCATION_DIR, filename);
                                    startDownload(context, address, filePath);
                                } else {
                                    DXbbLog.logError(TAG, "sdcard error");
                                    showUpdateFailNotification(context);
                                }
                            } else {
                                checkUpdate();
                            }
                        }
                    }
                }, "antispam_phonelocation", codec.getDataVersion());
    }

    /**
     * Manual download of the address saved by the last check, driving the given progress bar and
     * buttons. With no pending address, for example after applyUpdate has cleared it, nothing
     * happens.
     */
    @Override
    public void bindViews(final ProgressBar progressBar, final Button startBtn,
            final ImageView imgRefresh) {
        DXbbLog.logError(TAG, "manualUpdate");
        String addr = Preferences.getDataUpdatePhoneLocationAddress();
        if (!TextUtils.isEmpty(addr)) {
            if (!isExternalStorageMounted()) {
                showUpdateFailToast(context);
            } else {
                // Set before the download so that refreshUpdate later goes through updateHandler
                // (event and toast) instead of a notification.
                Preferences.setDataUpdatePhoneLocationManualUpdate(true);

                FileUtils.clearDir(LOCATION_DIR);
                final int size = Preferences.getDataUpdatePhoneLocationSize();
                final String filename = getFileName(addr);
                final String filePath = LOCATION_DIR + File.separator + filename;
                // The "phone_location_type" tag is the same one cancelUpdate passes, so cancelling
                // stops this download.
                DataDownloadManager.getInstance().startDownload(context,
                        "phone_location_type", progressBar, startBtn,
                        imgRefresh, addr, size, filePath,
                        new DataDownloadManager.DownloadCallBack() {
                            @Override
                            public void onLoadingChanged(boolean result) {
                                DXbbLog.logDebug(TAG, "manual download: " + result);
                                // A failed download changes no state, so the address stays pending
                                // and a later manual run tries it again.
                                if (result) {
                                    try {
                                        FileUtils.copyFile(filePath, updateFile.getAbsolutePath());
                                        DXbbLog.logDebug(TAG, "copy loctaion update to:"
                                            + updateFile.getAbsolutePath());
                                    } catch (IOException e) {
                                        DXbbLog.logInfoWithThrowable(TAG, e.toString(), e);
                                        // A failed copy deletes the target file, and applyUpdate
                                        // and refreshUpdate still run afterwards.
                                        updateFile.delete();
                                    }
                                    applyUpdate(context);
                                    refreshUpdate();
                                }
                            }
                        });
            }
        }
    }

    /**
     * Built with no explicit Looper, so it binds to the thread that constructs the singleton, and
     * the event post and toast run there. The message content is ignored.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            EventBusFactory.globalBus.post(UpdateSuccessEvent
                    .create("phone_location_update"));
            showUpdateSuccessToast(context);
        }
    };

    /**
     * Takes the text after the last slash; for example, "a/b/loc.ldb" gives "loc.ldb". With no
     * slash, lastIndexOf returns -1 and the whole address comes back.
     */
    private String getFileName(String addr) {
        return addr.substring(addr.lastIndexOf("/") + 1);
    }

    /**
     * Seeds the update time only when none is stored (a value below 1), so a recorded time is
     * never overwritten.
     */
    public void initUpdateTime() {
        if (Preferences.getUpdatePhoneLocationTime() < 1) {
            Preferences.setUpdatePhoneLocationTime(System.currentTimeMillis());
        }
    }

    private void startDownload(Context context, String addr, final String dest) {
        DXbbLog.logDebug(TAG, "startDownload - " + addr);
        FileUtils.clearDir(LOCATION_DIR);
        DXHttpHelper.download(context, addr, dest, new DXHttpHelper.DownloadCallback() {
            @Override
            public void onDownloadComplete(Context ctx, boolean result) {
                DXbbLog.logDebug(TAG, "auto download: " + result);
                if (result) {
                    try {
                        FileUtils.copyFile(dest, updateFile.getAbsolutePath());
                        DXbbLog.logDebug(TAG, "copy loctaion update to:"
                                + updateFile.getAbsolutePath());
                    } catch (IOException e) {
                        DXbbLog.logInfoWithThrowable(TAG, e.toString(), e);
                        updateFile.delete();
                    }
                    applyUpdate(ctx);
                    refreshUpdate();
                }
            }
        });
    }

    @Override
    public void cancelUpdate() {
        DataDownloadManager.getInstance().cancel(
                "phone_location_type");
    }

    /**
     * The time is recorded first and a reload failure is only logged. The pending address is then
     * copied to the last-update key and cleared, leaving bindViews nothing to download again.
     */
    private void applyUpdate(Context context) {
        recordUpdateTime();
        try {
            codec.reload(context);
        } catch (IOException e) {
            DXbbLog.logInfoWithThrowable(TAG, e.toString(), e);
        }
        DFPreferenceManager.putString(
                "last_date_update_url_antispam_phonelocation",
                Preferences.getDataUpdatePhoneLocationAddress());
        Preferences.setDataUpdatePhoneLocationAddress("");
    }

    private void recordUpdateTime() {
        Preferences.setUpdatePhoneLocationTime(System.currentTimeMillis());
    }

    @Override
    public String getUpdateName() {
        long lastUpdateTime = Preferences.getUpdatePhoneLocationTime();
        String time = DateTimeUtils.getDateTimeString(context, lastUpdateTime,
                System.currentTimeMillis(), TimeZone.getDefault());
        // The shown version is the codec's data version plus a fixed 334; for example, 12 displays
        // as 346.
        int version = codec.getDataVersion() + 334;
        String dataInfo = context.getResources().getString(
                R.string.setting_data_update_data_location_summary, time, version);
        return dataInfo;
    }

    @Override
    public String getUpdateType() {
        // Returns the pending address, which is empty once applyUpdate has run.
        return Preferences.getDataUpdatePhoneLocationAddress();
    }

    @Override
    public void checkUpdate() {
        UpdateNotification.getInstance(context).notifyLocationUpdate();
    }

    @Override
    public void refreshUpdate() {
        // The flag set by startUpdate or bindViews picks how the result is reported.
        if (Preferences.isDataUpdatePhoneLocationManualUpdate()) {
            updateHandler.sendEmptyMessage(0);
        } else {
            UpdateNotification.getInstance(context).notifyUpdateSuccess();
        }
    }

    @Override
    public void onUpdateFinished() {
        long currentTimeMillis = Preferences
                .getLocationUpdateLastCheckTime();
        // Schedules the UPDATE_LOCATION broadcast to repeat every DATA_CHECK_INTERVAL, anchored at
        // the last recorded check time.
        SystemUtils.scheduleRepeatingBroadcast(context,
                currentTimeMillis,
                UpdateConfig.DATA_CHECK_INTERVAL,
                "com.daldato.dxbb.UPDATE_LOCATION",
                300000L);

    }
}
