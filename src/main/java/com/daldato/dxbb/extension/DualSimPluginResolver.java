/*
 * Finds one dual-SIM extension per process and caches it. getInstance keeps a single resolver
 * bound to the application context, and getExtension runs the search on its first call. The search
 * merges the built-in plugin infos with those the ExtensionManager finds for the configured
 * extension info. It then returns the first enabled plugin that loads and implements
 * DualSimExtension.
 */
package com.daldato.dxbb.extension;

import android.content.Context;

import com.baidu.android.debug.StopWatch;
import com.baidu.diting.dualsim.InternalPluginFactory;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.extension.ExtensionInfo;
import com.daldato.extension.ExtensionManager;
import com.daldato.extension.Plugin;
import com.daldato.extension.PluginInfo;

import java.util.List;

@Deprecated
public class DualSimPluginResolver {

    private static DualSimPluginResolver instance;

    private DualSimExtension extension;

    private ExtensionManager extensionManager;

    private Context context;

    private DualSimPluginResolver(Context context) {
        extensionManager = ExtensionManager.getInstance(context);

        this.context = context;
    }

    public synchronized static DualSimPluginResolver getInstance(Context context) {
        if (null == instance) {
            // Keeping the application context means the singleton does not hold on to an activity.
            instance = new DualSimPluginResolver(context.getApplicationContext());
        }
        return instance;
    }

    private DualSimExtension findExtension() {
        StopWatch sw = new StopWatch();
        sw.start();
        ExtensionInfo ei = DuphoneApplication.dualSimExtensionInfo;
        List<PluginInfo> pluginInfoList = InternalPluginFactory.INSTANCE.getPlugins();
        // Built-in plugins stay at the front of the list, so they are chosen over discovered ones
        // when both qualify.
        pluginInfoList.addAll(extensionManager.findPlugins(context, ei));

        for (PluginInfo pi : pluginInfoList) {
            if (!pi.isEnabled()) {
                continue;
            }

            Plugin plugin = extensionManager.loadPlugin(ei.getClassName(), pi);
            if (plugin == null) {
                // If loading by plugin info returns null, a second attempt is made by plugin name
                // alone.
                plugin = extensionManager.loadPlugin(ei.getClassName(), pi.getName());
            }
            if (plugin == null || !(plugin instanceof DualSimExtension)) {
                continue;
            }

            return (DualSimExtension)plugin;
        }

        sw.stop();
        sw.log();
        return null;
    }

    public DualSimExtension getExtension() {
        // A null result is not remembered as a miss, so every later call repeats the search until
        // a plugin is found.
        if (extension == null) {
            extension = findExtension();
        }
        return extension;
    }

}
