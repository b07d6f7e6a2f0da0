/*
 * Initializes the app when its process starts. A few setup steps run in every process; the rest
 * runs only when the current process name equals the package name. In that main process, a
 * main-thread handler staggers work after launch: the data init service starts at 3 s, stats
 * reporting is scheduled at 5 s, and the location and label update hooks run at 7 s. A task posted
 * for 10 s then calls the push manager's start3 and registers push filters. The handler must exist
 * before anything is scheduled, so onCreate builds it first.
 */
package com.daldato.dxbb;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.baidu.android.MigrationManager;
import com.baidu.android.PhoneTypeUtil;
import com.baidu.android.TipsProviderManager;
import com.baidu.android.app.BaseApplication;
import com.baidu.android.debug.DebugFileLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.push.PushServiceManager;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.crashrecover.CrashRecoverManager;
import com.baidu.diting.dial.ui.DialerManager;
import com.baidu.diting.dualsim.DualSimManager;
import com.baidu.diting.dualsim.commons.DualSimUtils;
import com.baidu.diting.notification.NotificationManagerHandler;
import com.baidu.diting.phonedata.PhoneDataManager;
import com.baidu.diting.schedule.ScheduleManager;
import com.baidu.diting.stats.DTStatsCommon;
import com.baidu.diting.stats.DTStatsManager;
import com.baidu.diting.timeline.TimeLineManager;
import com.baidu.duphone.jni.SearchManager;
import com.baidu.mobstat.StatService;
import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;

public class DuphoneApplication extends BaseApplication {

    /**
     * Filled on the first getChannel call and not reset afterwards.
     */
    private String channelId = null;

    private Handler handler;

    /**
     * Message ids read by the switch in handleMessage; each is sent once by its matching schedule
     * method.
     */
    private static final int MSG_START_SERVICE = 1;

    private static final int MSG_STATS_CHANNEL = 3;

    private static final int MSG_UPDATE_LOCATION = 4;

    private static final int MSG_SPARE = 5;

    // 3s
    private static final int DELAY_START_SERVICE_MS = 3 * 1000;

    // 5s
    private static final int DELAY_STATS_MS = 5 * 1000;

    private static final int DELAY_UPDATE_MS = 7 * 1000;

    private static final int DELAY_SPARE_MS = 8 * 1000;

    @TargetApi(9)
    private void enableStrictMode() {
        // strick mode
        if (Build.VERSION.SDK_INT > 9) {
            // Both policies detect every check they support and only log violations rather than
            // stopping the app.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
        }
    }

    public static DuphoneApplication getInstance() {
        // Returns whatever appContext holds; onCreate sets it to this instance, so this works only
        // after that point.
        return (DuphoneApplication) appContext;
    }

    public String getChannel() {
        if (channelId == null) {
            // The stats helper's device id serves as the channel value, and later calls return the
            // cached string.
            channelId = DTStatsCommon.getDeviceId2(this);
        }
        return channelId;
    }

    @Override
    public void onCreate() {
        try {
            // Class.forName initializes AsyncTask on the thread running onCreate, the main thread,
            // before other code can load it elsewhere.
            Class.forName("android.os.AsyncTask");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        PhoneTypeUtil.detectDevice();
        // A no-argument Handler binds to the current thread's looper, so every delayed message
        // below is handled on the main thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                Context context = getApplicationContext();
                switch (msg.what) {
                    case MSG_START_SERVICE:
                        startService(new Intent(context, DXbbDataInitService.class));
                        break;
                    case MSG_STATS_CHANNEL:
                        // Stats scheduling and channel setup run on a new thread so the main
                        // thread does not wait for them.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                DTStatsManager.scheduleReport(context);
                                StatService.setAppChannel(context, DTStatsCommon.getChannel(context), true);
                            }
                        }).start();
                        break;
                    case MSG_UPDATE_LOCATION:
                        updateLocationAndLabels();
                        break;
                }
            }

        };

        super.onCreate();
        // Set right after super.onCreate so getInstance returns this application to everything
        // initialized below.
        appContext = this;

        CrashRecoverManager.INSTANCE.init(this);

        DualSimUtils.APPLICATION_CONTEXT = this;
        DFPreferenceManager.init(this);
        // Only the process whose name equals the package name runs the block; other processes of
        // the app stop after preference setup.
        if (AppInfoManager.getInstance().getProcessName().equals(AppInfoManager.getInstance().getPackageName2())) {
            StopWatch watch = new StopWatch();
            watch.getElapsedTime();
            DebugLog.debug("1:" + System.currentTimeMillis());
            DebugFileLog.getInstance().start(this, "logs");
            // The three delayed messages fire at 3 s, 5 s and 7 s and are handled on the main
            // thread in that order.
            scheduleStartService();
            scheduleStatsChannel();
            scheduleUpdateLocation();

            DualSimManager.INSTANCE.init(this);
            ScheduleManager.INSTANCE.init(this);
            CallLogManager.INSTANCE.init(this);
            PhoneDataManager.INSTANCE.init(this);
            SearchManager.getInstance().init();
            TimeLineManager.INSTANCE.init(this);
            DialerManager.INSTANCE.init(this);
            MigrationManager.checkInstalled(this);
            TipsProviderManager.INSTANCE.init(this);

            // 推送延迟10s启动
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug("");
                    PushServiceManager.getInstance().start3();
                    setupPushFilter();
                }
            }, 10000);
            watch.getLapTime();
            watch.stop();
        }
    }

    private void setupPushFilter() {
        // feedback replies (3100) and yellow-page messages (7000)
        NotificationManagerHandler.INSTANCE.registerPushFilters();
    }

    private void scheduleUpdateLocation() {
        handler.sendEmptyMessageDelayed(MSG_UPDATE_LOCATION, DELAY_UPDATE_MS);
    }

    private void scheduleStartService() {
        handler.sendEmptyMessageDelayed(MSG_START_SERVICE, DELAY_START_SERVICE_MS);
    }

    private void scheduleStatsChannel() {
        handler.sendEmptyMessageDelayed(MSG_STATS_CHANNEL, DELAY_STATS_MS);
    }

    private void updateLocationAndLabels() {
        // Runs 7 s after launch via MSG_UPDATE_LOCATION and calls each manager's onUpdateFinished
        // hook, location first.
        LocationUpdateManager.getInstance(this).onUpdateFinished();
        LabelUpdateManager.getInstance(this).onUpdateFinished();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Releases the search engine set up in onCreate; Android does not call onTerminate on
        // production devices, only in emulated process environments.
        SearchManager.getInstance().release();
    }
}
