/*
 * Sends success and failure statistics to DTStatsService over the AIDLService binder. init keeps
 * the application context once, then starts and binds the service. report sends through the binder
 * when connected; otherwise it queues the entry in cache and binds again. When the connection
 * comes up, onServiceConnected sends the queue in insertion order and clears it. All state is
 * static and shared by every caller.
 */
package com.baidu.diting.stats;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import com.baidu.android.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DTReportManager {
    private static Context appContext;
    /**
     * Set on connect and cleared on disconnect; report sends or queues depending on whether it is
     * null.
     */
    private static AIDLService service;
    /**
     * Each entry keeps the time it was queued, so it is delivered with that time, not the flush
     * time; adds and the flush both lock the list.
     */
    private static List<AIDLCacheModel> cache = new ArrayList<AIDLCacheModel>();

    private static ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            DebugLog.debug("DTStatsService is Disconncected");
            service = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder ibinder) {
            DebugLog.debug("DTStatsService is Connected");
            service = AIDLService.Stub.asInterface(ibinder);

            try {
                synchronized (cache) {
                    for (AIDLCacheModel m : cache) {
                        if (m != null) {
                            service.reportStat(m.key, m.flag, m.timestamp);
                        }
                    }
                    cache.clear();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Only the first non-null context is kept and later calls do nothing; a null context before
     * that only logs an error.
     */
    public synchronized static void init(Context context) {
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext();
            bindStatsService(appContext);
        } else if (appContext == null && context == null) {
            DebugLog.error("Context is null");
        }
    }

    private static void bindStatsService(Context context) {
        DebugLog.debug("check service is Connected ****************");
        if (context != null) {
            // The service is started as well as bound, so it keeps running apart from this
            // binding.
            Intent intent = new Intent(context, DTStatsService.class);
            intent.setAction("com.baidu.diting.stats.AIDLService");
            context.startService(intent);
            context.bindService(intent, connection,
                    Context.BIND_AUTO_CREATE);
        }
    }

    public static void report(Context context, String key, boolean isSuccess) {
        init(context);
        try {
            // Null or empty keys are dropped.
            if (!TextUtils.isEmpty(key)) {
                if (service != null) {
                    service.reportStat(key, isSuccess, System.currentTimeMillis());
                } else {
                    // Each report made while disconnected binds again, and the connection callback
                    // then sends everything queued.
                    synchronized (cache) {
                        cache.add(new AIDLCacheModel(key, isSuccess, System.currentTimeMillis()));
                    }
                    bindStatsService(context);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
