/*
 * Reads the device call log through the ContentResolver and tracks the id of the newest entry. The
 * constructor loads that id asynchronously through CallLogManager and registers an observer on the
 * call-log URI. Each observer callback reloads the newest entry and only ever raises the cached
 * id. The query methods run synchronously on the caller's thread. Each excludes rows whose type is
 * 10 and sorts newest first, and each swallows failures, giving an empty list, false or null.
 */
package com.baidu.diting.phonedata;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.baidu.diting.calllog.CallLogManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.utils.DbUtils;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class CalllogStore implements ICallLogStore {

    private Context context;

    private List<CallLogModel> callLogs;

    private Bus bus;

    private ExecutorService executor;

    private long latestCallLogId = 0L;

    /**
     * Bound to the Looper of the constructing thread, so the store must be built on a thread that
     * has one; observer callbacks are delivered there.
     */
    private final Handler handler = new Handler();

    private final ContentObserver callLogObserver = new ContentObserver(handler) {

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Forwards to the two-argument form so both callback signatures refresh the id; the
            // two-argument override never calls back here, so there is no loop.
            onChange(selfChange, null);
        }

        @SuppressLint("Override")
        @Override
        public void onChange(boolean selfChange, Uri uri) {
            // 异步获取最新通话记录，更新序列号id
            CallLogManager.INSTANCE.getLatestCallLogAsync(1,
                    new CallLogManager.OnGetLatestCallLogListener() {

                        @Override
                        public void onLatestCallLogLoaded(CallLogModel calllog) {
                            // Keeps the id from going down: a notification whose newest row has a
                            // smaller id cannot move it back, and a null result leaves it
                            // untouched.
                            if (calllog != null
                                    && calllog.getId() > latestCallLogId) {
                                latestCallLogId = calllog.getId();
                            }
                        }

                    });
        }
    };

    /**
     * The initial id is set asynchronously, so getLatestCallLogId returns 0 until that load
     * completes; the application context is kept so the long-lived observer does not hold a
     * shorter-lived one.
     */
    CalllogStore(Context context, Bus bus) {
        this.context = context.getApplicationContext();
        callLogs = new ArrayList<>();
        CallLogManager.INSTANCE.getLatestCallLogAsync(1,
                new CallLogManager.OnGetLatestCallLogListener() {

                    @Override
                    public void onLatestCallLogLoaded(CallLogModel calllog) {
                        if (calllog != null) {
                            latestCallLogId = calllog.getId();
                        }
                    }

                });
        // notifyForDescendants is true, so changes under any sub-URI of the call log also trigger
        // the refresh.
        this.context.getContentResolver().registerContentObserver(
                CallLog.CONTENT_URI, true, callLogObserver);
    }

    /**
     * 获取最近一条通话记录序列id。
     * 
     * @return 通话记录序列号id
     */
    @Override
    public long getLatestCallLogId() {
        return latestCallLogId;
    }

    @Override
    public List<CallLogModel> getCallLogs() {
        Cursor cursor = null;
        List<CallLogModel> callLogModels = new ArrayList<CallLogModel>();
        try {
            cursor = this.context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, CallLogModel.FromCursorFactory.getProjection(),
                    Calls.TYPE + " <> 10", null,
                    Calls.DEFAULT_SORT_ORDER);
            // Any exception, including one from a null cursor, is swallowed and the rows read up
            // to that point are returned.
            while (cursor.moveToNext()) {
                callLogModels.add(CallLogModel.create(context, cursor));
            }
        } catch (Exception e) {

        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return callLogModels;
    }

    @Override
    public boolean hasCallLog(String phoneNumber, long date) {
        Cursor cursor = null;
        boolean isExit = false;
        try {
            // PHONE_NUMBERS_EQUAL compares numbers regardless of formatting, while date must equal
            // the given milliseconds exactly; any matching row makes the result true.
            cursor = this.context.getContentResolver().query(
                    CallLog.Calls.CONTENT_URI, CallLogModel.FromCursorFactory.getProjection(),
                    "PHONE_NUMBERS_EQUAL(number, ?) and date=?"
                            + " and " + Calls.TYPE + " <> 10",
                    new String[] { phoneNumber, String.valueOf(date) }, Calls.DEFAULT_SORT_ORDER);
            if (cursor != null && cursor.getCount() > 0) {
                isExit = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isExit;
    }

    @Override
    public CallLogModel getLatestCallLog() {
        DbUtils.CursorProvider callLogCursorProvider = new DbUtils.CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context
                        .getContentResolver()
                        .query(Calls.CONTENT_URI,
                                CallLogModel.FromCursorFactory.getProjection(),
                                Calls.TYPE + " <> 10",
                                null, Calls.DEFAULT_SORT_ORDER);
            }
        };

        DbUtils.DbCallable<CallLogModel> dbCallable = new DbUtils.DbCallable<CallLogModel>() {

            @Override
            public CallLogModel call(Cursor cursor) throws SQLException {
                CallLogModel latestCallLog = null;
                if (cursor != null) {
                    // DEFAULT_SORT_ORDER puts the newest date first, so the first row is the
                    // latest call; the cursor is closed on both branches and null is returned when
                    // it is empty.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                    } else {
                        latestCallLog = CallLogModel.create(context, cursor);
                        cursor.close();
                    }
                }
                return latestCallLog;
            }

        };
        return DbUtils.query(dbCallable, callLogCursorProvider);
    }
}
