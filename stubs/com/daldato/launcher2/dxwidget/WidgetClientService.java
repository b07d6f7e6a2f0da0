/*
 * Stands for com.daldato.launcher2.dxwidget.WidgetClientService, the base service of the DX
 * launcher's widget client SDK (not available). An app extends it and is started with the action
 * "android.appwidget.action.WidgetClientService"; the int extra "action_type" names the callback
 * (0 other action, 1 update, 2 enable, 3 disable, 4 delete). Without the DX launcher, the
 * IDXWidgetService handed to the callbacks puts the views on the platform's AppWidgetManager.
 */
package com.daldato.launcher2.dxwidget;

import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

public abstract class WidgetClientService extends Service {

    public static final String ACTION = "android.appwidget.action.WidgetClientService";
    public static final String EXTRA_ACTION_TYPE = "action_type";

    public static final int ACTION_TYPE_OTHER = 0;
    public static final int ACTION_TYPE_UPDATE = 1;
    public static final int ACTION_TYPE_ENABLE = 2;
    public static final int ACTION_TYPE_DISABLE = 3;
    public static final int ACTION_TYPE_DELETE = 4;

    private final IDXWidgetService widgetService = new IDXWidgetService() {
        @Override
        public void updateWidget(ComponentName provider, RemoteViews views) {
            AppWidgetManager.getInstance(WidgetClientService.this).updateAppWidget(provider, views);
        }
    };

    public abstract void onDelete(Intent intent, IDXWidgetService service);

    public abstract void onDisable(Intent intent, IDXWidgetService service);

    public abstract void onEnable(Intent intent, IDXWidgetService service);

    public abstract void onOtherAction(Intent intent, IDXWidgetService service);

    public abstract void onUpdate(Intent intent, IDXWidgetService service);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            switch (intent.getIntExtra(EXTRA_ACTION_TYPE, ACTION_TYPE_OTHER)) {
                case ACTION_TYPE_UPDATE:
                    onUpdate(intent, widgetService);
                    break;
                case ACTION_TYPE_ENABLE:
                    onEnable(intent, widgetService);
                    break;
                case ACTION_TYPE_DISABLE:
                    onDisable(intent, widgetService);
                    break;
                case ACTION_TYPE_DELETE:
                    onDelete(intent, widgetService);
                    break;
                default:
                    onOtherAction(intent, widgetService);
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
