/*
 * Stands for com.daldato.launcher2.dxwidget.IDXWidgetService, the DX launcher's widget service
 * interface from its widget client SDK (not available). A WidgetClientService receives one with
 * each call and puts a widget's RemoteViews on the launcher through it.
 */
package com.daldato.launcher2.dxwidget;

import android.content.ComponentName;
import android.widget.RemoteViews;

public interface IDXWidgetService {

    /**
     * Shows views in every widget of the given provider.
     */
    void updateWidget(ComponentName provider, RemoteViews views);
}
