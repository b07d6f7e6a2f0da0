/*
 * Widget client service for the 2x4 widget. The delete, disable and enable callbacks only log, and
 * onUpdate asks Widget2x4DataStore to reload its contacts. onOtherAction rebuilds the views
 * through Widget2x4Manager and pushes them to the host service, but only when the intent carries
 * UPDATE_APPWIDGET_ENABLED set to true. Widget2x4DataStore sets that flag on the service intent it
 * starts after its background load finishes.
 */
package com.daldato.dxbb.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.baidu.android.common.utils.DXbbLog;
import com.daldato.launcher2.dxwidget.DXWidgetProvider;
import com.daldato.launcher2.dxwidget.IDXWidgetService;
import com.daldato.launcher2.dxwidget.WidgetClientService;

public class DXbbWidgetClientService extends WidgetClientService {
    
    static String tag = "dxbb.DXbbWidgetClientService";
    
    @Override
    public void onDelete(Intent intent, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService onDelete");
    }

    @Override
    public void onDisable(Intent intent, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService onDisable");
    }

    @Override
    public void onEnable(Intent intent, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService onEnable");
    }

    @Override
    public void onOtherAction(Intent intent, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService onOtherAction");
        // Defaults to false, so an intent without the extra only logs.
        boolean needUpdate = intent.getBooleanExtra("UPDATE_APPWIDGET_ENABLED", false);
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService UPDATE_APPWIDGET_ENABLED = " + needUpdate);
        if (needUpdate) {
            updateRemoteViews(this, service);
        }
    }

    @Override
    public void onUpdate(Intent intent, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService onUpdate");
        // With false, only slots whose stored id differs from the cached one are marked for
        // reload.
        Widget2x4DataStore.getInstance(this).reload(false);
    }
    
    private void updateRemoteViews(Context context, IDXWidgetService service) {
        DXbbLog.logInfo(tag, "dxbb DXbbWidgetClientService updateRemoteViews");
        RemoteViews remoteViews = Widget2x4Manager.getInstance(context).createViews(context.getPackageName());
        try {
            ComponentName provider = new ComponentName(context, DXWidgetProvider.class);
            service.updateWidget(provider, remoteViews);
        } catch (Exception e) {
            DXbbLog.logException(e);
        }
    }
}
