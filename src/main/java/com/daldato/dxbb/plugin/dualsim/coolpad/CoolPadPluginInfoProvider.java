/*
 * Builds the PluginInfo that describes this plugin from a package name, a localized label and
 * description, one implementation entry binding the plugin class to DualSimExtension, and one
 * compatibility entry.
 */
package com.daldato.dxbb.plugin.dualsim.coolpad;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

public class CoolPadPluginInfoProvider {

    public PluginInfo createPluginInfo(String pkgName, Context context) {
        String label = "";
        String description = "";

        // Without a Context, the label and description stay empty strings and are not looked up
        // from resources.
        if (context != null) {
            label = context.getString(R.string.plugin_dualsim_coolpad_label);
            description = context.getString(R.string.plugin_dualsim_coolpad_description);
        }
        PluginInfo pluginInfo = new PluginInfo(pkgName, label, description, 1);

        pluginInfo.addImplementation(new ImplementationInfo(DualSimCoolPadPlugin.class.getName(),
                DualSimExtension.class.getName(), 1, 2));
        pluginInfo.addCompatibility(new CompatibilityInfo("YuLong", "7260A", 10));

        return pluginInfo;
    }
}
