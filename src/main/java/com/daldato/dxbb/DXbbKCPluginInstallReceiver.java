/*
 * Keeps the KC plugin's installed flag in AppSettings in step with package-added and
 * package-removed broadcasts for that one package, and enables its registry entry on install.
 */
package com.daldato.dxbb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daldato.extension.ExtensionRegistry;

public class DXbbKCPluginInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            // The data string has the form "package:<name>", so the full string is compared. On
            // removal only the flag is cleared and the registry entry is left as it was.
            if ("package:com.daldato.dxbb.plugin.kc".equals(intent.getDataString())) {
                AppSettings.setKcPluginInstalled(true);
                ExtensionRegistry.getInstance(context).setEnabled("com.daldato.dxbb.plugin.kc", true);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if ("package:com.daldato.dxbb.plugin.kc".equals(intent.getDataString())) {
                AppSettings.setKcPluginInstalled(false);
            }
        }
    }
}
