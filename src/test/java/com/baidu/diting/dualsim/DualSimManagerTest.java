/*
 * Checks dual-SIM model detection. Each test sets the manufacturer and model through ShadowBuild,
 * clears DualSimManager's kept detection by reflection, and starts the dial tab, waiting until the
 * second SIM button shows. The class DualSimManager picked, and the extra on the call intent made
 * through SIM 2, show which model adapter ran. @Before installs fake call log and SMS providers
 * with extra SIM columns and marks both SIM slots ready. Some tests add or remove binder services
 * to stand for the system services a given phone offers. @After clears detection again so no test
 * sees the last one's result.
 */
package com.baidu.diting.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.android.internal.telephony.ISms;
import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyMSim;
import com.baidu.diting.activity.SettingActivity;
import com.baidu.diting.activity.SettingActivityTest;
import com.baidu.diting.dualsim.models.CommonDualSimW2;
import com.baidu.diting.dualsim.models.LenovoDualSim3;
import com.baidu.diting.dualsim.models.MSimDualSim;
import com.daldato.dxbb.DXbbActivity;
import com.daldato.dxbb.PhoneFixture;
import com.daldato.dxbb.R;
import com.daldato.dxbb.preference.DefaultPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Dual-SIM models as the launcher start detects them on a phone with two ready SIMs, and a call
 * placed through SIM 2 from the dial tab's SIM buttons. Settings then shows the dual-SIM row, whose
 * name dialog starts from the card's whole default name.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSimManagerTest {

    /** A dual-SIM ROM's call log, which tags each call's SIM in its own columns. */
    public static class VendorCallLog extends PhoneFixture.CallLogProvider {
        /**
         * Appends three SIM-tag columns to the base call log columns.
         */
        @Override
        protected String columns() {
            return super.columns() + ", subscription TEXT, sub_id TEXT, sim_id TEXT";
        }
    }

    /** That ROM's SMS store, which tags each message's SIM in sub_id. */
    public static class VendorSms extends PhoneFixture.TableProvider {
        @Override
        protected String table() {
            return "sms";
        }

        @Override
        protected String columns() {
            // Holds the SIM tag in sub_id; sim_id is kept alongside it.
            return "address TEXT, body TEXT, sub_id TEXT, sim_id TEXT";
        }
    }

    /** A ROM's SMS store that tags each message's SIM in slot. */
    public static class SlotSms extends VendorSms {
        @Override
        protected String columns() {
            // Adds a slot column on top of the parent's, so this store offers both kinds of SIM
            // tag.
            return super.columns() + ", slot TEXT";
        }
    }

    /** DualSimManager keeps what it detected for the process; forget it, as a new process would. */
    private static void forgetDetection() {
        // Holding the instance's lock means code that synchronizes on the manager sees all three
        // fields reset together: no card, not inited, and a last available count of 1.
        synchronized (DualSimManager.INSTANCE) {
            ReflectionHelpers.setField(DualSimManager.INSTANCE, "mSimCard", null);
            ReflectionHelpers.setField(DualSimManager.INSTANCE, "inited", false);
            ReflectionHelpers.setField(DualSimManager.INSTANCE, "mLastSimAvailableCount", 1);
        }
    }

    @Before
    public void twoReadySims() {
        // Both providers are set up again for every test. The sms store is registered under the
        // plain authority "sms".
        Robolectric.setupContentProvider(VendorCallLog.class, CallLog.AUTHORITY);
        Robolectric.setupContentProvider(VendorSms.class, "sms");
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // Slots 0 and 1 both report READY, the two ready SIMs that dual mode needs.
        shadowOf(telephony).setSimState(0, TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setSimState(1, TelephonyManager.SIM_STATE_READY);
    }

    @After
    public void tearDown() {
        forgetDetection();
    }

    /** Starts the dial tab on the phone named, once it shows two SIMs. */
    private static DXbbActivity startDialTab(String manufacturer, String model) throws Exception {
        ShadowBuild.setManufacturer(manufacturer);
        ShadowBuild.setModel(model);
        // Detection is cleared after the build values change, so the next detection reads the new
        // manufacturer and model.
        forgetDetection();
        DXbbActivity activity = Robolectric.buildActivity(DXbbActivity.class,
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:10086"))).setup().get();
        View second = activity.findViewById(R.id.second_btn);
        // The second SIM button appears only after detection, which runs off the main thread, so
        // this polls up to 100 rounds of 50 ms.
        for (int i = 0; i < 100 && second.getVisibility() != View.VISIBLE; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(DualSimManager.INSTANCE.isDualMode());
        return activity;
    }

    /** Starts the dial tab on the phone named, and calls through SIM 2. */
    private static Intent callThroughSim2(String manufacturer, String model) throws Exception {
        DXbbActivity activity = startDialTab(manufacturer, model);
        // Tapping the second SIM button must record an ACTION_CALL intent on the dial activity.
        activity.findViewById(R.id.second_btn).performClick();
        ShadowLooper.idleMainLooper();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number typed in the dial intent, 10086, must reach the call unchanged.
        assertEquals("tel:10086", call.getDataString());
        return call;
    }

    @Test
    public void lenovoA780CallsThroughItsSecondSim() throws Exception {
        Intent call = callThroughSim2("LENOVO", "Lenovo A780");
        assertEquals(LenovoDualSim3.class, DualSimManager.INSTANCE.getSimCard().getClass());
        // The call carries a "Subscription" extra of 1, the second SIM counted from 0.
        assertEquals(1, call.getIntExtra("Subscription", -1));
    }

    @Test
    public void vendorMultiSimModelCallsThroughItsSecondSim() throws Exception {
        // the ROM's multi-SIM telephony service
        ShadowServiceManager.addBinderService("phone_msim", ITelephonyMSim.class,
                ReflectionHelpers.createNullProxy(ITelephonyMSim.class));
        Intent call = callThroughSim2("Sony", "ST21i");
        assertEquals(MSimDualSim.class, DualSimManager.INSTANCE.getSimCard().getClass());
        // This adapter uses the lower-case "subscription" key, unlike the capitalised one above.
        assertEquals(1, call.getIntExtra("subscription", -1));
    }

    @Test
    public void secondPhoneServiceModelCallsThroughItsSecondSim() throws Exception {
        // the ROM's second phone: its telephony and SMS services, and its TelephonyManager; no
        // multi-SIM service
        Robolectric.setupContentProvider(SlotSms.class, "sms");
        // The multi-SIM service is made unavailable so detection cannot pick that adapter.
        ShadowServiceManager.setServiceAvailability("phone_msim", false);
        ShadowServiceManager.addBinderService("phone2", ITelephony.class,
                ReflectionHelpers.createNullProxy(ITelephony.class));
        ShadowServiceManager.addBinderService("isms", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        ShadowServiceManager.addBinderService("isms2", ISms.class, ReflectionHelpers.createNullProxy(ISms.class));
        // The ordinary TelephonyManager is also registered under "phone2", so a lookup of the
        // second phone's system service returns a manager.
        shadowOf(RuntimeEnvironment.getApplication()).setSystemService("phone2",
                RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
        Intent call = callThroughSim2("bird", "S1");
        assertEquals(CommonDualSimW2.class, DualSimManager.INSTANCE.getSimCard().getClass());
        // This adapter marks SIM 2 with a boolean extra rather than an index.
        assertTrue(call.getBooleanExtra("android.phone.extra.slot2", false));
    }

    @Test
    public void cardNameDialogStartsFromTheWholeDefaultName() throws Exception {
        // Dual mode is detected first, so the settings screen built next knows there are two SIMs.
        startDialTab("LENOVO", "Lenovo A780");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // isShown requires the row and all its parents to be visible, so a row that is present but
        // hidden fails here.
        assertTrue(SettingActivityTest.row(settings, R.string.setting_dual_sim_title).isShown());
        Activity dualSet = SettingActivityTest.open(settings, R.string.setting_dual_sim_title);

        // The card 1 row starts with the whole default name as its title.
        DefaultPreference card1 = (DefaultPreference) dualSet.findViewById(R.id.pref_card1);
        String card1Name = dualSet.getString(R.string.card1_default_name);
        assertEquals(card1Name, card1.getTitle().toString());
        card1.performClick();
        TextView name = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_text);
        // The edit field in the name dialog must start with that same full name.
        assertEquals(card1Name, name.getText().toString());
    }
}
