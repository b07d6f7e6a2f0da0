/*
 * Builds the descriptor for Motorola dual-SIM support: a PluginInfo whose label and description
 * come from string resources, which registers DualSimMotoPlugin as an implementation of
 * DualSimExtension and declares the Motorola models it supports.
 */
package com.daldato.dxbb.plugin.dualsim.moto;

import android.content.Context;

import com.daldato.dxbb.extension.DualSimExtension;
import com.daldato.extension.CompatibilityInfo;
import com.daldato.extension.ImplementationInfo;
import com.daldato.extension.PluginInfo;
import com.daldato.extension.R$string;

/**
 * MOTO双卡设备插件信息提供者
 */
public class MotoPluginInfoProvider {

    public MotoPluginInfoProvider() {
    }

    public PluginInfo buildPluginInfo(String pkgName, Context context) {
        PluginInfo plugin = new PluginInfo(pkgName,
                context.getString(R$string.plugin_dualsim_moto_label),
                context.getString(R$string.plugin_dualsim_moto_description),
                1);

        plugin.addImplementation(new ImplementationInfo(DualSimMotoPlugin.class.getName(), DualSimExtension.class
                .getName(), 1, 3));

        // The model pattern is a regular expression whose escaped plus is literal, so its
        // alternatives are the strings XT800+ and XT928.
        plugin.addCompatibility(new CompatibilityInfo("motorola", "(XT800\\+|XT928)", 10));

        return plugin;
    }
}
