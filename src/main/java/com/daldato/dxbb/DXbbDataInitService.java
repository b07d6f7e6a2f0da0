/*
 * Loads the app's lookup data once per started intent, on the IntentService worker thread. The
 * steps run in order: firewall lists, phone label database, location data, marked stranger
 * numbers. It then announces completion on the global bus. The completion signal goes through a
 * Handler so that the bus post happens on the main looper.
 */
package com.daldato.dxbb;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.StopWatch;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.event.DataInitFinishEvent;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

public class DXbbDataInitService extends IntentService {

    private static final String LOG_TAG = "DXbbDataInitService";

    /**
     * Built while the service object is constructed on the main thread, so it posts on the main
     * looper even though onHandleIntent runs on the worker thread. The message code is ignored.
     */
    Handler dataInitHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            EventBusFactory.globalBus.post(DataInitFinishEvent.create());
        }

    };

    public DXbbDataInitService() {
        super("DXbbDataInitService");
    }

    private void notifyDataInitFinished() {
        dataInitHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();
        // Neither the firewall reload nor MarkedStrangeNumberDataStore.load is wrapped in a catch.
        // If either throws, the steps after it are skipped, including the finish notice.
        initFirewall();
        runInitTasks();
        stopWatch.getLapTime();
        stopWatch.stop();
    }

    private void initFirewall() {
        FirewallManager.reloadBlackWhiteList(this);
    }

    private void runInitTasks() {
        initPhoneLabelDatabase();
        initLocationData();
        initMarkedStrangeNumbers();
        notifyDataInitFinished();
    }

    private void initMarkedStrangeNumbers() {
        MarkedStrangeNumberDataStore.load(this);

    }

    private void initLocationData() {
        try{
            NaiveLocationCodec.getInstance().init(this);
            LocationUpdateManager.getInstance(this).initUpdateTime();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    private void initPhoneLabelDatabase() {
        // The flag is set only after initDatabase returns. A failure is logged and the setup is
        // tried again on the next intent.
        if (!Preferences.isPhoneLabelDatabaseInit()) {
            try {
                DXbbLog.logError(LOG_TAG, "initPhoneLabelDatabase");
                PhoneLabelDatabase phoneLabelDatabase = PhoneLabelDatabase.getInstance(getApplicationContext());
                phoneLabelDatabase.initDatabase(getApplicationContext());
                Preferences.setPhoneLabelDatabaseInit(true);
                DXbbLog.logError(LOG_TAG, "initPhoneLabelDatabase finish");
            } catch (Exception e) {
                DXbbLog.logException(e);
            }

        }
    }
}
