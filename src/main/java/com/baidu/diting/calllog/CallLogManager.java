/*
 * Keeps an in-memory copy of the device call log, with each entry carrying the contact name found
 * for its number. It serves filtered or per-number merged views of that copy and deletes rows from
 * the system call log. Requests arrive as messages on one background HandlerThread, which builds
 * the list itself and hands filtering and deleting to a cached thread pool; results go back to
 * listeners on the main thread. A read-write lock guards the shared list, and a null list means it
 * must be rebuilt, so async getters queue a load ahead of their own message. Change notifications
 * drop and rebuild the list, then tell the registered list listeners on the main thread.
 */
package com.baidu.diting.calllog;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.CallLog;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.debug.DebugLog;
import com.baidu.diting.dualsim.DualSimManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.model.CallLogModel.CallType;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.model.MergedCallLogModel;
import com.daldato.dxbb.stranger.StrangerNumberProvider;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.widget.WidgetUtils;
import com.daldato.dxbb.widget.model.CallStatsModel;
import com.daldato.phonelocation.PhoneNumberUtils;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * An enum with one constant gives a single process-wide instance. init must run before the other
 * methods, because the context, handlers, locks, pool and listener lists are all created there.
 */
public enum CallLogManager {

    INSTANCE;

    private static final String TAG = "CallLogManager";

    /**
     * Column order matters: getContactByNumber reads the display name at index 1 and the number at
     * index 2.
     */
    private static final String[] CONTACT_PROJECTION = new String[]{BaseColumns._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.NUMBER,};

    /**
     * Message codes for the background handler built in init; each code is dispatched to one
     * ...Internal method.
     */
    private static final int MESSAGE_LOAD_CALLLOGS = 0;

    private static final int MESSAGE_GET_CALLLOGS = 1;

    private static final int MESSAGE_GET_CALLLOGS_BY_NUMBER = 2;

    private static final int MESSAGE_DELETE_CALLLOGS = 3;

    private static final int MESSAGE_DELETE_CALLLOGS_BY_NUMBER = 4;

    private static final int MESSAGE_CALLLOG_CHANGE = 5;

    private static final int MESSAGE_CONTACT_CHANGE = 6;

    private static final int MESSAGE_GET_LATEST_CALLLOG = 7;

    /**
     * Filter bits are combined with OR. FLAG_ALL makes every log pass the type test in
     * filterCallLog and getSqlCondition, and the latest-log scans always set it on the log side,
     * so any flag containing it stops at the first log.
     */
    public static final int FLAG_ALL = 1;

    public static final int FLAG_INCOMING = 1 << 1;

    public static final int FLAG_OUTGOING = 1 << 2;

    public static final int FLAG_MISSED = 1 << 3;

    public static final int FLAG_NO_NAME = 1 << 4;

    /**
     * Read only by filterCallLog, and there only when FLAG_NO_NAME is absent.
     */
    public static final int FLAG_NO_MARKED = 1 << 5;

    /**
     * Only filterCallLog reads this bit; getSqlCondition and the latest-log scans ignore it.
     */
    public static final int FLAG_RINGONCE = 1 << 6;

    /**
     * Bundle keys shared by the public async methods and the Internal handlers that unpack them.
     */
    private static final String KEY_NUMBER = "number";

    private static final String KEY_FLAG = "flag";

    private static final String KEY_MERGE = "merge";

    /**
     * Set from the Application in init and used for every ContentResolver call and lookup in this
     * class.
     */
    private Context mContext;

    /**
     * Bound to the dedicated HandlerThread, which handles messages one at a time in send order. A
     * load queued before a get therefore finishes before the get is unpacked.
     */
    private Handler mHandler;

    /**
     * Bound to the main looper; every listener callback is posted through it.
     */
    private Handler mUIHandler;

    /**
     * Runs the filter and delete tasks off the handler thread. Several tasks can run at once, so
     * each one reads mCallLogs under the read lock.
     */
    private ExecutorService mThreadPool;

    /**
     * Readers of mCallLogs take the read lock; loadCallLogsInternal holds the write lock while
     * building the list, and dealCallLogChangeInternal holds it while clearing it.
     */
    private ReentrantReadWriteLock mLock;

    private ReentrantReadWriteLock.ReadLock mReadLock;

    private ReentrantReadWriteLock.WriteLock mWriteLock;

    /**
     * Cached logs in the order of the call log query. Null means not yet loaded or cleared for a
     * reload; an empty list means a load ran but found no rows or failed early.
     */
    private List<CallLogModel> mCallLogs;

    /**
     * Listeners are held softly; a cleared reference is skipped when notifying but stays in the
     * list.
     */
    private List<SoftReference<OnListChangeListener>> mListChangeListeners;

    private List<SoftReference<OnItemChangeListener>> mItemChangeListeners;

    /**
     * While true, dealCallLogChangeInternal ignores change messages and keeps the cached list as
     * it is.
     */
    private AtomicBoolean mIgnoreCallLogChange = new AtomicBoolean(false);

    /**
     * Set when a load got no cursor, an empty cursor or an exception; reTryLoadCallLogs consumes
     * it to start one more load.
     */
    private AtomicBoolean mRetryInit = new AtomicBoolean(false);

    /**
     * <p>初始化
     */
    public void init(Application context) {
        this.mContext = context;

        mThreadPool = Executors.newCachedThreadPool();
        mListChangeListeners = new ArrayList<SoftReference<OnListChangeListener>>();
        mItemChangeListeners = new ArrayList<SoftReference<OnItemChangeListener>>();

        mLock = new ReentrantReadWriteLock();
        mReadLock = mLock.readLock();
        mWriteLock = mLock.writeLock();

        // Dedicated looper thread for mHandler. It is started here and never quit in this class.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();

        mHandler = new Handler(handlerThread.getLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MESSAGE_LOAD_CALLLOGS:
                        loadCallLogsInternal();
                        break;
                    case MESSAGE_GET_CALLLOGS:
                        getCallLogsAsyncInternal(msg);
                        break;
                    case MESSAGE_GET_CALLLOGS_BY_NUMBER:
                        getCallLogsByNumberInternal(msg);
                        break;
                    case MESSAGE_DELETE_CALLLOGS:
                        deleteCallLogsInternal(msg);
                        break;
                    case MESSAGE_DELETE_CALLLOGS_BY_NUMBER:
                        deleteCallLogsByNumberInternal(msg);
                        break;
                    case MESSAGE_CALLLOG_CHANGE:
                        dealCallLogChangeInternal();
                        break;
                    case MESSAGE_CONTACT_CHANGE:
                        dealContactChangeInternal();
                        break;
                    case MESSAGE_GET_LATEST_CALLLOG:
                        getLatestCallLogInternal(msg);
                        break;
                }
                // Returning true marks every message as handled, unknown codes included, so no
                // default handling runs.
                return true;
            }
        });
        mUIHandler = new Handler(Looper.getMainLooper());

        // The first load is only queued, so init returns before the query finishes. Synchronous
        // getters called right after it can still find a null list and return empty results.
        loadCallLogs();
    }

    public void loadCallLogs() {
        synchronized (CallLogManager.INSTANCE) {
            // Nulling the list is what makes the queued load query again, since
            // loadCallLogsInternal does nothing when the list is already set.
            mCallLogs = null;
            mHandler.sendEmptyMessage(MESSAGE_LOAD_CALLLOGS);
        }
    }

    public void reTryLoadCallLogs() {
        // Acts only after a load flagged a failure or an empty result. The flag is cleared first,
        // so later calls do nothing until another load sets it again.
        if (mRetryInit.get()) {
            mRetryInit.set(false);
            loadCallLogs();
        }
    }

    /**
     * <p>获取通话记录
     */
    public void getCallLogsAsync(final int flag, final boolean merge,
            final OnGetCallLogsListener listener) {
        Message message = mHandler.obtainMessage(MESSAGE_GET_CALLLOGS);

        Bundle data = new Bundle();
        data.putBoolean(KEY_MERGE, merge);
        data.putInt(KEY_FLAG, flag);
        message.setData(data);
        // The listener is held through a SoftReference. If nothing else keeps it reachable, it may
        // be collected, and then no callback is delivered.
        message.obj = new SoftReference<OnGetCallLogsListener>(listener);

        // Any needed load is queued ahead of the get message, and the single handler thread
        // finishes that load before it unpacks the get.
        loadCallLogsIfNeeded();
        mHandler.sendMessage(message);
    }

    /**
     * Runs on the caller's thread. If the list is null (not yet loaded or being rebuilt), filter
     * throws and the catch returns an empty list.
     */
    public List<CallLogModel> getCallLogs(int flag, boolean merge) {
        List<CallLogModel> result = null;

        mReadLock.lock();

        try {
            if (merge) {
                result = merge(filter(mCallLogs, flag));
            } else {
                result = filter(mCallLogs, flag);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new ArrayList<CallLogModel>();
            }
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return result;
    }

    /**
     * <p>根据号码获取通话记录
     */
    public void getCallLogsByNumberAsync(final int flag, final String number, final boolean merge,
            final OnGetCallLogsListener listener) {
        // Each check may queue a load. A load that runs after the list is set, as the second one
        // normally does, returns without querying.
        loadCallLogsIfNeeded();

        Message message = mHandler.obtainMessage(MESSAGE_GET_CALLLOGS_BY_NUMBER);

        Bundle data = new Bundle();
        data.putInt(KEY_FLAG, flag);
        data.putBoolean(KEY_MERGE, merge);
        data.putString(KEY_NUMBER, number);
        message.setData(data);
        message.obj = new SoftReference<OnGetCallLogsListener>(listener);

        loadCallLogsIfNeeded();
        mHandler.sendMessage(message);
    }

    /**
     * Same as getCallLogs, but only logs whose normalized number equals the given one pass; a null
     * list also yields an empty list.
     */
    public List<CallLogModel> getCallLogsByNumber(int flag, String number, boolean merge) {
        List<CallLogModel> result = null;

        mReadLock.lock();

        try {
            if (merge) {
                result = merge(filter(mCallLogs, flag, number));
            } else {
                result = filter(mCallLogs, flag, number);
            }
        } catch (Exception e) {
            if (result == null) {
                result = new ArrayList<CallLogModel>();
            }
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return result;
    }

    /**
     * No load is queued, because deletion works on the provider directly and never reads the
     * cached list.
     */
    public void deleteCallLogsAsync(int flag, OnDeleteCompleteListener listener) {
        Message message = mHandler.obtainMessage(MESSAGE_DELETE_CALLLOGS);

        Bundle data = new Bundle();
        data.putInt(KEY_FLAG, flag);
        message.setData(data);
        message.obj = new SoftReference<OnDeleteCompleteListener>(listener);

        mHandler.sendMessage(message);
    }

    public void deleteCallLogs(int flag) {
        // The provider delete runs on the caller's thread. The cached list isn't touched here and
        // keeps its old rows until a change message or loadCallLogs rebuilds it.
        String selection = getSqlCondition(flag);
        try {
            mContext.getContentResolver()
                    .delete(CallLog.Calls.CONTENT_URI, selection, null);
            deleteReport(selection, null);
        } catch (Exception e) {
            // A failure in either delete is only logged; if the provider delete throws, the mirror
            // delete in deleteReport is skipped.
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    public void deleteCallLogsByNumberAsync(int flag, String number,
                                            OnDeleteCompleteListener listener) {
        Message message = mHandler.obtainMessage(MESSAGE_DELETE_CALLLOGS_BY_NUMBER);

        Bundle data = new Bundle();
        data.putInt(KEY_FLAG, flag);
        data.putString(KEY_NUMBER, number);
        message.setData(data);
        message.obj = new SoftReference<OnDeleteCompleteListener>(listener);

        mHandler.sendMessage(message);
    }

    public void deleteCallLogsByNumber(int flag, String number) {
        // The selection combines the type clause with a number match and quotes the number inline;
        // see the two-argument getSqlCondition.
        String selection = getSqlCondition(flag, number);
        try {
            mContext.getContentResolver()
                    .delete(CallLog.Calls.CONTENT_URI, selection, null);
            deleteReport(selection, null);
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        }
    }

    /**
     * Rows are matched by _ID only, and null models are skipped. Unlike the other delete methods,
     * provider exceptions are not caught here and reach the caller.
     */
    public void deleteCallLogsByLogs(List<CallLogModel> models) {
        if (models == null || models.isEmpty()) {
            return;
        }

        List<Long> ids = new ArrayList<>();
        for (CallLogModel log : models) {
            if (log != null) {
                ids.add(log.getId());
            }
        }

        // Example: models with ids 4 and 9 give "_id in (4,9)".
        String joinedIds = "(" + TextUtils.join(",", ids) + ")";
        Uri uri = CallLog.Calls.CONTENT_URI;
        String where = Calls._ID + " in " + joinedIds;
        mContext.getContentResolver().delete(uri, where, null);
        deleteReport(where, null);
    }

    public void getLatestCallLogAsync(int flag, OnGetLatestCallLogListener listener) {
        Message message = mHandler.obtainMessage(MESSAGE_GET_LATEST_CALLLOG);

        Bundle data = new Bundle();
        data.putInt(KEY_FLAG, flag);
        message.setData(data);
        message.obj = new SoftReference<OnGetLatestCallLogListener>(listener);

        // Queues a load if needed, because getLatestCallLogInternal reads the cached list on the
        // handler thread right after.
        loadCallLogsIfNeeded();
        mHandler.sendMessage(message);
    }

    // Returns the first log matching the flag, or null if none matches.
    public CallLogModel getLatestCallLog(int flag, String number) {
        CallLogModel result = null;

        mReadLock.lock();

        try {
            // The number filter uses the same flag, so a log reaches the loop only after
            // filterCallLog accepted it. The loop then also requires a direction or no-name bit to
            // match.
            List<CallLogModel> logs = filter(mCallLogs, flag, number);
            for (int i = 0, j = logs.size(); i < j; ++i) {
                result = logs.get(i);

                // tmpFlag describes the log in flag bits. With flag FLAG_MISSED (8), an incoming
                // log gives 1|2=3 and 3&8=0, so it is skipped; a missed log gives 1|8=9 and 9&8=8,
                // so the loop stops on it.
                int tmpFlag = FLAG_ALL;

                switch (result.getType()) {
                    case INCOMING:
                        tmpFlag |= FLAG_INCOMING;
                        break;
                    case MISSED:
                        tmpFlag |= FLAG_MISSED;
                        break;
                    case OUTGOING:
                        tmpFlag |= FLAG_OUTGOING;
                        break;
                }

                // An empty name adds FLAG_NO_NAME, so a flag of FLAG_NO_NAME alone finds the first
                // unnamed log.
                if (TextUtils.isEmpty(result.getName())) {
                    tmpFlag |= FLAG_NO_NAME;
                }

                if ((tmpFlag & flag) > 0) {
                    break;
                }

                result = null;
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return result;
    }

    /**
     * FLAG_ALL matches every log, so this returns the first log for the number in list order. That
     * order follows Calls.DEFAULT_SORT_ORDER, which puts the newest call first.
     */
    public CallLogModel getLatestCallLog(String number) {
        return getLatestCallLog(FLAG_ALL, number);
    }

    /**
     * Scans the whole cached list without filterCallLog, so FLAG_RINGONCE and FLAG_NO_MARKED have
     * no effect here. A ring-once log passes only through FLAG_ALL or FLAG_NO_NAME, and a null
     * list throws inside the try, which yields null.
     */
    public CallLogModel getLatestCallLog(int flag) {
        CallLogModel result = null;

        mReadLock.lock();

        try {
            for (int i = 0, j = mCallLogs.size(); i < j; ++i) {
                result = mCallLogs.get(i);

                int tmpFlag = FLAG_ALL;

                switch (result.getType()) {
                    case INCOMING:
                        tmpFlag |= FLAG_INCOMING;
                        break;
                    case MISSED:
                        tmpFlag |= FLAG_MISSED;
                        break;
                    case OUTGOING:
                        tmpFlag |= FLAG_OUTGOING;
                        break;
                }

                if (TextUtils.isEmpty(result.getName())) {
                    tmpFlag |= FLAG_NO_NAME;
                }

                if ((tmpFlag & flag) > 0) {
                    break;
                }

                result = null;
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return result;
    }

    /**
     * Sums durations per direction. Anything not OUTGOING, including missed calls, counts as
     * incoming. The ThisMonth totals include only logs that WidgetUtils.isSameMonth accepts.
     * If iteration throws, the sums reached so far are returned.
     */
    public CallStatsModel getCallStatsModel() {
        int incomingTotal = 0;
        int outgoingTotal = 0;
        int incomingThisMonth = 0;
        int outgoingThisMonth = 0;

        mReadLock.lock();

        try {
            for (CallLogModel model : mCallLogs) {
                if (model.getType() == CallType.OUTGOING) {
                    outgoingTotal += model.getDuration();
                    if (WidgetUtils.isSameMonth(model.getDate())) {
                        outgoingThisMonth += model.getDuration();
                    }
                } else {
                    incomingTotal += model.getDuration();
                    if (WidgetUtils.isSameMonth(model.getDate())) {
                        incomingThisMonth += model.getDuration();
                    }
                }
            }
        } catch (Exception e) {
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return CallStatsModel.create(incomingTotal, outgoingTotal, incomingThisMonth,
                outgoingThisMonth);
    }

    public int getCallCount() {
        mReadLock.lock();
        try {
            // A list that is null because it is not loaded or is being rebuilt counts as zero.
            return mCallLogs == null ? 0 : mCallLogs.size();
        } finally {
            mReadLock.unlock();
        }
    }

    /**
     * Counts the distinct formatted numbers across the whole list, with no flag filter. A null
     * list makes merge throw, and the count comes out as 0.
     */
    public int getMergedCallCount() {
        List<CallLogModel> result = null;

        mReadLock.lock();

        try {
            result = merge(mCallLogs);
        } catch (Exception e) {
            if (result == null) {
                result = new ArrayList<CallLogModel>();
            }
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        return result.size();
    }

    /**
     * Only queues the message; the reload runs later on the handler thread, after any messages
     * already in the queue.
     */
    public void onCallLogsChange() {
        mHandler.sendEmptyMessage(MESSAGE_CALLLOG_CHANGE);
    }

    /**
     * Names are attached to logs at load time, so a contact change leads to the same full reload
     * as a call log change.
     */
    public void onContactChange() {
        mHandler.sendEmptyMessage(MESSAGE_CONTACT_CHANGE);
    }

    public void addListChangeListener(OnListChangeListener listener) {
        synchronized (mListChangeListeners) {
            boolean needAdd = true;

            // Duplicates are found by identity, so the same object is stored once. Cleared
            // references never match and are left in the list.
            for (SoftReference<OnListChangeListener> rf : mListChangeListeners) {
                OnListChangeListener l = rf.get();
                if (l != null && l == listener) {
                    needAdd = false;
                    break;
                }
            }

            if (needAdd) {
                mListChangeListeners.add(new SoftReference<OnListChangeListener>(listener));
            }
        }
    }

    public void removeListChangeListener(OnListChangeListener listener) {
        synchronized (mListChangeListeners) {
            // Walks backwards so that removing index i does not shift entries that have not been
            // visited yet.
            for (int i = mListChangeListeners.size() - 1; i >= 0; --i) {
                OnListChangeListener l = mListChangeListeners.get(i).get();
                if (l != null && l == listener) {
                    mListChangeListeners.remove(i);
                }
            }
        }
    }

    /**
     * Same rules as addListChangeListener, applied to the item listener list and its own monitor.
     */
    public void addItemChangeListener(OnItemChangeListener listener) {
        synchronized (mItemChangeListeners) {
            boolean needAdd = true;

            for (SoftReference<OnItemChangeListener> rf : mItemChangeListeners) {
                OnItemChangeListener l = rf.get();
                if (l != null && l == listener) {
                    needAdd = false;
                    break;
                }
            }

            if (needAdd) {
                mItemChangeListeners.add(new SoftReference<OnItemChangeListener>(listener));
            }
        }
    }

    public void removeItemChangeListener(OnItemChangeListener listener) {
        synchronized (mItemChangeListeners) {
            for (int i = mItemChangeListeners.size() - 1; i >= 0; --i) {
                OnItemChangeListener l = mItemChangeListeners.get(i).get();
                if (l != null && l == listener) {
                    mItemChangeListeners.remove(i);
                }
            }
        }
    }

    /**
     * Holds the write lock through the whole query and all the contact lookups, so every reader
     * blocks until the list is complete. Returns at once if the list is already set.
     */
    private void loadCallLogsInternal() {
        mWriteLock.lock();

        try {
            if (mCallLogs == null) {
                DXbbLog.logDebug(TAG, "reload calllogs");

                // The list is assigned before the query, so even a failed or empty load leaves a
                // non-null list. loadCallLogsIfNeeded then won't queue another load, and
                // mRetryInit is the only signal to try again.
                mCallLogs = new ArrayList<CallLogModel>();

                final ContentResolver resolver = mContext.getContentResolver();

                DbUtils.CursorProvider cursorProvider = new DbUtils.CursorProvider() {
                    @Override
                    public Cursor getCursor() throws SQLException {
                        // Rows of type 10 are left out of the cache. DEFAULT_SORT_ORDER puts the
                        // newest call first, and the latest-log scans depend on that order.
                        return resolver.query(CallLog.Calls.CONTENT_URI,
                                CallLogModel.FromCursorFactory.getProjection(),
                                Calls.TYPE + " <> 10", null,
                                Calls.DEFAULT_SORT_ORDER);
                    }
                };

                DbUtils.DbCallable callable = new DbUtils.DbCallable() {
                    @Override
                    public Void call(Cursor cursor) throws SQLException {
                        if (cursor == null) {
                            mRetryInit.set(true);
                        } else {
                            if (!cursor.moveToFirst()) {
                                mRetryInit.set(true);
                                cursor.close();
                            } else {
                                // A per-load map from number to name, so each distinct number
                                // costs one contact lookup; five calls from one number trigger one
                                // PhoneLookup query. The stored name can be null, because
                                // getContactByNumber returns a model with a null name when no
                                // contact matched.
                                Map<String, String> temp = new HashMap<String, String>();

                                do {
                                    CallLogModel model = CallLogModel.create(mContext, cursor);
                                    if (!temp.containsKey(model.getNumber())) {
                                        ContactModel contactModel = getContactByNumber(model
                                                .getNumber());
                                        if (contactModel != null) {
                                            temp.put(model.getNumber(), contactModel.getName());
                                        } else {
                                            temp.put(model.getNumber(), "");
                                        }
                                    }

                                    model.setName(temp.get(model.getNumber()));

                                    mCallLogs.add(model);
                                } while (cursor.moveToNext());
                            }
                        }

                        return null;
                    }
                };

                DbUtils.query(callable, cursorProvider);
                // Runs only after the main list is built and while the write lock is still held:
                // DualSimManager refreshes its SIM state and, in dual mode, loads its own call log
                // data.
                DualSimManager.INSTANCE.updateSimCardIfNotInit(mContext);

                if (DualSimManager.INSTANCE.isDualMode()) {
                    DualSimManager.INSTANCE.loadCallLog();
                }
            }
        } catch (Exception e) {
            // An exception keeps the rows added before it in the list and flags a retry.
            mRetryInit.set(true);
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mWriteLock.unlock();
        }
    }

    private void getCallLogsAsyncInternal(final Message message) {
        // Fields are read here, before the hand-off, because the Looper recycles the Message once
        // handleMessage returns.
        final int f = message.getData().getInt(KEY_FLAG);
        final boolean m = message.getData().getBoolean(KEY_MERGE);
        final SoftReference<OnGetCallLogsListener> ref =
                (SoftReference<OnGetCallLogsListener>) message.obj;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<CallLogModel> result = null;
                OnGetCallLogsListener listener = null;

                mReadLock.lock();

                try {
                    // The soft reference is resolved inside the task. If it has been cleared, the
                    // filtering still runs but no callback is posted.
                    listener = ref.get();

                    if (m) {
                        result = merge(filter(mCallLogs, f));
                    } else {
                        result = filter(mCallLogs, f);
                    }
                } catch (Exception e) {
                    // On failure the result stays null, and the listener receives null rather than
                    // an empty list.
                    DXbbLog.logWarn(TAG, e.getMessage());
                } finally {
                    mReadLock.unlock();
                }

                if (listener != null) {
                    final OnGetCallLogsListener l = listener;
                    final List<CallLogModel> r = result;

                    // The list delivered is new, built by filter or merge, but its elements are
                    // the cached model objects, or MergedCallLogModel wrappers when merged.
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onCallLogsLoaded(r);
                        }
                    });
                }
            }
        });
    }

    private void getCallLogsByNumberInternal(final Message message) {
        final int f = message.getData().getInt(KEY_FLAG);
        final boolean m = message.getData().getBoolean(KEY_MERGE);
        // The number may be null; filterCallLog passes it to normalizeNumber unchanged.
        final String n = message.getData().getString(KEY_NUMBER);
        final SoftReference<OnGetCallLogsListener> ref =
                (SoftReference<OnGetCallLogsListener>) message.obj;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                List<CallLogModel> result = null;
                OnGetCallLogsListener listener = null;

                mReadLock.lock();

                try {
                    listener = ref.get();

                    if (m) {
                        result = merge(filter(mCallLogs, f, n));
                    } else {
                        result = filter(mCallLogs, f, n);
                    }
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                } finally {
                    mReadLock.unlock();
                }

                if (listener != null) {
                    final OnGetCallLogsListener l = listener;
                    final List<CallLogModel> r = result;

                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            l.onCallLogsLoaded(r);
                        }
                    });
                }
            }
        });
    }

    /**
     * Runs on the handler thread itself rather than the pool, so later queued messages wait for
     * this scan. It uses the same flag matching as getLatestCallLog(int).
     */
    private void getLatestCallLogInternal(Message message) {
        final OnGetLatestCallLogListener listener = ((SoftReference<OnGetLatestCallLogListener>) message.obj).get();
        CallLogModel result = null;
        mReadLock.lock();

        try {
            int flag = message.getData().getInt(KEY_FLAG);

            for (int i = 0, j = mCallLogs.size(); i < j; ++i) {
                result = mCallLogs.get(i);

                int tmpFlag = FLAG_ALL;

                switch (result.getType()) {
                    case INCOMING:
                        tmpFlag |= FLAG_INCOMING;
                        break;
                    case MISSED:
                        tmpFlag |= FLAG_MISSED;
                        break;
                    case OUTGOING:
                        tmpFlag |= FLAG_OUTGOING;
                        break;
                }

                if (TextUtils.isEmpty(result.getName())) {
                    tmpFlag |= FLAG_NO_NAME;
                }

                if ((tmpFlag & flag) > 0) {
                    break;
                }

                // No match leaves nothing to report
                result = null;
            }
        } catch (Exception e) {
            result = null;
            DXbbLog.logWarn(TAG, e.getMessage());
        } finally {
            mReadLock.unlock();
        }

        // A null result is still delivered, so listeners get null both when nothing matched and
        // when the scan failed.
        if (listener != null) {
            final CallLogModel l = result;
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onLatestCallLogLoaded(l);
                }
            });
        }
    }

    /**
     * The delete and the mirror delete run on a pool thread with no catch. A provider exception
     * ends the task, and the completion callback is not posted.
     */
    private void deleteCallLogsInternal(final Message message) {
        final int f = message.getData().getInt(KEY_FLAG);
        final SoftReference<OnDeleteCompleteListener> ref =
                (SoftReference<OnDeleteCompleteListener>) message.obj;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final OnDeleteCompleteListener listener = ref.get();

                String selection = getSqlCondition(f);

                mContext.getContentResolver()
                        .delete(CallLog.Calls.CONTENT_URI, selection, null);

                deleteReport(selection, null);

                if (listener != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeleteComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Unlike the flag-only variant, a failing provider delete is caught here, and the mirror
     * delete and the completion callback still run.
     */
    private void deleteCallLogsByNumberInternal(final Message message) {
        final int f = message.getData().getInt(KEY_FLAG);
        final String n = message.getData().getString(KEY_NUMBER);
        final SoftReference<OnDeleteCompleteListener> ref =
                (SoftReference<OnDeleteCompleteListener>) message.obj;
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                final OnDeleteCompleteListener listener = ref.get();

                String selection = getSqlCondition(f, n);

                try {
                    mContext.getContentResolver()
                            .delete(CallLog.Calls.CONTENT_URI, selection, null);
                } catch (Exception e) {
                    DXbbLog.logWarn(TAG, e.getMessage());
                }

                deleteReport(selection, null);

                if (listener != null) {
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDeleteComplete();
                        }
                    });
                }
            }
        });
    }

    /**
     * Builds a WHERE clause on the type column. Example: FLAG_INCOMING|FLAG_MISSED (2|8) gives
     * "type in (1,3)", and FLAG_ALL gives "type in (1,2,3)". Only the three direction bits and
     * FLAG_NO_NAME shape the clause.
     */
    private String getSqlCondition(int flag) {
        StringBuilder builder = new StringBuilder();

        builder.append("type in (");

        // FLAG_ALL takes priority over the individual direction bits, which are not examined when
        // it is set.
        if ((flag & FLAG_ALL) > 0) {
            builder.append(Calls.INCOMING_TYPE).append(",").append(Calls.OUTGOING_TYPE)
                    .append(",").append(Calls.MISSED_TYPE);
        } else {
            boolean needAppendConnector = false;

            if ((flag & FLAG_INCOMING) > 0) {
                builder.append(Calls.INCOMING_TYPE);
                needAppendConnector = true;
            }

            if ((flag & FLAG_OUTGOING) > 0) {
                if (needAppendConnector) {
                    builder.append(",");
                }
                builder.append(Calls.OUTGOING_TYPE);
                needAppendConnector = true;
            }

            if ((flag & FLAG_MISSED) > 0) {
                if (needAppendConnector) {
                    builder.append(",");
                }
                builder.append(Calls.MISSED_TYPE);
            }
        }

        builder.append(")");

        // FLAG_NO_NAME narrows the clause with AND on the provider's cached name;
        // FLAG_MISSED|FLAG_NO_NAME (8|16) gives "type in (3) and name IS NULL".
        if ((flag & FLAG_NO_NAME) > 0) {
            builder.append(" and " + Calls.CACHED_NAME + " IS NULL");
        }

        return builder.toString();
    }

    /**
     * String.valueOf turns a null number into the text "null". Example: number 12'3 is embedded as
     * '12''3'.
     */
    private String getSqlCondition(int flag, String number) {
        StringBuilder builder = new StringBuilder();

        // Quotes are doubled so the number stays inside its SQL literal
        String escapedNumber = String.valueOf(number).replace("'", "''");

        builder.append(getSqlCondition(flag));
        // A row matches when Android's SQLite PHONE_NUMBERS_EQUAL function treats the two numbers
        // as equal, or when the stored text is identical.
        builder.append(" and (PHONE_NUMBERS_EQUAL(")
                .append(Calls.NUMBER).append(",'").append(escapedNumber).append("')")
                .append(" or ")
                .append(Calls.NUMBER).append("=").append("'").append(escapedNumber).append("')");

        return builder.toString();
    }

    private void dealCallLogChangeInternal() {
        if (!mIgnoreCallLogChange.get()) {
            // Skipped entirely while mIgnoreCallLogChange is set: no reload and no listener
            // notification.
            mWriteLock.lock();

            // Clearing first forces loadCallLogsInternal to query again. Between the unlock and
            // the reload, readers on other threads see a null list and get empty results or null.
            mCallLogs = null;

            mWriteLock.unlock();

            loadCallLogsInternal();

            // Listeners are told only after the reload has finished on this thread, so a listener
            // that calls getCallLogs from the callback sees the rebuilt list.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Holding the list's monitor stops other threads from adding or removing
                    // listeners during the pass.
                    synchronized (mListChangeListeners) {
                        for (SoftReference<OnListChangeListener> rf : mListChangeListeners) {
                            OnListChangeListener listener = rf.get();
                            if (listener != null) {
                                listener.onListChanged();
                            }
                        }
                    }
                }
            });
        }
    }

    private void dealContactChangeInternal() {
        // Logs the current time at error level, then runs the same full reload and notification as
        // a call log change.
        Log.e("CallLogManager", System.currentTimeMillis() + "@@@");
        dealCallLogChangeInternal();
    }

    /**
     * Only queues a load and does not wait. Callers' follow-up messages rely on the handler's
     * ordering to see the loaded list.
     */
    private void loadCallLogsIfNeeded() {
        mReadLock.lock();

        if (mCallLogs == null) {
            mHandler.sendEmptyMessage(MESSAGE_LOAD_CALLLOGS);
        }

        mReadLock.unlock();
    }

    /**
     * Never returns null: when the lookup finds no row, it returns a ContactModel with a null name
     * and number. It runs on the caller's thread, and during a load it runs once per distinct
     * number while the write lock is held.
     */
    public ContactModel getContactByNumber(String source) {
        // The number is normalized with the custom IP dial prefix, the same normalization the
        // per-number filter uses.
        final String normalizedNumber = PhoneNumberUtils.normalizeNumber(source,
                Preferences.getCustomIpDialPrefix());
        DbUtils.CursorProvider provider = new DbUtils.CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                // Uri.encode keeps characters such as '+' or '#' inside the appended path segment
                // instead of letting them change the URI.
                return mContext
                        .getContentResolver()
                        .query(Uri.withAppendedPath(
                                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                                Uri.encode(normalizedNumber)), CONTACT_PROJECTION, null, null,
                                null);
            }
        };

        ContactModel result = DbUtils.query(new DbUtils.DbCallable<ContactModel>() {
            @Override
            public ContactModel call(Cursor cursor) throws SQLException {
                ContactModel model = null;
                if (cursor != null) {
                    // Only the first matching contact row is used; an empty cursor gives a null
                    // model.
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                    } else {
                        String name = cursor.getString(1);
                        String number = cursor.getString(2);

                        model = new ContactModel(name, number);

                        cursor.close();
                    }
                }
                return model;
            }
        }, provider);

        if (result == null) {
            result = new ContactModel(null, null);
        }

        return result;
    }

    /**
     * Writes the name into the cached name column of every call log row whose stored number equals
     * the given one exactly. The number is passed as a selection argument, so it needs no quoting.
     */
    private void updateCallLog(final String number, final String name) {
        DbUtils.DbRunnable runnable = new DbUtils.DbRunnable() {
            @Override
            public void run() throws SQLException {
                Uri uri = CallLog.Calls.CONTENT_URI;
                ContentValues values = new ContentValues();
                values.put(Calls.CACHED_NAME, name);

                String selection = Calls.NUMBER + " = ?";
                String[] selectionArgs = {
                        number
                };

                mContext.getContentResolver().update(uri, values, selection, selectionArgs);
                DebugLog.debug("update callLog finished");
            }
        };
        DbUtils.execute(runnable);
    }

    /**
     * A log passes when its type matches a requested direction bit or FLAG_RINGONCE, or when
     * FLAG_ALL is set. Otherwise one fallback decides. Example: with FLAG_INCOMING|FLAG_NO_NAME
     * (2|16), an incoming log passes whether it is named or not, while an outgoing log passes only
     * if it has no name and no location.
     */
    private boolean filterCallLog(CallLogModel log, int flag) {
        boolean result = true;

        CallType callType = log.getType();

        // Logs outside the requested types may still pass through the no-name or unmarked filters
        if (!(((flag & FLAG_ALL) > 0)
                || ((flag & FLAG_INCOMING) > 0 && callType == CallType.INCOMING)
                || ((flag & FLAG_MISSED) > 0 && callType == CallType.MISSED)
                || ((flag & FLAG_RINGONCE) > 0 && callType == CallType.RINGONCE)
                || ((flag & FLAG_OUTGOING) > 0 && callType == CallType.OUTGOING))) {
            // FLAG_NO_NAME is checked before FLAG_NO_MARKED, so a flag with both bits uses only
            // the no-name test. That test also requires FNManager to return no location for the
            // number.
            if ((flag & FLAG_NO_NAME) > 0) {
                result = TextUtils.isEmpty(log.getName())
                        && TextUtils.isEmpty(FNManager.getInstance(mContext)
                        .getNumberLocation(log.getNumber()));
            } else if ((flag & FLAG_NO_MARKED) > 0) {
                // The number is formatted with the IP dial prefix before the marked-number lookup,
                // and the log passes only if that number is not marked.
                String formatNumber = PhoneNumberUtils.formatNumber(log.getNumber(),
                        Preferences.getIpDialPrefix());
                result = !MarkedStrangeNumberDataStore.isMarked(formatNumber);
            } else {
                result = false;
            }
        }

        return result;
    }

    private boolean filterCallLog(CallLogModel log, int flag, String number) {
        // Both numbers are normalized the same way, so differences that normalizeNumber removes do
        // not prevent a match. The flag test runs only for logs whose number matches.
        return TextUtils.equals(PhoneNumberUtils.normalizeNumber(number, Preferences.getCustomIpDialPrefix()),
                PhoneNumberUtils.normalizeNumber(log.getNumber(), Preferences.getCustomIpDialPrefix()))
                && filterCallLog(log, flag);
    }

    /**
     * Returns a new list in source order. A null source throws NullPointerException, which every
     * caller in this class catches.
     */
    private List<CallLogModel> filter(List<CallLogModel> originList, int flag) {
        ArrayList<CallLogModel> result = new ArrayList<CallLogModel>();

        for (CallLogModel log : originList) {
            if (filterCallLog(log, flag)) {
                result.add(log);
            }
        }

        return result;
    }

    private List<CallLogModel> filter(List<CallLogModel> originList, int flag, String number) {
        ArrayList<CallLogModel> result = new ArrayList<CallLogModel>();

        for (CallLogModel log : originList) {
            if (filterCallLog(log, flag, number)) {
                result.add(log);
            }
        }

        return result;
    }

    /**
     * Wraps each log in its own MergedCallLogModel without grouping and keeps the source order.
     */
    private List<CallLogModel> copy(List<CallLogModel> originList) {
        List<CallLogModel> result = new ArrayList<CallLogModel>();

        for (CallLogModel log : originList) {
            MergedCallLogModel model = new MergedCallLogModel(log);
            result.add(model);
        }

        return result;
    }

    /**
     * Groups logs by number formatted with the IP dial prefix and keeps the groups in first-seen
     * order. Example: the newest-first input A, B, A gives two entries, A's group holding both A
     * calls, then B.
     */
    private List<CallLogModel> merge(List<CallLogModel> originList) {
        List<CallLogModel> result = new ArrayList<CallLogModel>();

        Map<String, MergedCallLogModel> map = new HashMap<String, MergedCallLogModel>();

        for (CallLogModel log : originList) {
            String number = PhoneNumberUtils.formatNumber(log.getNumber(),
                    Preferences.getIpDialPrefix());
            if (!map.containsKey(number)) {
                MergedCallLogModel mergedLog = new MergedCallLogModel(log);
                map.put(number, mergedLog);
                result.add(mergedLog);
            } else {
                MergedCallLogModel mergedLog = map.get(number);
                // The boolean tells add whether the incoming log is later than the group's current
                // date; with newest-first input it is normally false.
                mergedLog.add(log, mergedLog.getDate() < log.getDate());
            }
        }

        return result;
    }

    /**
     * Applies the selection built for the system call log to StrangerNumberProvider's call log
     * table. It runs on the calling thread and lets any exception reach the caller.
     */
    private void deleteReport(String selection, String[] selectionArgs) {
        mContext.getContentResolver().delete(
                StrangerNumberProvider.CallLogTable.CONTENT_URI, selection,
                selectionArgs);
    }

    /**
     * Called on the main thread through mUIHandler; logs is null when filtering failed.
     */
    public interface OnGetCallLogsListener {
        void onCallLogsLoaded(List<CallLogModel> logs);
    }

    /**
     * Called on the main thread after the delete task finishes.
     */
    public interface OnDeleteCompleteListener {
        void onDeleteComplete();
    }

    /**
     * Called on the main thread after each reload triggered by a call log or contact change.
     */
    public interface OnListChangeListener {
        void onListChanged();
    }

    public interface OnItemChangeListener {
        void onItemChange(CallLogModel model);
    }

    /**
     * Called on the main thread; log is null when nothing matched or the scan failed.
     */
    public interface OnGetLatestCallLogListener {
        void onLatestCallLogLoaded(CallLogModel log);
    }
}
