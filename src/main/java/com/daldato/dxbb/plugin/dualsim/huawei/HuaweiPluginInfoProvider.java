/*
 * Builds the description the host uses for the Huawei dual SIM plugin. It holds a label and
 * description from string resources, one implementation entry tying DualSimHuaweiPlugin to the
 * DualSimExtension interface, and one compatibility rule for manufacturer HUAWEI.
 */
package com.daldato.dxbb.plugin.dualsim.huawei;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R;

/**
 * Provides the plugin info for the Huawei dual SIM plugin.
 */
public class HuaweiPluginInfoProvider {

    public PluginInfo getPluginInfo(String packageName, Context context) {
        PluginInfo pluginInfo = new PluginInfo(packageName,
                context.getString(R.string.plugin_dualsim_huawei_label),
                context.getString(R.string.plugin_dualsim_huawei_description),
                1);

        pluginInfo.addImplementation(new ImplementationInfo(DualSimHuaweiPlugin.class.getName(),
                DualSimExtension.class.getName(),
                1,
                2));

        // The second argument names three model strings (S8600, HUAWEI C8826D, HUAWEI U8825D)
        // joined by "|" inside parentheses.
        pluginInfo.addCompatibility(new CompatibilityInfo("HUAWEI", "(S8600|HUAWEI C8826D|HUAWEI U8825D)",
                10));

        return pluginInfo;
    }
}
