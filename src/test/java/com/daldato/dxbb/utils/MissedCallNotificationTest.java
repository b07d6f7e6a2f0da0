/*
 * The test starts DXbbService with a contact in place, rings a number and lets it go idle
 * unanswered. It writes the missed call to the call log, then polls the shadow NotificationManager
 * until something is shown. It checks that there is exactly one notification, that its ticker
 * names the contact with a count of one, and that tapping it opens the missed-call fragment. setUp
 * and tearDown wrap every test in PhoneFixture's call fixtures and stop the service the test
 * started.
 */
package com.daldato.dxbb.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.PhoneFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/**
 * The missed-call notification as the program joins it: DXbbService listens to the call state,
 * LastCallHandler reports a call that rang and ended unanswered, and DXbbService.onLastCall has
 * MissedCallNotificationUtils show a notification naming the caller as the contacts know him.
 */
@RunWith(RobolectricTestRunner.class)
public class MissedCallNotificationTest {

    private static final String CALLER = "13800001111";

    private ServiceController<DXbbService> service;

    @Before
    public void setUp() throws Exception {
        PhoneFixture.setUpCalls();
    }

    @After
    public void tearDown() throws Exception {
        PhoneFixture.tearDownCalls(service);
    }

    @Test
    public void unansweredCallShowsMissedCallNotificationWithContactName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Stored with dashes while CALLER has none, so the name in the ticker proves the lookup
        // matches across formatting.
        PhoneFixture.addContact(app.getContentResolver(), 1, "Li Lei", "138-0000-1111");
        // the missed calls seen before (the missed-call screen clears the count)
        MissedCallNotificationUtils.clearMissedCallNotification(app);

        service = PhoneFixture.startService(app);

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        long rang = System.currentTimeMillis();
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        // Lets the service handle the ring before the state changes again.
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, "");
        // Logged as MISSED_TYPE at the ring time, as the phone logs an unanswered call.
        PhoneFixture.writeCall(app.getContentResolver(), CALLER, CallLog.Calls.MISSED_TYPE, rang, 0);

        ShadowNotificationManager notifications = Shadows.shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        List<Notification> shown = notifications.getAllNotifications();
        // Up to 200 rounds of 20 ms, stopping at the first notification shown.
        for (int i = 0; i < 200 && shown.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
            shown = notifications.getAllNotifications();
        }
        // Exactly one: a second notification for the same call fails the test.
        assertEquals(1, shown.size());
        Notification missed = shown.get(0);
        assertEquals("您有来自Li Lei的1个未接来电", missed.tickerText.toString());
        // The Intent saved in the PendingIntent that the notification fires when tapped.
        Intent open = Shadows.shadowOf(missed.contentIntent).getSavedIntent();
        // Only the end of the class name is compared.
        assertTrue(open.getStringExtra("fragment").endsWith("MissedCallFragment"));
    }
}
