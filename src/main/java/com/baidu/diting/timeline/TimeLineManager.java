/*
 * Process-wide entry point for timeline data: contact recommends, call logs, "unlike" numbers and
 * recorded calls. init must run first, because it creates the database manager, a main-looper
 * handler, a ten-thread pool and the compute and update services. Fetch requests run on the pool,
 * post back through the handler, and publish their results as events on
 * EventBusFactory.timelineBus rather than returning them. Busy flags are set on the calling thread
 * and cleared on the main thread, and they drop repeat requests while a fetch is running. A
 * scheduled task refreshes data on the Constants interval and then uploads pending numbers and
 * deleted calls.
 */
package com.baidu.diting.timeline;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.util.Log;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.common.utils.Utils;
import com.baidu.android.debug.StopWatch;
import com.baidu.android.storage.DFPreferenceManager;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.phonedata.PhoneDataManager;
import com.baidu.diting.schedule.ScheduleManager;
import com.baidu.diting.timeline.db.TimeLineDBManager;
import com.baidu.diting.timeline.db.bean.BaseContactInfo;
import com.baidu.diting.timeline.db.bean.Call;
import com.baidu.diting.timeline.db.bean.ContactInfo;
import com.baidu.diting.timeline.db.bean.RecommendInfo;
import com.baidu.diting.timeline.event.CallLogsReadyEvent;
import com.baidu.diting.timeline.event.ContactsReadyEvent;
import com.baidu.diting.timeline.event.MissedCallLogsReadyEvent;
import com.baidu.diting.timeline.event.RecommendResetedEvent;
import com.baidu.diting.timeline.interfaces.ITimeLineDBManager;
import com.daldato.dxbb.EventBusFactory;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum TimeLineManager {

    /**
     * The single instance; every field stays null until init has run.
     */
    INSTANCE;

    private static final String TAG = "TimeLineDataManager";
    private static final int MAX_THREAD_COUNT = 10;

    private static final String CALL_INIT_PREF = "com.baidu.diting.timeline.callinit";
    private static final String LAST_UPDAATE_PREF = "com.baidu.diting.timeline.lastupdatetime";

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, one day; updateData uses it as the gap after which
     * stored recommends are cleared.
     */
    private static final long CLEAR_RECOMMENT_TIME = 24 * 60 * 60 * 1000;
    
    /**
     * readContact reads column 1 as the name and column 2 as the number, so the order of these
     * entries matters.
     */
    private static final String[] CONTACT_PROJECTION = {
        ContactsContract.CommonDataKinds.Phone._ID,
        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
        ContactsContract.PhoneLookup.NUMBER,
    };

    private ITimeLineDBManager dbManager;

    private Context context;
    private Handler handler;
    private ExecutorService threadPool;

    private ComputeService computeService;
    private UpdateService updateService;

    public static final String UPDATE_ACTION = "com.baidu.diting.timeline.UpdateTimelineData";

    /**
     * Runs on the ten-thread pool, so it may overlap other queued tasks such as
     * deleteAllRecommends; callers get no ordering between them.
     */
    public void insertRecommend(final RecommendInfo recommend) {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                dbManager.addRecommend(recommend);
            }
        });
    }

    public void deleteAllRecommends() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                dbManager.clearAll();
            }
        });
    }

    /**
     * True while a recommend fetch is queued or running. It is set here on the caller's thread and
     * reset on the main thread just before ContactsReadyEvent is posted.
     */
    private Boolean isGettingContacts = false;
    public void getAllRecommends() {
        if (!isGettingContacts) {
            isGettingContacts = true;
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    final List<ContactInfo> list = new ArrayList<ContactInfo>();
                    // The first fetch ever builds the recommends from device contacts before
                    // reading them back.
                    if (!computeService.isRecommendInited()) {
                        computeService.initRecommends();
                    }
                    List<RecommendInfo> recommends = dbManager.getRecommends();
                    for (RecommendInfo recommendInfo : recommends) {
                        // A recommend whose number matches no phone row comes back null and is
                        // left out of the event.
                        ContactInfo contactInfo = recommendToContact(recommendInfo);
                        if (contactInfo != null) {
                            list.add(contactInfo);
                        }
                    }
                    // Handing the result to the main looper means the flag reset and the event
                    // post both happen on the main thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            isGettingContacts = false;
                            EventBusFactory.timelineBus.post(new ContactsReadyEvent(list));
                        }
                    });
                }
            });
        }
    }

    /**
     * The stored recommends, read on the calling thread (which waits until the database is open).
     */
    public List<RecommendInfo> getRecommdendsSync() {
        return dbManager.getRecommends();
    }

    /**
     * Guards ALL fetches the same way isGettingContacts guards recommends; it is cleared only when
     * an ALL result is posted.
     */
    private Boolean isGettingCallLogs = false;

    public void getAllCallLogs() {
        DXbbLog.logMessage("getAllCallLogs:isGettingCallLogs[" + isGettingCallLogs + "]");
        if (!isGettingCallLogs) {
            isGettingCallLogs = true;
            getCallLogs(CallLogFilter.ALL);
        }
    }

    private boolean isGettingMissed = false;

    public void getMissedCallLogs() {
        DXbbLog.logMessage("getMissedCallLogs:isGettingMissed[" + isGettingMissed + "]");
        if (!isGettingMissed) {
            isGettingMissed = true;
            getCallLogs(CallLogFilter.MISSED);
        }
    }

    /**
     * Public and flag-free, so calling it directly skips the duplicate guards. The runnable posted
     * at the end still clears the matching flag for ALL or MISSED.
     */
    public void getCallLogs(final CallLogFilter filter) {
        DXbbLog.logMessage("getCallLogs:" + filter.name());
        threadPool.execute(new Runnable() {

            @Override
            public void run() {
                boolean enable = Preferences.isCallLogDisplayEnabled();
                // The value handed to CallLogManager is 1 for ALL and 72 for MISSED; any other
                // filter keeps 1.
                int mark = 1;
                switch (filter) {
                    case ALL:
                        mark = 1;
                        break;
                    case MISSED:
                        mark = 72;
                        break;
                }
                List<CallLogModel> callLogs = CallLogManager.INSTANCE.getCallLogs(mark, enable);
                // Raw list of ContactInfo items, each set to item type 2. A null call-log result
                // yields an empty list, and an event is still posted.
                final List infos = new ArrayList();
                if (callLogs != null) {
                    for (CallLogModel callLogModel : callLogs) {
                        ContactInfo info = new ContactInfo(callLogModel, BaseContactInfo.ContactType.CALLLOG);
                        info.setItemType(2);
                        infos.add(info);
                    }
                }
                DXbbLog.logMessage("getCallLogs:callLog[" + (callLogs == null ? 0 : callLogs.size()) + "]|list["
                        + infos.size() + "]");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        DXbbLog.logMessage("getCallLogsfinish:" + filter.name());
                        // Filters other than ALL and MISSED post no event and clear no flag.
                        if (filter == CallLogFilter.ALL) {
                            EventBusFactory.timelineBus.post(new CallLogsReadyEvent(infos));
                            isGettingCallLogs = false;
                        } else if (filter == CallLogFilter.MISSED) {
                            EventBusFactory.timelineBus.post(new MissedCallLogsReadyEvent(infos));
                            isGettingMissed = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Periodic task: it refreshes data, then uploads unlike numbers, then deleted calls. Each
     * upload checks the current thread, so it runs inline off the main thread and is queued on the
     * pool when on it.
     */
    private Runnable updateDataRunnable = new Runnable() {

        @Override
        public void run() {
            updateData();
            uploadUnlikeNumbers();
            uploadDeletedCallLogs();
        }
    };

    private void updateData() {
        Log.d(TAG, "updateData");
        if (!updateService.isUpdated()) {
            // When no time is stored yet, the default is now, so the first failed update measures
            // a gap of about 0 and clears nothing.
            long createTime = DFPreferenceManager.getLong(LAST_UPDAATE_PREF, System.currentTimeMillis());
            Log.d(TAG, "updateData fail");
            // The stored time is rewritten on every run, so this measures the gap since the
            // previous run, not since the last success. Example: a run 25 hours after the one
            // before, with a failed update, clears all recommends.
            if (System.currentTimeMillis() - createTime >= CLEAR_RECOMMENT_TIME) {
                Log.d(TAG, "clear recommends");
                deleteAllRecommends();
            }
        } else {
            Log.d(TAG, "updateData success");
        }

        // Written whether or not the update succeeded.
        DFPreferenceManager.putLong(LAST_UPDAATE_PREF, System.currentTimeMillis());

        // 发送重置的消息
        handler.post(new Runnable() {
            @Override
            public void run() {
                // RecommendResetedEvent is posted on the main thread after every run, success or
                // not.
                EventBusFactory.timelineBus.post(new RecommendResetedEvent());
            }
        });
        // The run time is also stored under the shared key from Constants.
        DFPreferenceManager.putLong(Constants.UPDATE_TIME_KEY, System.currentTimeMillis());
    }

    /**
     * Sends stored unlike numbers through UpdateService. This work never runs on the main thread:
     * it runs inline on a worker thread and is queued on the pool otherwise.
     */
    private void uploadUnlikeNumbers() {
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            updateService.sendUnlikeNumbers();
        } else {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    updateService.sendUnlikeNumbers();
                }
            });
        }
    }

    /**
     * Passes every call recorded in the database to UpdateService, following the same main-thread
     * rule as uploadUnlikeNumbers.
     */
    private void uploadDeletedCallLogs() {
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            updateService.sendDeletedCallLogs(dbManager.getCalls());
        } else {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    updateService.sendDeletedCallLogs(dbManager.getCalls());
                }
            });
        }

    }

    /**
     * Stores the number locally first, then sends it. The pair runs on the pool when called from
     * the main thread and inline otherwise.
     */
    public void addUnlikeNumber(final String number) {
        if (Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    dbManager.addContactNumber(number);
                    updateService.sendUnlikeNumber(number);
                }
            });
        } else {
            dbManager.addContactNumber(number);
            updateService.sendUnlikeNumber(number);
        }
    }

    /**
     * Records the newest call-log entry as a number and date; nothing is stored when there is no
     * latest entry.
     */
    public void addLatestCall() {
        threadPool.execute(new Runnable() {
            @Override
            public void run() {
                CallLogModel model = PhoneDataManager.INSTANCE.getCallLogStore().getLatestCallLog();
                if (model != null) {
                    dbManager.addCall(Call.create(model.getNumber(), model.getDate()));
                }
            }
        });
    }

    /**
     * Must be called once before any other method, since every other member reads the fields set
     * here. The periodic update is registered with the two-hour interval passed for both timing
     * arguments, and the database is opened on the pool rather than the caller's thread.
     */
    public void init(Context context) {
        StopWatch stopWatch = new StopWatch();
        stopWatch.getElapsedTime();
        this.context = context.getApplicationContext();
        this.dbManager = TimeLineDBManager.getInstance();
        this.handler = new Handler(Looper.getMainLooper());
        this.threadPool = Executors.newFixedThreadPool(MAX_THREAD_COUNT);
        this.computeService = new ComputeService(this.context, EventBusFactory.timelineBus, dbManager);
        this.updateService = new UpdateService(this.context, dbManager);

        DFPreferenceManager.getLong(Constants.UPDATE_TIME_KEY, 0l);
        ScheduleManager.INSTANCE.registerBackThreadIntervalTask(UPDATE_ACTION, updateDataRunnable,
                Constants.UPDATE_INTERVAL_MILLIS, Constants.UPDATE_INTERVAL_MILLIS);

        this.threadPool.execute(new Runnable() {
            @Override
            public void run() {
                dbManager.init(TimeLineManager.this.context);
                // On the first launch, while the flag is still false, the database is closed
                // straight after init and the flag is set. Later launches leave it open.
                if (!DFPreferenceManager.getBoolean(CALL_INIT_PREF, false)) {
                    dbManager.close();
                    DFPreferenceManager.putBoolean(CALL_INIT_PREF, true);
                }
            }
        });
        stopWatch.stop();
        stopWatch.getLapTime();
    }

    /**
     * Finds the first phone row whose number matches the recommend's number under
     * PHONE_NUMBERS_EQUAL. It builds a RECOMMEND item from that row's name and number and the
     * recommend's data type. It returns null when no row matches or the query throws.
     */
    private ContactInfo recommendToContact(RecommendInfo recommend) {
        Cursor cursor = null;
        ContactInfo contactInfo = null;
        try {
            cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[]{Phone.DISPLAY_NAME, Phone.NUMBER},
                    "PHONE_NUMBERS_EQUAL(data1, ?)",
                    new String[]{recommend.getNumber()}, null);
            // The body returns on the first row, so at most one row is ever read.
            while (cursor.moveToNext()) {
                contactInfo = new ContactInfo();
                contactInfo.setType(BaseContactInfo.ContactType.RECOMMEND);
                contactInfo.setDataType(recommend.getDataType());

                String name = cursor.getString(0);
                String number = cursor.getString(1);
                contactInfo.setDisplayName(name);
                // The display number is formatted, while setNumber keeps the raw stored value.
                contactInfo.setDisplayNumber(Utils.formatPhoneNumber(number));
                contactInfo.setName(name);
                contactInfo.setNumber(number);
                contactInfo.setItemType(0);
                return contactInfo;
            }
        } catch (Exception e) {
            Log.e(TAG, e.getStackTrace().toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return contactInfo;
    }

    /**
     * Normalizes the number with the custom IP dial prefix, then looks it up through the
     * PhoneLookup filter URI and reads the first match. It returns a model with null name and
     * number rather than null when nothing matches.
     */
    private ContactModel getContactByNumber(String number) {
        final String queryNumber = PhoneNumberUtils.normalizeNumber(number,
                Preferences.getCustomIpDialPrefix());
        DbUtils.CursorProvider cursorProvider = new DbUtils.CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                Uri uri = Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(queryNumber));
                String[] projection = CONTACT_PROJECTION;
                return context.getContentResolver().query(
                        uri, projection, null, null, null);
            }
        };

        ContactModel contact = (ContactModel)DbUtils.query(new DbUtils.DbCallable() {
            @Override
            public Object call(Cursor cursor) throws SQLException {
                return readContact(cursor);
            }

            public ContactModel readContact(Cursor cursor) throws SQLException {
                ContactModel contact = null;
                if (cursor != null) {
                    // The cursor is closed on both branches here, whether or not a row was found.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                    } else {
                        contact = new ContactModel(cursor.getString(1),
                                cursor.getString(2));
                        cursor.close();
                    }
                }
                return contact;
            }
        }, cursorProvider);

        // Callers always get an object; a missing contact appears as null fields, not a null
        // reference.
        if (contact == null) {
            contact = new ContactModel(null, null);
        }

        return contact;
    }
}
