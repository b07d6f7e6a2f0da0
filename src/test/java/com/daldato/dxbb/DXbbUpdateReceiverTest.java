/*
 * setUp resets the update singletons, idles 8 s of the main looper and runs the queued init
 * service by hand. fireAlarm finds an armed alarm by its action and sends it. waitFor then polls
 * until a change in state shows the background work has ended. The label update ends in a merge
 * service, which mergeAndCheckTheServersLabels also runs itself; both the alarm test and the
 * manual-update test share that check. Expected versions are read from the running server, so the
 * checks follow its data.
 */
package com.daldato.dxbb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.daldato.dxbb.badge.DataManager;
import com.daldato.dxbb.badge.LabelUpdateManager;
import com.daldato.dxbb.badge.PhoneLabelDataService;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.model.PhoneLabelModel;
import com.daldato.dxbb.phonelocation.LocationUpdateManager;
import com.daldato.dxbb.stubserver.DataUpdateService;
import com.daldato.dxbb.update.UpdateActivity;
import com.daldato.dxbb.update.UpdateNotification;
import com.daldato.dxbb.update.download.DataCheckManager;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.phonelocation.PhoneNumberUtils;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The data updates as the phone runs them: 3 s after start the application starts
 * DXbbDataInitService (which loads the shipped location data and creates the label database),
 * 7 s after start it arms the repeating update alarms; when an alarm goes off its broadcast
 * reaches DXbbUpdateReceiver, which checks the update server (the stub server, serving
 * stubs/serverdata), downloads the newer data and installs it. With automatic updates off it
 * offers the newer data in a notification, which opens the data-update settings to update by hand.
 */
@RunWith(RobolectricTestRunner.class)
public class DXbbUpdateReceiverTest {

    /**
     * A JUnit rule runs around each test; server.get() gives the running server whose versions the
     * tests compare against.
     */
    @Rule
    public final StubServerRule server = new StubServerRule();
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The managers are process-wide singletons; start them afresh, as in a new process, on
        // this test's application.
        for (Class<?> singleton : Arrays.asList(LocationUpdateManager.class,
                LabelUpdateManager.class, DataCheckManager.class, DataManager.class,
                PhoneLabelDatabase.class, NaiveLocationCodec.class, UpdateNotification.class)) {
            // Each listed class must declare a static field named instance, or setUp fails with
            // NoSuchFieldException. null is passed as the receiver because the field is static.
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Cleared for the same reason as the singletons, so label lookups start with nothing
        // remembered from an earlier test.
        PhoneLabelUtils.clearCache();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // the application's delayed start: the data init service at 3 s, the alarms at 7 s
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS);
        ShadowApplication shadowApp = Shadows.shadowOf(app);
        Intent service;
        boolean initialized = false;
        // Drains every queued start but runs only the init service, synchronously through
        // handleIntent, because Robolectric queues a started service without running it.
        while ((service = shadowApp.getNextStartedService()) != null) {
            if (DXbbDataInitService.class.getName().equals(service.getComponent().getClassName())) {
                Robolectric.buildIntentService(DXbbDataInitService.class, service).create()
                        .handleIntent();
                initialized = true;
            }
        }
        // Fails setUp if the delayed start never queued the init service, so no test runs without
        // the shipped data loaded.
        assertTrue(initialized);
    }

    /** Fires the alarm whose broadcast has this action, once it is armed (maybe by a thread). */
    public static void fireAlarm(Application app, final String action) throws Exception {
        final ShadowAlarmManager alarms = Shadows.shadowOf(
                (AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        // The one-element array lets the anonymous Callable hand back the match. If several armed
        // alarms carry the action, the last one listed wins.
        final PendingIntent[] armed = new PendingIntent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    // getSavedIntent gives the intent the PendingIntent was made from; its action
                    // names the update type.
                    Intent intent = Shadows.shadowOf(alarm.operation).getSavedIntent();
                    if (action.equals(intent.getAction())) {
                        armed[0] = alarm.operation;
                    }
                }
                return armed[0] != null;
            }
        }, "no alarm armed for " + action);
        // send() delivers the broadcast, and the idle runs that delivery and what it posts.
        armed[0].send();
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper (task results, downloads) until the condition holds. */
    public static void waitFor(Callable<Boolean> done, String what) throws Exception {
        // Up to 200 passes with a 50 ms sleep after each failed check, so about 10 s plus the
        // idles' own time before it fails with the given message.
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper();
            // The condition is checked right after each idle, so work that finishes within one
            // pass returns without sleeping.
            if (done.call()) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(what);
    }

    @Test
    public void locationAlarmInstallsTheServersNewerLocationData() throws Exception {
        final NaiveLocationCodec codec = NaiveLocationCodec.getInstance();
        // Before any update the codec holds data version 1 and knows no location for this number;
        // the update has to raise it to 2.
        assertEquals(1, codec.getDataVersion());
        assertEquals("", PhoneNumberUtils.getLocation("13812345678"));

        fireAlarm(app, DXbbUpdateReceiver.ACTION_UPDATE_LOCATION);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return codec.getDataVersion() == 2;
            }
        }, "the location data was not updated");

        // The installed version must equal the one the server reports, read from it rather than
        // written as a number.
        assertEquals(server.get().getDataUpdateService().getVersion(DataUpdateService.TYPE_LOCATION),
                codec.getDataVersion());
        assertEquals("Beijing", PhoneNumberUtils.getLocation("13812345678"));
        // This test leaves automatic updates as they are, and the offered-data address stays
        // empty; the manual test below waits for that address to be filled instead.
        assertEquals("", Preferences.getDataUpdatePhoneLocationAddress());
    }

    @Test
    public void labelAlarmMergesTheServersLabels() throws Exception {
        // Starts from label version 0, with no label for this number.
        assertEquals(0, Preferences.getPhoneLabelVersion());
        assertNull(PhoneLabelUtils.getLabel(app, "13911112222"));

        fireAlarm(app, DXbbUpdateReceiver.ACTION_UPDATE_PHONE_LABEL);
        mergeAndCheckTheServersLabels();
        assertEquals("", Preferences.getDataUpdatePhoneLabelAddress());
    }

    /** Runs the label merge that the download starts, and checks that it stored the labels. */
    private void mergeAndCheckTheServersLabels() throws Exception {
        // the download ends in DataManager.startMerge, which starts the merge service
        final ShadowApplication shadowApp = Shadows.shadowOf(app);
        final Intent[] merge = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each pass takes one started service off the queue, so services started before
                // the merge are consumed and dropped here.
                Intent service = shadowApp.getNextStartedService();
                if (service != null && PhoneLabelDataService.class.getName()
                        .equals(service.getComponent().getClassName())) {
                    merge[0] = service;
                }
                return merge[0] != null;
            }
        }, "the label merge was not started");
        // Robolectric only queues the start, so the merge is run synchronously before the database
        // is checked.
        Robolectric.buildIntentService(PhoneLabelDataService.class, merge[0]).create()
                .handleIntent();

        assertEquals(server.get().getDataUpdateService().getVersion(DataUpdateService.TYPE_LABEL),
                Preferences.getPhoneLabelVersion());
        PhoneLabelModel label = PhoneLabelUtils.queryLabelModel(app, "13911112222");
        assertNotNull(label);
        assertEquals("Fraud", label.getLabel());
        // Both the label text and its report count come from the server's label data.
        assertEquals(542, label.getCount());
        assertEquals("Fraud", PhoneLabelUtils.getLabel(app, "13911112222"));
        // the labels that the firewall's smart mode blocks
        assertEquals(app.getString(R.string.setting_firewall_smart_condition_zhongjie),
                PhoneLabelUtils.getLabel(app, "01058581234"));
        assertEquals(app.getString(R.string.setting_firewall_smart_condition_insurance),
                PhoneLabelUtils.getLabel(app, "4008208820"));
    }

    @Test
    public void tapToUpdateNotificationLetsTheUserUpdateByHand() throws Exception {
        // Turned off before the alarms fire, so both checks end in an offer instead of an install.
        Preferences.setDataUpdateAuto(false);
        fireAlarm(app, DXbbUpdateReceiver.ACTION_UPDATE_LOCATION);
        fireAlarm(app, DXbbUpdateReceiver.ACTION_UPDATE_PHONE_LABEL);
        // The wait ends only when both offer addresses are set, one for each alarm.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !Preferences.getDataUpdatePhoneLocationAddress().isEmpty()
                        && !Preferences.getDataUpdatePhoneLabelAddress().isEmpty();
            }
        }, "no newer data was found");
        // Takes the first posted notification, recovers the intent its tap would send, and opens
        // the screen with that intent as the tap would.
        Intent open = Shadows.shadowOf(Shadows.shadowOf((NotificationManager) app
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0)
                .contentIntent).getSavedIntent();
        UpdateActivity screen = Robolectric.buildActivity(UpdateActivity.class, open).setup().get();
        ShadowLooper.idleMainLooper();

        // Update on both rows
        screen.findViewById(R.id.update_loaction_view).findViewById(R.id.button).performClick();
        screen.findViewById(R.id.update_stranger_number_view).findViewById(R.id.button)
                .performClick();
        // The location update installs in place, so its version is polled; the label update still
        // needs its merge run by hand, below.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return NaiveLocationCodec.getInstance().getDataVersion() == 2;
            }
        }, "the location data was not updated");
        assertEquals("Beijing", PhoneNumberUtils.getLocation("13812345678"));
        mergeAndCheckTheServersLabels();
    }
}
