/*
 * Each test builds a plugin, hands it the application through load, has it call 10086 and checks,
 * through the shadow application, the call Intent it started. The Lenovo tests first set
 * Build.MODEL with ShadowBuild and then check the system settings the plugin touches.
 */
package com.daldato.dxbb.plugin.dualsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.provider.Settings;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.plugin.dualsim.coolpad.DualSimCoolPadPlugin;
import com.daldato.dxbb.plugin.dualsim.lenovo.DualSimLenovoPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The internal dual-SIM plugins as the plugin host (PluginDetailFragment, outside the build) uses
 * them: made on the phone they are for, given the application's context, then asked to place calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSimPluginTest {

    /**
     * A fresh application per test, as JUnit makes a new instance of the class and Robolectric a
     * new application for each test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();

    private DualSimExtension load(DualSimExtension plugin) {
        plugin.setContext(app);
        return plugin;
    }

    /**
     * Takes the oldest activity start not yet taken; with none, call is null and the test fails on
     * getAction.
     */
    private Intent nextCall() {
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:10086", call.getDataString());
        return call;
    }

    @Test
    public void coolPadPlacesTheCall() {
        load(new DualSimCoolPadPlugin()).call("10086");
        nextCall();
    }

    @Test
    public void lenovoA780KeepsTheUsersCountdownOverTwoQuickCalls() throws Exception {
        ShadowBuild.setModel("Lenovo A780");
        // The user's own value, which must survive both calls.
        Settings.System.putInt(resolver, "mutli_sim_countdown", 7);
        DualSimExtension plugin = load(new DualSimLenovoPlugin());
        plugin.call("10086", true);
        plugin.call("10086", false);
        // Lets delayed work the plugin posted run before the setting is read back.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(7, Settings.System.getInt(resolver, "mutli_sim_countdown"));
        // The oldest started call must carry Subscription 1.
        assertEquals(1, nextCall().getIntExtra("Subscription", -1));
    }

    @Test
    public void lenovoS880WithoutPreferredSimLeavesTheChoiceToThePhone() {
        ShadowBuild.setModel("Lenovo S880");
        load(new DualSimLenovoPlugin()).call("10086");
        nextCall();
        // No preferred SIM was stored before, and the plugin must not store one.
        assertNull(Settings.System.getString(resolver, "voice_call_sim_setting"));
    }
}
