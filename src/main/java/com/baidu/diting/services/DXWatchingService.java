/*
 * onStartCommand decides on every start whether to watch, and an explicit change carried by the
 * intent wins over the stored preference. Watching is a Runnable on the main-thread Handler that
 * posts itself again. The watching flag keeps repeated starts from queuing a second loop.
 * stopWatching clears the flag and removes any pending post, and onDestroy calls it as well. Each
 * tick reads the front task and starts DXbbActivity when another dialer is on top.
 */
package com.baidu.diting.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.diting.dial.ui.XiaomiUtils;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.Preferences;

import java.util.List;

/**
 * Keeps the app the default dialer where the system can't be told so (all but MIUI): while the
 * setting is on, it watches the front task, and when another dial pad comes to the front it
 * opens this app's dialer instead. The extras "DEFAULT_DIALER_CHANGED" and
 * "DEFAULT_DIALER_SETTINGS" carry a new value of the setting.
 */
public class DXWatchingService extends Service {

    /**
     * One check per second.
     */
    static final long WATCH_INTERVAL_MS = 1000L;

    private final Handler handler = new Handler();

    private boolean watching;

    private final Runnable watchTask = new Runnable() {
        @Override
        public void run() {
            // The flag is checked first, so a run already dequeued when stopWatching is called
            // neither checks nor posts again.
            if (watching) {
                checkFrontActivity();
                handler.postDelayed(this, WATCH_INTERVAL_MS);
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean enabled;
        // The system restarts a sticky service with a null intent, and then the stored preference
        // decides.
        if (intent != null && intent.getBooleanExtra("DEFAULT_DIALER_CHANGED", false)) {
            enabled = intent.getBooleanExtra("DEFAULT_DIALER_SETTINGS", false);
        } else {
            enabled = Preferences.isSetDefaultDialer();
        }
        if (enabled && !XiaomiUtils.isMiui()) {
            if (!watching) {
                watching = true;
                handler.post(watchTask);
            }
            // START_STICKY makes the system restart the service if it is killed, so watching
            // resumes.
            return START_STICKY;
        }
        // Setting off, or on MIUI: stop the loop and the service. START_NOT_STICKY keeps the
        // system from restarting it.
        stopWatching();
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        stopWatching();
        super.onDestroy();
    }

    private void stopWatching() {
        watching = false;
        handler.removeCallbacks(watchTask);
    }

    private void checkFrontActivity() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top != null && isOtherDialer(top.getPackageName())) {
            // NEW_TASK is required to start an activity from a service context.
            startActivity(new Intent(Intent.ACTION_DIAL).setClass(this, DXbbActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private boolean isOtherDialer(String packageName) {
        // This app's own dial pad never counts as another dialer, so it never relaunches itself on
        // every tick.
        if (getPackageName().equals(packageName)) {
            return false;
        }
        // Any package with an activity for ACTION_DIAL counts as a dialer, and the package manager
        // is queried again on every tick.
        for (ResolveInfo info : getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_DIAL), 0)) {
            if (packageName.equals(info.activityInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
