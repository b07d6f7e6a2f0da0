/*
 * Builds the descriptor the host uses to register this plugin: a label and description read from
 * string resources, one implementation entry binding DualSimSamsungPlugin to the DualSimExtension
 * interface, and one compatibility rule naming the supported Samsung models.
 */
package com.daldato.dxbb.plugin.dualsim.samsung;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

public class SamsungPluginInfoProvider {

    public PluginInfo createPluginInfo(String packageName, Context ctx) {
        PluginInfo pluginInfo = new PluginInfo(packageName, ctx.getString(R.string.plugin_dualsim_samsung_label),
                ctx.getString(R.string.plugin_dualsim_samsung_description), 1);

        // Both classes are passed by fully qualified name, so the host locates the implementation
        // and its interface by string.
        pluginInfo.addImplementation(new ImplementationInfo(DualSimSamsungPlugin.class.getName(), DualSimExtension.class
                .getName(), 1, 2));

        // The model argument is written as a regular-expression alternation, so any of the four
        // listed model strings matches under the "samsung" entry.
        CompatibilityInfo compatibilityInfo = new CompatibilityInfo("samsung", "(SCH-i929|GT-S6352|SCH-I959|GT-N7102)", 10);
        pluginInfo.addCompatibility(compatibilityInfo);

        return pluginInfo;
    }
}
