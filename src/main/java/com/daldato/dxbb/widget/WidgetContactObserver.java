/*
 * Singleton that watches the contacts provider and reloads widget data when contacts change.
 * register and unregister toggle a single ContentObserver, and a flag keeps a second registration
 * from happening. Each change always reloads the 2x4 data store, but reloads the 4x4 store only
 * while at least one 4x4 widget is placed.
 */
package com.daldato.dxbb.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.provider.ContactsContract;

public class WidgetContactObserver {
    private Context context;
    private static WidgetContactObserver instance;
    private ContentObserver observer;

    /**
     * Guards register and unregister, so repeated calls neither add a second registration nor
     * unregister twice.
     */
    private boolean registered = false;

    private WidgetContactObserver(Context context) {
        this.context = context;

        // new Handler() binds to the Looper of the thread that first calls getInstance, so that
        // thread must have one. onChange runs on that Looper.
        observer = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                Widget2x4DataStore ds = Widget2x4DataStore.getInstance(WidgetContactObserver.this.context);
                ds.reload(true);

                // Asks the widget manager for the 4x4 provider's placed instances.
                int[] allWidgetIds = AppWidgetManager.getInstance(WidgetContactObserver.this.context).getAppWidgetIds(
                        new ComponentName(WidgetContactObserver.this.context, Widget4x4Provider.class));

                // 只有存在4x4插件时才刷新其数据
                if (allWidgetIds != null && allWidgetIds.length > 0) {
                    Widget4x4DataStore ds4x4 = Widget4x4DataStore.getInstance(WidgetContactObserver.this.context);
                    ds4x4.reload(true);
                }
            }
        };
    }

    public static WidgetContactObserver getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetContactObserver(context);
        }
        return instance;
    }

    public void register() {
        if (!registered) {
            // Passing false means changes to URIs below the contacts URI do not trigger onChange.
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false,
                    observer);
            registered = true;
        }

    }

    public void unregister() {
        if (registered) {
            context.getContentResolver().unregisterContentObserver(observer);
            registered = false;
        }
    }
}
