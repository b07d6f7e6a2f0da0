package com.daldato.dxbb.plugin.dualsim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.dxbb.plugin.dualsim.coolpad.DualSimCoolPadPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The internal dual-SIM plugins as the plugin host uses them: built by class name on the phone
 * they are for, given the application's context, then asked to place calls.
 */
@RunWith(RobolectricTestRunner.class)
public class DualSimPluginTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DualSimExtension load(DualSimExtension plugin) {
        plugin.setContext(app);
        return plugin;
    }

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
}
