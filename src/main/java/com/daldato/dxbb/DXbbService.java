/*
 * A sticky background service that watches the contacts, the call log, the firewall list and the
 * stranger-number tables, and takes last-call callbacks. Contact and call-log changes are
 * debounced into handler messages, and each message starts a new thread for the rebuild work. The
 * other observers reload their data on the main looper. onCreate registers the observers and
 * listeners, then starts call-state listening through a queued message. onDestroy reverses this
 * and asks for the service to be started again, while onStartCommand runs scheduled tasks passed
 * in as a nested intent.
 */
package com.daldato.dxbb;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.IOUtils;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.schedule.ScheduleManager;
import com.baidu.duphone.jni.SearchManager;
import com.daldato.dxbb.common.callstate.CallStateManager;
import com.daldato.dxbb.common.callstate.CallStateObserver;
import com.daldato.dxbb.common.callstate.LastCallHandler;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.firewall.FirewallProvider;
import com.daldato.dxbb.stranger.AsyncMarkedNumberManager;
import com.daldato.dxbb.stranger.StrangeNumberManager;
import com.daldato.dxbb.stranger.StrangerNumberProvider;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.StrangerNumberCallDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.MissedCallNotificationUtils;
import com.daldato.dxbb.widget.WidgetContactObserver;

import java.util.Map;

public class DXbbService extends Service implements LastCallHandler.LastCallListener {

    /**
     * Read by onStartCommand. When it is absent the value is -1, which matches no action.
     */
    public static final String EXTRA_ACTION = "action";

    public static final int ACTION_SCHEDULE_TASK = 0;

    private static final String LOG_TAG = "DXbbService";

    private static final int MSG_CALL_STATE = 1000;
    private static final int MSG_CONTACTS_CHANGED = 1001;
    private static final int MSG_CALL_LOG_CHANGED = 1002;


    private CallStateObserver callStateObserver;

    /**
     * Bound to the main looper, since the service is constructed on the main thread. The two
     * change codes each start a new thread, which keeps the rebuilds off the main thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (what == MSG_CALL_STATE) {
                callStateObserver.startListening();
            } else if (what == MSG_CONTACTS_CHANGED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onContactsChanged();
                    }
                }).start();
            } else if (what == MSG_CALL_LOG_CHANGED) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        onCallLogsChanged();
                    }
                }).start();
            }
        };
    };

    /**
     * With a null handler, onChange runs on a binder thread and only queues a message. Older
     * platforms call just the one-argument form, which forwards with a null uri; newer ones call
     * the two-argument form directly. Removing the pending message before queuing a new 50 ms one
     * merges bursts: ten changes 10 ms apart give one message 50 ms after the last.
     */
    private final ContentObserver contactsObserver = new ContentObserver(null) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onChange(selfChange, null);
        }

        // This overload is missing on older API levels, where it is only an ordinary method
        // reached from the one-argument form.
        @SuppressLint("Override")
        public void onChange(boolean selfChange, Uri uri) {
            DXbbLog.logError(LOG_TAG, "mContactsObserver,uri:" + uri);
            handler.removeMessages(MSG_CONTACTS_CHANGED);
            handler.sendEmptyMessageDelayed(MSG_CONTACTS_CHANGED, 50);
        };

    };

    /**
     * Debounced like contactsObserver, but its callbacks are delivered on handler's main looper.
     */
    private final ContentObserver callLogObserver = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            onChange(selfChange, null);
        };

        @SuppressLint("Override")
        public void onChange(boolean selfChange, Uri uri) {
            DXbbLog.logError(LOG_TAG, "mCallLogObserver,uri:" + uri);
            handler.removeMessages(MSG_CALL_LOG_CHANGED);
            handler.sendEmptyMessageDelayed(MSG_CALL_LOG_CHANGED, 50);
        };

    };



    /**
     * Reloads the black/white list on the main looper for every change, without debouncing.
     */
    ContentObserver firewallObserver = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            FirewallManager.reloadBlackWhiteList(getApplicationContext());
        };
    };

    /**
     * Reloads the marked numbers on the main looper for every change to the report table.
     */
    ContentObserver reportNumberObserver = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            DXbbLog.logError(LOG_TAG, "mReportNumberObserver change");
            MarkedStrangeNumberDataStore.load(getApplicationContext());
        };
    };

    /**
     * Marks reported numbers as ring-once on the main looper for every change to the marked-report
     * table.
     */
    ContentObserver ringOnceObserver = new ContentObserver(handler) {
        public void onChange(boolean selfChange) {
            DXbbLog.logError(LOG_TAG, "mRingonceObserver change");
            AsyncMarkedNumberManager.markReportedNumbersRingOnce(getApplicationContext());
        };
    };

    /**
     * Created in onCreate with this service as its listener, so its results reach onLastCall. It
     * is removed from CallStateManager in onDestroy.
     */
    private LastCallHandler lastCallHandler;

    /**
     * Used only as a started service; binding returns null.
     */
    @Override
    public IBinder onBind(final Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DXbbLog.logDebug(LOG_TAG, "service create");
        registerContentObservers();

        lastCallHandler = new LastCallHandler(this);
        CallStateManager.addListener(lastCallHandler);
        CallStateManager.addListener(PhoneStateManager.getInstance(this).getListener());

        callStateObserver = CallStateObserver.getInstance(this);
        // 监听通讯录，更新widget
        WidgetContactObserver.getInstance(this).register();
        this.getContentResolver().registerContentObserver(
                CallLog.Calls.CONTENT_URI,
                true,
                callLogObserver);
        // Below API 18 the service runs in the foreground with id 100 and an empty Notification,
        // which gives the process foreground priority.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(100, new Notification());
        }
        // Queued rather than called directly, so startListening runs on the main looper after
        // onCreate returns.
        handler.sendEmptyMessage(MSG_CALL_STATE);
    }

    /**
     * After tearing down the listeners and observers, it calls startService on itself, so
     * destroying the service requests a new start.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        DXbbLog.logDebug(LOG_TAG, "service destory");
        callStateObserver.stopListening();
        CallStateManager.removeListener(lastCallHandler);
        unregisterContentObservers();
        WidgetContactObserver.getInstance(this).unregister();

        Intent service = new Intent();
        service.setClass(this, DXbbService.class);
        startService(service);
    }

    /**
     * Queries the call-log ids newest first and compares the top id l (0 when the log is empty)
     * with the stored id. If the stored id is below l, l is saved and the result is true only when
     * the stored id was negative; otherwise the result is true. Example: stored 5, newest 7 saves
     * 7 and returns false; stored 7, newest 7 returns true. Any exception, including one from a
     * null cursor, leaves the initial true.
     */
    private boolean hasCallLogChanged() {
        boolean callLogChanged = true;
        ContentResolver r = getContentResolver();
        Cursor c = null;
        try {
            c = r.query(CallLog.Calls.CONTENT_URI, new String[] {
                    CallLog.Calls._ID
            },
                    null,
                    null,
                    CallLog.Calls._ID + " desc");
            long l = 0;
            if (c.moveToFirst()) {
                l = c.getLong(0);
            }
            long lastId = Preferences.getLastCallLogId();

            DXbbLog.logInfo(LOG_TAG, "lastCalllogId:" + lastId + ", current:" + l);

            if (lastId < l) {
                Preferences.setLastCallLogId(l);
                callLogChanged = (lastId < 0);
            } else {
                callLogChanged = true;
            }
        } catch (Exception e) {
            DXbbLog.logDebugWithThrowable(LOG_TAG, e.toString(), e);
        } finally {
            IOUtils.closeQuietly(c);
        }

        return callLogChanged;
    }


    /**
     * Runs on its own worker thread. A true result from hasCallLogChanged triggers the search
     * rebuild and CallLogManager's contact hook; a false result skips both.
     */
    private void onContactsChanged() {
        if (hasCallLogChanged()) {
            DXbbLog.logInfo(LOG_TAG, "contact changed");
            SearchManager.getInstance().rebuild();
            CallLogManager.INSTANCE.onContactChange();
        } else {
            DXbbLog.logInfo(LOG_TAG, "no contacts changed,ignore rebuild");
        }
    }

    /**
     * Runs on a worker thread. readyReportSet maps a number to its call log id as a Long. The
     * current number is cleared only after a report path is chosen.
     */
    private void onCallLogsChanged() {
        Context context = getApplicationContext();
        SearchManager.getInstance().rebuild();
        /**
         * 拨打陌生号码时号码上报
         */
        StrangerNumberCallDataStore.setAutoReportEnabled(true);
        // When no current number is set, only the rebuild and the final call-log hook run. If the
        // number has no entry in the map, it stays set and is checked again on the next call-log
        // change.
        String unknownNumber = StrangerNumberCallDataStore.getCurrentNumber();
        if (!TextUtils.isEmpty(unknownNumber)) {

            Map<?, ?> readyReportSet = DbUtils.getStrangerNumberIds(context);
            Long callLogId = (Long) readyReportSet.get(unknownNumber);
            if (callLogId != null) {
                // A shown dialog takes precedence and adds a ring-once record. Otherwise a pending
                // report adds a report record. When neither holds, nothing is written, but the
                // number is still cleared.
                if (StrangerNumberCallDataStore.isDialogShown()) {
                    DbUtils.addRingOnceRecord(context, unknownNumber, callLogId);
                } else if (StrangerNumberCallDataStore.isReportPending()) {
                    DbUtils.addReportRecord(context, unknownNumber, callLogId);
                }
                StrangerNumberCallDataStore.setCurrentNumber("");
            }
        }

        CallLogManager.INSTANCE.onCallLogsChange();
    }

    /**
     * Called through lastCallHandler. The call goes first to the missed-call notification, then to
     * the stranger-number manager.
     */
    @Override
    public void onLastCall(LastCallHandler.LastCallInfo call) {
        DXbbLog.logDebug(LOG_TAG, "onLastCall");
        MissedCallNotificationUtils.onLastCallUpdated(call, this);
        StrangeNumberManager.getInstance(this).handleLastCall(call);
    }


    /**
     * Each observer registered here is unregistered by unregisterContentObservers from onDestroy.
     */
    private void registerContentObservers() {
        ContentResolver resolver = getContentResolver();

        resolver.registerContentObserver(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                false,
                contactsObserver);

        resolver.registerContentObserver(
                CallLog.Calls.CONTENT_URI,
                false,
                callLogObserver);

        resolver.registerContentObserver(
                FirewallProvider.BlackWhiteListTable.CONTENT_URI,
                false,
                firewallObserver);

        resolver.registerContentObserver(
                StrangerNumberProvider.ReportNumberTable.CONTENT_URI,
                false,
                reportNumberObserver);

        resolver.registerContentObserver(
                StrangerNumberProvider.MarkedReportTable.CONTENT_URI,
                false,
                ringOnceObserver);
    }

    private void unregisterContentObservers() {
        ContentResolver resolver = getContentResolver();

        resolver.unregisterContentObserver(callLogObserver);
        resolver.unregisterContentObserver(contactsObserver);
        resolver.unregisterContentObserver(firewallObserver);
        resolver.unregisterContentObserver(reportNumberObserver);
        resolver.unregisterContentObserver(ringOnceObserver);
    }

    /**
     * START_STICKY makes the system recreate the service after it is killed and call this with a
     * null intent, hence the null check. Only ACTION_SCHEDULE_TASK acts: the Intent in the "data"
     * extra is handed to ScheduleManager.
     */
    @Override
    public int onStartCommand(final Intent intent, final int flags,
            final int startId) {
        if (intent != null) {
            int action = intent.getIntExtra(EXTRA_ACTION, -1);
            switch (action) {
            case ACTION_SCHEDULE_TASK:
                Intent task = intent.getParcelableExtra("data");
                ScheduleManager.INSTANCE.executeTask(task);
                break;
            default:
                // don't do anything
                break;
            }
        }

        return START_STICKY;
    }

}
