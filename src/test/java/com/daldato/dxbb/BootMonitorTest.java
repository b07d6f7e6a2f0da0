/*
 * Sends the boot-completed and outgoing-call broadcasts through the application. It then checks
 * which services the receiver starts for each, by draining Robolectric's queue of started service
 * intents.
 */
package com.daldato.dxbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.baidu.diting.services.DXWatchingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The system's broadcasts reach BootMonitor as the manifest registers it: the end of booting
 * starts the main service and the watching service; an outgoing call starts the main service.
 */
@RunWith(RobolectricTestRunner.class)
public class BootMonitorTest {

    /**
     * Empties the queue it reads, so each call returns only the services started since the last
     * call. The class names come from each intent's explicit component.
     */
    private static List<String> startedServices(ShadowApplication shadowApp) {
        List<String> started = new ArrayList<String>();
        Intent service;
        while ((service = shadowApp.getNextStartedService()) != null) {
            started.add(service.getComponent().getClassName());
        }
        return started;
    }

    @Test
    public void bootAndOutgoingCallStartTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        // Drops the services started while the application was created, so the checks below see
        // only what the boot broadcast starts.
        startedServices(shadowApp);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it must be idled before the queue is
        // read.
        ShadowLooper.idleMainLooper();
        List<String> started = startedServices(shadowApp);
        assertTrue(started.contains(DXbbService.class.getName()));
        assertTrue(started.contains(DXWatchingService.class.getName()));

        app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
                .putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"), null);
        ShadowLooper.idleMainLooper();
        started = startedServices(shadowApp);
        // Exactly one start: the outgoing call starts the main service but not the watching
        // service.
        assertEquals(1, started.size());
        assertEquals(DXbbService.class.getName(), started.get(0));
    }
}
