/*
 * Schedules named actions with AlarmManager and, when an action is executed, runs every live
 * Runnable registered under it. Tasks sit in two maps keyed by action. Runnables in one map go to
 * a cached thread pool, and those in the other run directly on the thread calling executeTask.
 * Runnables are held only weakly, so a caller must keep its own reference or the task silently
 * drops out. init must run before any other call, and every public method is synchronized on the
 * single enum instance.
 */
package com.baidu.diting.schedule;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.debug.DebugLog;
import com.baidu.android.debug.StopWatch;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public enum ScheduleManager {

    INSTANCE;

    /**
     * Action of the alarm broadcast; the registered action name travels as an extra under
     * ACTION_KEY.
     */
    private static final String RECEIVER_ACTION = "com.baidu.diting.schedule.ScheduleTask";

    static final String ACTION_KEY = "action";

    /**
     * Action name mapped to weakly held runnables that executeTask hands to the thread pool.
     */
    private Map<String, List<WeakReference<Runnable>>> backThreadTasks;

    private Map<String, List<WeakReference<Runnable>>> mainThreadTasks;

    private ExecutorService threadPool;

    private Context context;

    private boolean hasInited = false;

    public synchronized void init(Context context) {
        StopWatch sw = new StopWatch();
        sw.getElapsedTime();
        // Only the first call takes effect; later calls keep the existing maps, pool and context.
        if (!hasInited) {
            this.context = context.getApplicationContext();
            mainThreadTasks = new HashMap<String, List<WeakReference<Runnable>>>();
            backThreadTasks = new HashMap<String, List<WeakReference<Runnable>>>();
            threadPool = Executors.newCachedThreadPool();
            hasInited = true;
        }
        sw.getLapTime();
        sw.stop();
    }

    public synchronized void registerMainThreadIntervalTask(String action,
            Runnable runnable, long interval, long startDelay) {
        if (action == null || runnable == null)
            return;
        addThreadTask(action, runnable, mainThreadTasks, interval, startDelay);
    }

    public synchronized void unRegisterBackThreadIntervalTask(String action,
            Runnable runnable) {
        if (action == null || runnable == null)
            return;
        removeThreadTask(action, runnable, backThreadTasks);
    }

    public synchronized void registerBackThreadIntervalTask(String action,
            Runnable runnable, long interval, long startDelay) {
        if (action == null || runnable == null)
            return;
        addThreadTask(action, runnable, backThreadTasks, interval, startDelay);
    }

    public synchronized void unRegisterMainThreadIntervalTask(String action,
            Runnable runnable) {
        if (action == null || runnable == null)
            return;
        removeThreadTask(action, runnable, mainThreadTasks);
    }

    private void addThreadTask(String action, Runnable runnable,
            Map<String, List<WeakReference<Runnable>>> threadTasks,
            long interval, long startDelay) {
        DebugLog.debug("register delay = " + startDelay);
        if (!threadTasks.containsKey(action)) {
            threadTasks.put(action, new ArrayList<WeakReference<Runnable>>());
        }
        List<WeakReference<Runnable>> tasks = threadTasks.get(action);
        boolean addTask = true;
        // Scans backwards so removing a cleared reference does not shift unvisited indices; the
        // same runnable instance is stored once even if registered again.
        for (int i = tasks.size() - 1; i >= 0; i--) {
            WeakReference<Runnable> task = tasks.get(i);
            if (task.get() == null) {
                tasks.remove(i);
            } else if (task.get() == runnable) {
                addTask = false;
            }
        }
        if (addTask) {
            tasks.add(new WeakReference<Runnable>(runnable));
        }
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Every registration restarts the alarm for the whole action, so the last call's interval
        // and delay apply to all its tasks; for example startDelay 5000 and interval 60000 fire 5
        // s from now and then every minute.
        long startTime = System.currentTimeMillis() + startDelay;
        DebugLog.debug("startTime = " + new Date(startTime));
        Intent intent = new Intent(RECEIVER_ACTION);
        intent.putExtra(ACTION_KEY, action);
        // Extras are ignored when PendingIntents are matched, so the request code is taken from
        // the action: FLAG_CANCEL_CURRENT then replaces only this action's earlier alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context
                .getApplicationContext(), action.hashCode(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        // A positive interval gives a repeating RTC alarm that waits while the device sleeps; zero
        // or negative gives a one-shot RTC_WAKEUP alarm.
        if (interval > 0) {
            alarmMgr.setRepeating(AlarmManager.RTC, startTime, interval,
                    alarmIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, startTime, alarmIntent);
        }
    }

    private void removeThreadTask(String action, Runnable runnable,
            Map<String, List<WeakReference<Runnable>>> threadTasks) {
        // Drops every reference to this runnable plus any cleared ones; an unknown action leaves
        // the map unchanged.
        if (threadTasks.containsKey(action)) {
            List<WeakReference<Runnable>> tasks = threadTasks.get(action);
            for (int i = tasks.size() - 1; i >= 0; i--) {
                WeakReference<Runnable> task = tasks.get(i);
                if (task.get() == null) {
                    tasks.remove(i);
                } else if (task.get() == runnable) {
                    tasks.remove(i);
                }
            }
        }
        // The alarm is cancelled once this map holds no entries for the action; the PendingIntent
        // is rebuilt with the same request code and action so it matches the scheduled one.
        if (!threadTasks.containsKey(action)
                || threadTasks.get(action).size() == 0) {
            Intent intent = new Intent(RECEIVER_ACTION);
            intent.putExtra(ACTION_KEY, action);
            PendingIntent alarmIntent = PendingIntent.getBroadcast(context
                    .getApplicationContext(), action.hashCode(), intent,
                    PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(alarmIntent);
        }
    }

    public synchronized void executeTask(Intent intent) {
        if (intent != null) {
            // Back-thread runnables are submitted first, then main-thread ones run inline while
            // the lock is held; each list is walked from newest registration to oldest, pruning
            // cleared references.
            String action = intent.getStringExtra(ACTION_KEY);
            if (backThreadTasks.containsKey(action)) {
                List<WeakReference<Runnable>> tasks = backThreadTasks
                        .get(action);
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    WeakReference<Runnable> runnable = tasks.get(i);
                    if (runnable.get() == null) {
                        tasks.remove(i);
                    } else {
                        threadPool.execute(runnable.get());
                    }
                }
            }
            if (mainThreadTasks.containsKey(action)) {
                List<WeakReference<Runnable>> tasks = mainThreadTasks
                        .get(action);
                for (int i = tasks.size() - 1; i >= 0; i--) {
                    WeakReference<Runnable> runnable = tasks.get(i);
                    if (runnable.get() == null) {
                        tasks.remove(i);
                    } else {
                        // Runs synchronously on the caller's thread, so a slow runnable blocks
                        // every other synchronized call on this manager until it returns.
                        runnable.get().run();
                    }
                }
            }
        }
    }

    public interface Task {
        boolean isReady();
    }
}
