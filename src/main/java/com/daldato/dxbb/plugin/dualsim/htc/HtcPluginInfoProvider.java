/*
 * Builds the plugin description that the extension framework uses to list and match this dual-SIM
 * plugin. It names the implementing class and the extension interface it fulfils, then adds a
 * compatibility rule that pairs a manufacturer with a pattern listing the supported model codes.
 */
package com.daldato.dxbb.plugin.dualsim.htc;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

public class HtcPluginInfoProvider {
    private static final String T328W = "T328w";

    private static final String T328D = "T328d";

    private static final String Z510D = "Z510d";

    private static final String T528W = "T528w";

    private static final String T528T = "T528t";

    private static final String ISSUSE_802T = "802t";

    public PluginInfo getPluginInfo(String packageName, Context context) {
        PluginInfo plugin = new PluginInfo(packageName,
                context.getString(R.string.plugin_dualsim_htc_label),
                context.getString(R.string.plugin_dualsim_htc_description), 1);

        // The two numeric arguments are passed to ImplementationInfo unchanged.
        ImplementationInfo implementation = new ImplementationInfo(DualSimHtcPlugin.class.getName(),
                DualSimExtension.class.getName(), 1, 4);

        plugin.addImplementation(implementation);

        // Produces the pattern "HTC (T328w|T328d|Z510d|T528w|T528t|802t)", in which the model
        // alternatives are joined with |. A new model needs both a constant and a place in this
        // concatenation.
        CompatibilityInfo compatibility = new CompatibilityInfo("HTC",
                "HTC (" + T328W + "|" + T328D + "|" + Z510D + "|" + T528W + "|" + T528T + "|"
                        + ISSUSE_802T + ")",
                10);

        plugin.addCompatibility(compatibility);

        return plugin;
    }
}
