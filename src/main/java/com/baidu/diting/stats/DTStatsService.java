/*
 * Bound service that takes report calls through its AIDL stub and turns each one into a stored
 * row. reportStat builds a query of tag, time and device id, adds the common device parameters
 * when its flag is true, and inserts the text through DTStatsDBManager. The lifecycle overrides
 * only log.
 */
package com.baidu.diting.stats;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.android.debug.DebugLog;

import java.util.HashMap;
import java.util.Map;

public class DTStatsService extends Service {

    /**
     * For calls from another process this runs on a binder thread. The text is the three pairs in
     * HashMap order, for example tag=dx_alive&time=123&ie=..., followed when flag is true by
     * &lc=...&ver=... and the other common pairs.
     */
    AIDLService.Stub binder = new AIDLService.Stub() {
        @Override
        public void reportStat(String tag, boolean flag, long time) throws RemoteException {
            Map<String, String> paramsMap = new HashMap<String, String>();
            String key = DTStatsContants.KEY_TAG;
            String value = tag;
            paramsMap.put(key, value);
            key = DTStatsContants.KEY_TIME;
            value = time + "";
            paramsMap.put(key, value);
            String imei = DTStatsCommon.getImei(DTStatsService.this);
            paramsMap.put(DTStatsContants.KEY_IE, imei);
            String reportText = DTStatsCommon.buildQueryString(paramsMap);
            if (flag) {
                reportText += "&" + DTStatsCommon.buildCommonParams(DTStatsService.this);
            }
            DTStatsDBManager.getInstance(DTStatsService.this).insertLog(reportText);
        }
    };

    @Override
    public void onCreate() {
        DebugLog.debug("DTStatsService onCreate");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.debug("DTStatsService onStartCommand");
        super.onStartCommand(intent, flags, startId);
        // START_REDELIVER_INTENT asks the system to restart the service after it is killed and to
        // deliver the last intent again.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onRebind(Intent intent) {
        DebugLog.debug("DTStatsService onRebind");
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        DebugLog.debug("DTStatsService onBind");
        return binder;
    }

}
