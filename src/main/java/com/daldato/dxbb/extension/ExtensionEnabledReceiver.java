/*
 * Receives a plugin enable-state broadcast, logs it, and passes the package name and flag straight
 * to the shared ExtensionRegistry.
 */
package com.daldato.dxbb.extension;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.dxbb.common.log.Logger;
import com.daldato.extension.ExtensionRegistry;

/**
 * 监听插件的 Enable Changed 事件的 Receiver.
 */
public class ExtensionEnabledReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String pluginPkg = intent.getStringExtra("plugin_pkg");
        // A broadcast without this extra counts as disabled; a missing plugin_pkg extra yields
        // null, which is forwarded unchecked.
        boolean pluginEnabled = intent.getBooleanExtra("plugin_enabled", false);
        Logger.log("dxbb.ExtensionEnabledReceiver","pluginPkg = " + pluginPkg);
        Logger.log("dxbb.ExtensionEnabledReceiver","pluginEnabled = " + pluginEnabled);
        ExtensionRegistry.getInstance(context).setPluginEnabled(pluginPkg, pluginEnabled);
    }

}
