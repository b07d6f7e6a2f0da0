/*
 * Checks that ScheduleManager keeps one AlarmManager alarm per registered interval task, so that
 * unregistering one task leaves another task's alarm in place. Before each test, the singleton's
 * init flag is cleared and init is run against Robolectric's application. The test then reads the
 * pending alarms back through ShadowAlarmManager, and it identifies each alarm by the action extra
 * stored in its saved intent.
 */
package com.baidu.diting.schedule;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleManagerTest {

    private Context context;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // The manager is a process-wide singleton; start it afresh on this test's application.
        Field inited = ScheduleManager.class.getDeclaredField("hasInited");
        // The field is private, so setAccessible must succeed before setBoolean can write it on
        // the singleton instance.
        inited.setAccessible(true);
        inited.setBoolean(ScheduleManager.INSTANCE, false);
        ScheduleManager.INSTANCE.init(context);
        // This shadow of the same AlarmManager service the manager uses lists every alarm that is
        // still scheduled.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmsOfDifferentTasksDoNotCancelEachOther() throws Exception {
        // Each registration gets its own Runnable instance, so that unregistering dialer cannot
        // also match timeline.
        Runnable timeline = new Runnable() {
            @Override
            public void run() {
            }
        };
        Runnable dialer = new Runnable() {
            @Override
            public void run() {
            }
        };
        // One task goes through the background-thread path and one through the main-thread path,
        // each with its own interval, so that the check covers both registration methods.
        ScheduleManager.INSTANCE.registerBackThreadIntervalTask("test.timeline", timeline, 60000L, 1000L);
        ScheduleManager.INSTANCE.registerMainThreadIntervalTask("test.dialer", dialer, 120000L, 2000L);

        assertEquals(2, scheduledActions().size());
        assertEquals(true, scheduledActions().contains("test.timeline"));
        assertEquals(true, scheduledActions().contains("test.dialer"));

        // Only the main-thread task is removed, which means exactly one alarm should be cancelled.
        ScheduleManager.INSTANCE.unRegisterMainThreadIntervalTask("test.dialer", dialer);

        List<String> left = scheduledActions();
        assertEquals(1, left.size());
        assertEquals("test.timeline", left.get(0));
    }

    /**
     * Collects the action extra of each scheduled alarm, in the order the shadow returns them, and
     * keeps only the actions with the test prefix, so an empty list means none of this test's
     * tasks are scheduled.
     */
    private List<String> scheduledActions() throws Exception {
        List<String> actions = new ArrayList<String>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's operation is a PendingIntent, and its shadow gives back the intent the
            // manager wrapped.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            String action = intent.getStringExtra(ScheduleManager.ACTION_KEY);
            // the application's own tasks are scheduled too; only this test's count here
            if (action != null && action.startsWith("test.")) {
                actions.add(action);
            }
        }
        return actions;
    }
}
