/*
 * Builds the description the host uses for the K-Touch dual SIM plugin. It holds a label and
 * description from string resources, one implementation entry tying DualSimKTouchPlugin to the
 * DualSimExtension interface, and one compatibility rule naming the model K-Touch W619.
 */
package com.daldato.dxbb.plugin.dualsim.ktouch;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

/**
 * Provides the plugin info for the K-Touch dual SIM plugin.
 */
public class KTouchPluginInfoProvider {

    public PluginInfo getPluginInfo(String packageName, Context context) {
        PluginInfo pluginInfo = new PluginInfo(packageName,
                context.getString(R.string.plugin_dualsim_ktouch_label),
                context.getString(R.string.plugin_dualsim_ktouch_description),
                1);

        pluginInfo.addImplementation(new ImplementationInfo(DualSimKTouchPlugin.class.getName(),
                DualSimExtension.class.getName(),
                1,
                2));
        // The manufacturer is given as the literal string "unknown", not as a brand name.
        pluginInfo.addCompatibility(new CompatibilityInfo("unknown", "K-Touch W619",
                10));

        return pluginInfo;
    }
}
