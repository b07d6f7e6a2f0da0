/*
 * Counts crashes through the process-wide default uncaught-exception handler, and runs a recovery
 * at the start that follows a chain of CRASH_LIMIT close crashes. init must come first: it
 * installs the handler and, when the stored count has reached the limit, resets it and posts
 * recover to the main looper. recover asks GetRecoverUpdateInfoStrategy for a version, then
 * download fetches and checks it on its own thread. Each step reaches the notification only as a
 * RecoverEvent on the private bus.
 */
package com.baidu.diting.crashrecover;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.baidu.android.debug.DebugFileLog;
import com.baidu.android.storage.StorageFactory;
import com.baidu.diting.net.callback.IProgressCallback;
import com.baidu.diting.net.proxy.ConnectionProxy;
import com.baidu.duphone.appupdate.AppUpdateInfo;
import com.baidu.duphone.appupdate.GetRecoverUpdateInfoStrategy;
import com.baidu.duphone.appupdate.IGetUpdateInfoStrategy;
import com.baidu.duphone.encrypt.MD5Util;
import com.daldato.dxbb.R;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.io.File;
import java.io.IOException;

/**
 * Notices when the app crashes again and again soon after it starts, and then fetches the
 * version that the update server offers for recovery, showing each step in a notification.
 * Crash times are kept in their own preferences file, as this runs before the app's settings
 * store is set up.
 */
public enum CrashRecoverManager implements Thread.UncaughtExceptionHandler {
    INSTANCE;

    /** This many crashes ... */
    static final int CRASH_LIMIT = 3;
    /** ... each within this time of the one before, make a crash loop. */
    static final long CRASH_INTERVAL_MS = 60 * 1000L;

    private static final String PREFS_NAME = "crash_recover";
    private static final String KEY_LAST_CRASH = "last_crash_time";
    private static final String KEY_CRASH_COUNT = "crash_count";

    private Application application;
    /**
     * The handler in place before init, so every crash, once counted, still gets the handling that
     * was there before.
     */
    private Thread.UncaughtExceptionHandler previousHandler;
    /**
     * With ThreadEnforcer.ANY, events may be posted from the download thread as well as from the
     * main thread; Otto delivers each event to subscribers on the thread that posts it.
     */
    private final Bus bus = new Bus(ThreadEnforcer.ANY, "crash_recover");
    private RecoverNotificationHandler notificationHandler;

    public void init(Application app) {
        application = app;
        // Skipping when this handler is already installed keeps a second init from saving it as
        // its own predecessor, which would make uncaughtException call itself without end.
        if (Thread.getDefaultUncaughtExceptionHandler() != this) {
            previousHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
        if (getPrefs().getInt(KEY_CRASH_COUNT, 0) >= CRASH_LIMIT) {
            // The count is cleared before recovering, so a later start recovers again only after
            // another full chain of close crashes.
            getPrefs().edit().putInt(KEY_CRASH_COUNT, 0).commit();
            // after the application has set up the rest of its start
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    recover();
                }
            });
        }
    }

    private SharedPreferences getPrefs() {
        return application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = getPrefs();
        // Example: a last crash stored at 10 000 ms and now at 55 000 ms give a gap of 45 000,
        // within 60 000, so the stored count goes up by one. A gap of 61 000, or no earlier crash
        // (stored time 0), restarts the count at 1.
        int count = now - prefs.getLong(KEY_LAST_CRASH, 0L) <= CRASH_INTERVAL_MS
                ? prefs.getInt(KEY_CRASH_COUNT, 0) + 1 : 1;
        // commit writes synchronously, since the process may end as soon as the crash is passed
        // on.
        prefs.edit().putLong(KEY_LAST_CRASH, now).putInt(KEY_CRASH_COUNT, count).commit();
        DebugFileLog.logCrash(thread.getName(), ex);
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }

    File getApkFile() throws IOException {
        return StorageFactory.getStorage(application, "recover").getFile("recover.apk", false);
    }

    private void post(RecoverEvent.Type type, Object data) {
        bus.post(new RecoverEvent(type, data));
    }

    private void recover() {
        if (notificationHandler == null) {
            notificationHandler = new RecoverNotificationHandler(application, bus);
        }
        // Registered before the first post, so the CHECKING event already has a subscriber.
        notificationHandler.register();
        post(RecoverEvent.Type.CHECKING, application.getString(R.string.crash_recover_checking));
        new GetRecoverUpdateInfoStrategy().getUpdateInfo(new IGetUpdateInfoStrategy.IGetUpdateInfoCallback() {
            @Override
            public void onUpdateInfoResult(int result, AppUpdateInfo info) {
                // A missing info counts as a failure even when an update is reported.
                if (result == IGetUpdateInfoStrategy.RESULT_HAS_UPDATE && info != null) {
                    download(info);
                } else {
                    post(RecoverEvent.Type.FAILED, application.getString(R.string.crash_recover_failed));
                }
            }
        });
    }

    private void download(final AppUpdateInfo info) {
        new Thread("CrashRecoverDownload") {
            @Override
            public void run() {
                try {
                    File apk = getApkFile();
                    apk.delete();
                    boolean ok = ConnectionProxy.download(info.appInfo.url, apk.getAbsolutePath(),
                            new IProgressCallback() {
                                @Override
                                public void onProgress(int requestId, Object data, long current, long total) {
                                    // Skipped when the total size is unknown; for example, 3 000
                                    // of 12 000 bytes posts 25.
                                    if (total > 0) {
                                        post(RecoverEvent.Type.DOWNLOAD_APK_PROGRESS, (int) (current * 100 / total));
                                    }
                                }
                            }, false);
                    // Only a finished download whose MD5 matches the server checksum, letter case
                    // ignored, is announced; anything else deletes the file and falls through to
                    // FAILED.
                    if (ok && MD5Util.md5File(apk.getAbsolutePath()).equalsIgnoreCase(info.appInfo.checksum)) {
                        post(RecoverEvent.Type.APK_READY, apk.getAbsolutePath());
                        return;
                    }
                    apk.delete();
                } catch (IOException e) {
                    // reported as a failed recovery below
                }
                post(RecoverEvent.Type.FAILED, application.getString(R.string.crash_recover_failed));
            }
        }.start();
    }
}
