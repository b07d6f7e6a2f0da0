/*
 * Builds the plugin description the extension host reads for the Lenovo dual-SIM plugin. It holds
 * the localized label and description, and one implementation entry that ties DualSimLenovoPlugin
 * to the DualSimExtension interface. It also holds one compatibility entry made of a manufacturer
 * pattern and a model pattern.
 */
package com.daldato.dxbb.plugin.dualsim.lenovo;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

public class LenovoPluginInfoProvider {
    /**
     * Create the plugin information.
     * 
     * @return the plugin information
     */
    public PluginInfo createPluginInfo(String packageName, Context context) {
        PluginInfo pi = new PluginInfo(packageName, context.getString(R.string.plugin_dualsim_lenovo_label),
                                       context.getString(R.string.plugin_dualsim_lenovo_description),
                                       1);

        // implementation
        pi.addImplementation(new ImplementationInfo(DualSimLenovoPlugin.class.getName(),
                DualSimExtension.class.getName(), 1, 4));

        // compatibility
        pi.addCompatibility(new CompatibilityInfo("(L|l)enovo",
                "Lenovo (A60|A65|P70|A520|A750|S720|S880|A780|A630t|A789|S898T)",
                10));

        return pi;
    }
}
