package com.daldato.dxbb.firewall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import com.daldato.dxbb.DXbbService;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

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
}
