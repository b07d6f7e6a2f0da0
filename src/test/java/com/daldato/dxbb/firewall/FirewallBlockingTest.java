package com.daldato.dxbb.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TabHost;

import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.badge.PhoneLabelDatabase;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Call blocking as the program joins it: DXbbService, started as DXbbActivity starts it, listens
 * to the call state; a ringing call from a number on the black list is blocked and logged, also
 * while the firewall screen shows its black/white list tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FirewallBlockingTest {

    private static final String CALLER = "13912345678";

    @Test
    public void ringingCallFromBlackListedNumberIsBlockedAndLogged() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DuphoneApplication);
        // the firewall switch and the mode, as the settings store them
        Preferences.setFirewallEnabled(true);
        Preferences.setFirewallCondition(FirewallCondition.BLOCK_SMART);

        ServiceController<DXbbService> service = PhoneFixture.startService(app);

        // as the black list screen adds a number; the service's observer reloads the list
        FirewallProviderManager.addEntry(app, CALLER, "", FirewallBlackWhiteListModel.Type.BLACK);
        ShadowLooper.idleMainLooper();
        // the firewall screen, moved from its logs tab to the black/white list
        FirewallSettingActivity screen = Robolectric.buildActivity(FirewallSettingActivity.class)
                .setup().get();
        TabHost tabs = (TabHost) screen.findViewById(android.R.id.tabhost);
        // as a tap on its tab does
        tabs.setCurrentTab(1);
        ShadowLooper.idleMainLooper();
        int blockedBefore = Preferences.getFirewallUnreadBlockedCallCount();

        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
        // the blocked call's entry is taken out of the system call log 2 s later
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        Cursor logs = app.getContentResolver().query(FirewallProvider.LogsTable.CONTENT_URI,
                new String[] { FirewallProvider.LogsTable.NUMBER },
                FirewallProvider.LogsTable.NUMBER + "=?", new String[] { CALLER }, null);
        try {
            assertEquals(1, logs.getCount());
        } finally {
            logs.close();
        }
        assertEquals(blockedBefore + 1, Preferences.getFirewallUnreadBlockedCallCount());
        service.destroy();
    }

    /**
     * Smart mode's ring-once blocking of labelled strangers works only while the firewall is on:
     * with its switch off, such a call rings through and nothing is logged.
     */
    @Test
    public void labelledStrangerRingsThroughWhileTheFirewallIsOff() throws Exception {
        PhoneFixture.setUpCalls();
        Application app = RuntimeEnvironment.getApplication();
        Preferences.setFirewallEnabled(false);
        Preferences.setFirewallCondition(FirewallCondition.BLOCK_SMART);
        Preferences.setFirewallBlockCallRingOnce(true);
        // the phone-label data as its update stores it: the number, label key 1, 25 users
        Preferences.setPhoneLabelDatabaseInit(true);
        Preferences.setDataUpdatePhoneLabelMapping("{\"1\":\"Harassment\"}");
        PhoneLabelDatabase.getInstance(app).insertLabels(Arrays.asList(CALLER + "|1|25"));
        // the caller window off, as its setting allows: its view outlives a test's application
        Preferences.setFloatingViewEnabled(false);
        ServiceController<DXbbService> service = PhoneFixture.startService(app);
        try {
            TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
            Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

            assertEquals(0, countLogs(app));
        } finally {
            PhoneFixture.tearDownCalls(service);
        }
    }

    /**
     * The multi-delete screen of the firewall logs survives a turn of the phone: after it, select
     * all and delete still remove the blocked call.
     */
    @Test
    public void multiDeleteAfterTheScreenTurnsRemovesTheBlockedCall() throws Exception {
        PhoneFixture.setUpCalls();
        Application app = RuntimeEnvironment.getApplication();
        Preferences.setFirewallEnabled(true);
        Preferences.setFirewallCondition(FirewallCondition.BLOCK_SMART);
        ServiceController<DXbbService> service = PhoneFixture.startService(app);
        try {
            // a blocked call from a black-listed number, as in the first case
            FirewallProviderManager.addEntry(app, CALLER, "", FirewallBlackWhiteListModel.Type.BLACK);
            ShadowLooper.idleMainLooper();
            TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
            Shadows.shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, CALLER);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } finally {
            PhoneFixture.tearDownCalls(service);
        }
        assertEquals(1, countLogs(app));

        // the logs tab's batch-delete button opens the multi-delete screen
        FirewallSettingActivity screen = Robolectric.buildActivity(FirewallSettingActivity.class)
                .setup().get();
        screen.findViewById(R.id.left_button).performClick();
        Intent open = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(FirewallLogsMultiDeleteActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<FirewallLogsMultiDeleteActivity> multiDelete =
                Robolectric.buildActivity(FirewallLogsMultiDeleteActivity.class, open).setup();
        waitForRows(multiDelete.get());

        multiDelete.recreate();
        FirewallLogsMultiDeleteActivity turned = multiDelete.get();
        waitForRows(turned);
        ((CheckBox) turned.findViewById(R.id.select_all_checkbox)).setChecked(true);
        turned.findViewById(R.id.right_button).performClick();

        assertEquals(0, countLogs(app));
        assertTrue(turned.isFinishing());
    }

    private static int countLogs(Application app) {
        Cursor logs = app.getContentResolver().query(FirewallProvider.LogsTable.CONTENT_URI,
                new String[] { FirewallProvider.LogsTable.NUMBER }, null, null, null);
        try {
            return logs.getCount();
        } finally {
            logs.close();
        }
    }

    /** Waits for the multi-delete screen's load of the logs to fill its list. */
    private static void waitForRows(FirewallLogsMultiDeleteActivity activity) throws InterruptedException {
        ListView list = (ListView) activity.findViewById(R.id.multi_select_list);
        for (int i = 0; i < 200 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
    }
}
