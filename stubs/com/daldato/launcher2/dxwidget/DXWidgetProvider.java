/*
 * Stands for com.daldato.launcher2.dxwidget.DXWidgetProvider, the widget provider of the DX
 * launcher's widget client SDK (not available); its component names the widget that a
 * WidgetClientService updates. Widget broadcasts are passed on to the app's WidgetClientService
 * with the matching "action_type".
 */
package com.daldato.launcher2.dxwidget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

public class DXWidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        startClientService(context, WidgetClientService.ACTION_TYPE_UPDATE);
    }

    @Override
    public void onEnabled(Context context) {
        startClientService(context, WidgetClientService.ACTION_TYPE_ENABLE);
    }

    @Override
    public void onDisabled(Context context) {
        startClientService(context, WidgetClientService.ACTION_TYPE_DISABLE);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        startClientService(context, WidgetClientService.ACTION_TYPE_DELETE);
    }

    private static void startClientService(Context context, int actionType) {
        Intent intent = new Intent(WidgetClientService.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(WidgetClientService.EXTRA_ACTION_TYPE, actionType);
        context.startService(intent);
    }
}
