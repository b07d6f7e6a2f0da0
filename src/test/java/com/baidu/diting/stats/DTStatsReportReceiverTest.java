/*
 * Runs the whole statistics path inside one Robolectric process. The test binds the real
 * DTStatsService, launches the app twice (once from the launcher and once through a dial intent),
 * and confirms that logs pile up in DTStatsDBManager's store. It then fires the report alarm and
 * waits until the store is empty. Finally, it checks the stub server's received logs for both
 * expected tags.
 */
package com.baidu.diting.stats;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;

import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.DXbbActivityTest;
import com.daldato.dxbb.DXbbUpdateReceiverTest;
import com.daldato.dxbb.StubServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The statistics upload: 3 s after the user's start, and when another app invokes the dialer,
 * DXbbActivity reports it to DTStatsService, which stores the log; 5 s after start the
 * application arms the REPORT_DTLOGS alarm, whose broadcast reaches DTStatsReportReceiver, which
 * sends the stored logs to the statistics server and deletes those it took.
 */
@RunWith(RobolectricTestRunner.class)
public class DTStatsReportReceiverTest {

    @Rule
    public final StubServerRule server = new StubServerRule();

    /**
     * Scans every log map the stub server has received and compares each map's KEY_TAG entry with
     * tag; it returns true on the first match and false when nothing matches or no logs arrived.
     */
    private boolean serverGot(String tag) {
        for (Map<String, String> log : server.get().getStatsLogs()) {
            if (tag.equals(log.get(DTStatsContants.KEY_TAG))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void alarmSendsTheStoredLogsAndEmptiesTheStore() throws Exception {
        // The binding must be registered before the activity starts, or the activity's bindService
        // would get no DTStatsService binder.
        final Application app = RuntimeEnvironment.getApplication();
        // the stats service, bound as Android binds it
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DTStatsService.class),
                Robolectric.setupService(DTStatsService.class).onBind(null));

        DXbbActivityTest.startFromLauncher();
        // Moving the main looper's clock forward five seconds runs the delayed start work, so the
        // store holds the start log before the dial launch adds another.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(!DTStatsDBManager.getInstance(app).queryLogs().isEmpty());
        // another app invokes the dialer with a number
        Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))).setup();
        // Runs the posted work from the dial launch so that the invocation report reaches the
        // service before the alarm fires.
        ShadowLooper.idleMainLooper();

        // The alarm is triggered by its broadcast action, which hands control to the receiver.
        DXbbUpdateReceiverTest.fireAlarm(app, "com.baidu.diting.REPORT_DTLOGS");
        DXbbUpdateReceiverTest.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The store being empty is the sign that the receiver has sent the logs and
                // deleted them.
                return DTStatsDBManager.getInstance(app).queryLogs().isEmpty();
            }
        }, "the stored logs were not sent");
        // An empty store alone could also mean the logs were dropped, so these checks confirm that
        // the server actually received both tags.
        assertTrue(serverGot(DTStatsContants.DX_USER_START));
        assertTrue(serverGot(DTStatsContants.DX_APP_INVOKED));
    }
}
