/*
 * Connects the 2x4 widget's system callbacks to its data store and view builder, and reports usage
 * events. A system update asks Widget2x4DataStore to reload. The views are rebuilt through
 * Widget2x4Manager and pushed to every 2x4 instance only when UPDATE_APPWIDGET_2X4_ACTION is
 * received. Deleting, enabling and disabling each log a StatWrapper event.
 */
package com.daldato.dxbb.widget;

import static com.daldato.dxbb.widget.WidgetConstants.UPDATE_APPWIDGET_2X4_ACTION;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.commons.StatWrapper;

/**
 * Widget 2x4 触发相应的更新用户界面和业务数据
 *
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * Log tag used by every callback in this provider.
     */
    static String TAG = "dxbb.WidgetProvider";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        DXbbLog.logInfo(TAG, "dxbb 2x4 widget onUpdate");
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        Widget2x4DataStore ds = Widget2x4DataStore.getInstance(context);
        // The ids are not used; the reload covers all 2x4 instances together.
        ds.reload(false);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DXbbLog.logInfo(TAG, "dxbb widget onReceive action = " + intent.getAction());
        // Standard widget broadcasts reach the callbacks below through the base class. The 2x4
        // update action is handled only by the check that follows.
        super.onReceive(context, intent);

        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (TextUtils.equals(intent.getAction(), UPDATE_APPWIDGET_2X4_ACTION)) {
            updateRemoteViews(context, manager);
        }
    }

    private void updateRemoteViews(Context context, AppWidgetManager manager) {
        DXbbLog.logInfo(TAG, "dxbb widget updateRemoteViews");
        Widget2x4Manager manager2 = Widget2x4Manager.getInstance(context);
        RemoteViews rv = manager2.createViews(context.getPackageName());

        // Addressing the provider class updates every placed 2x4 instance with the same views.
        ComponentName ProviderName = new ComponentName(context, getClass());
        manager.updateAppWidget(ProviderName, rv);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        DXbbLog.logInfo(TAG, "dxbb widget onDeleted");
        super.onDeleted(context, appWidgetIds);

        // One event per callback, whatever the number of deleted ids.
        StatWrapper.event(context, "id_app_widget_deleted", "data", 1);
    }

    @Override
    public void onEnabled(Context context) {
        DXbbLog.logInfo(TAG, "dxbb widget onEnabled");
        super.onEnabled(context);

        // onEnabled runs when the first 2x4 instance is placed, so this counts first placements
        // rather than every instance.
        StatWrapper.event(context, "id_app_widget_enabled", "data", 1);
    }

    @Override
    public void onDisabled(Context context) {
        DXbbLog.logInfo(TAG, "dxbb widget onDisabled");
        super.onDisabled(context);

        // onDisabled runs when the last 2x4 instance is removed.
        StatWrapper.event(context, "id_app_widget_diabled", "data", 1);
    }
}
