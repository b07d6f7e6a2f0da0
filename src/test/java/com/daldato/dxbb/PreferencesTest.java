/*
 * Checks that Preferences keeps each enum setting through its setter and getter, and reads back a
 * value the settings screen stored directly as an int. It also checks that the two unread
 * blocked-call counters are kept apart. setUp initialises DFPreferenceManager on the test
 * application before any read or write.
 */
package com.daldato.dxbb;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.baidu.android.storage.DFPreferenceManager;
import com.daldato.dxbb.enums.BackKeyBehavior;
import com.daldato.dxbb.enums.CallLogFilter;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.enums.FirewallRingtone;
import com.daldato.dxbb.enums.IpDialCondition;
import com.daldato.dxbb.enums.KeyboardSize;
import com.daldato.dxbb.enums.KeyboardType;
import com.daldato.dxbb.enums.ListItemClickBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Runs before the direct putInt below and every Preferences call; Robolectric gives each
        // test a fresh application, so stored values do not carry over between tests.
        DFPreferenceManager.init(context);
    }

    @Test
    public void enumSettingsRoundTripThroughTheirGetterAndSetter() {
        // Every constant of each enum is set and read back, so a stored form that maps back to a
        // different constant fails here.
        for (CallLogFilter v : CallLogFilter.values()) {
            Preferences.setCallLogFilter(v);
            assertEquals(v, Preferences.getCallLogFilter());
        }
        for (IpDialCondition v : IpDialCondition.values()) {
            Preferences.setIpDialCondition(v);
            assertEquals(v, Preferences.getIpDialCondition());
        }
        for (FirewallCondition v : FirewallCondition.values()) {
            Preferences.setFirewallCondition(v);
            assertEquals(v, Preferences.getFirewallCondition());
        }
        for (FirewallRingtone v : FirewallRingtone.values()) {
            Preferences.setFirewallRingtone(v);
            assertEquals(v, Preferences.getFirewallRingtone());
        }
        for (BackKeyBehavior v : BackKeyBehavior.values()) {
            Preferences.setBackKeyBehavior(v);
            assertEquals(v, Preferences.getBackKeyBehavior());
        }
        for (KeyboardType v : KeyboardType.values()) {
            Preferences.setKeyboardType(v);
            assertEquals(v, Preferences.getKeyboardType());
        }
        for (KeyboardSize v : KeyboardSize.values()) {
            Preferences.setKeyboardSize(v);
            assertEquals(v, Preferences.getKeyboardSize());
        }
        for (ListItemClickBehavior v : ListItemClickBehavior.values()) {
            Preferences.setListItemClickBehavior(v);
            assertEquals(v, Preferences.getListItemClickBehavior());
        }
        // The settings list (SingleChoiceListPreference) stores the chosen value with putInt.
        String ringtoneKey = context.getString(R.string.pref_key_firewall_ringtone);
        // The stored int is whatever the enum's getValue gives for the current resources; the
        // getter has to map it back to POWER_OFF.
        DFPreferenceManager.putInt(ringtoneKey, FirewallRingtone.POWER_OFF.getValue(context.getResources()));
        assertEquals(FirewallRingtone.POWER_OFF, Preferences.getFirewallRingtone());
    }

    @Test
    public void ringOnceCountIsKeptApartFromBlockedCallCount() {
        // The plain counter starts at 3 and is then incremented twice.
        Preferences.setFirewallUnreadBlockedCallCount(3);
        Preferences.incrementFirewallUnreadBlockedCallCount();
        Preferences.incrementFirewallUnreadBlockedCallCount();

        // The increments leave the plain count at 3 and raise only the keyed one, from 0 to 2 in
        // this fresh test.
        assertEquals(3, Preferences.getFirewallUnreadBlockedCallCount());
        assertEquals(2, Preferences.getFirewallUnreadBlockedCallCountKeyed());

        Preferences.setFirewallUnreadBlockedCallCount(0);
        // Resetting the plain count leaves the keyed one unchanged.
        assertEquals(2, Preferences.getFirewallUnreadBlockedCallCountKeyed());
    }
}
