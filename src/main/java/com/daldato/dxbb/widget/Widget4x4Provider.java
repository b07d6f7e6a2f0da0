/*
 * Connects the 4x4 widget's system callbacks to the data store and view builder. A system update
 * only asks Widget4x4DataStore to reload. The views are rebuilt and pushed only when
 * UPDATE_APPWIDGET_4X4_ACTION arrives, and that push replaces the views of every placed 4x4
 * instance at once. The delete, enable and disable callbacks only log.
 */
package com.daldato.dxbb.widget;

import static com.daldato.dxbb.widget.WidgetConstants.UPDATE_APPWIDGET_4X4_ACTION;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.android.common.utils.DXbbLog;

/**
 * Widget 4x4 触发相应的更新用户界面和业务数据
 *
 */
public class Widget4x4Provider extends AppWidgetProvider {

    /**
     * Log tag used by every callback in this provider.
     */
    static String TAG = "dxbb.Widget4x4Provider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DXbbLog.logInfo(TAG, "dxbb 4x4 widget onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Widget4x4DataStore ds = Widget4x4DataStore.getInstance(context);
        // The appWidgetIds argument is not used. Reloading is shared by all instances, and
        // rendering waits for the custom update broadcast.
        ds.reload(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DXbbLog.logInfo(TAG, "dxbb widget onReceive action = " + intent.getAction());
        // The base class dispatches the standard widget broadcasts to onUpdate and the other
        // callbacks. The custom action is not among them, so it is checked separately below.
        super.onReceive(context, intent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (TextUtils.equals(intent.getAction(), UPDATE_APPWIDGET_4X4_ACTION)) {
            updateRemoteViews(context, manager);
        }
    }

    private void updateRemoteViews(Context context, AppWidgetManager manager) {
        DXbbLog.logInfo(TAG, "dxbb widget updateRemoteViews");
        Widget4x4Manager manager2 = Widget4x4Manager.getInstance(context);
        RemoteViews rv = manager2.createRemoteViews(context.getPackageName());

        // Targeting this provider's ComponentName, instead of individual ids, applies the same
        // RemoteViews to all of its instances.
        ComponentName ProviderName = new ComponentName(context, getClass());

        manager.updateAppWidget(ProviderName, rv);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DXbbLog.logInfo(TAG, "dxbb widget onDeleted");
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        DXbbLog.logInfo(TAG, "dxbb widget onEnabled");
        super.onEnabled(context);
    }

    @Override
    public void onDisabled(Context context) {
        DXbbLog.logInfo(TAG, "dxbb widget onDisabled");
        super.onDisabled(context);
    }
}
