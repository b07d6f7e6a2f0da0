/*
 * Handles the app-update broadcast. When the new-update action arrives addressed to this package,
 * it reads priority, version name, description and size extras, then posts one update notification
 * unless ComponentsInitializer reports one already shown. It also stores the new version code when
 * one is supplied. The notification opens the update intent built by ComponentsInitializer, and
 * cancelNotification removes it through the same NotificationIds key, so both methods must keep
 * using that key.
 */
package com.daldato.dxcomponents;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationIds;
import com.daldato.dxbb.common.util.MapLauncher;

/**
 * Listen to update service, show notification, and update new Version info.
 */
public class UpdateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        if ("com.daldato.appupdate.intent.NEW_UPDATE".equals(intent.getAction())) {
            // An intent with no package set returns null here and is dropped too, because
            // equals(null) is false.
            if (!context.getPackageName().equals(intent.getPackage())) return;
            int priority = intent.getIntExtra("update-pri", 0);
            String newVersionName = intent.getStringExtra("new-vn");
            String description = intent.getStringExtra("update-dspt");
            String filesize = intent.getStringExtra("update-file-size");

            // The event is logged before posting, so each shown notification records one "nf"
            // event.
            if (!ComponentsInitializer.isNotificationShown()) {
                ComponentsInitializer.logEvent(context, "nf");
                showNotification(context, newVersionName, description, priority, filesize);
            }

            // -1 is the default for an absent extra, so a broadcast without a version code leaves
            // the stored code unchanged.
            int newVersionCode = intent.getIntExtra("new_vc", -1);
            if (newVersionCode != -1) {
                ComponentsInitializer.setNewVersionCode(newVersionCode);
            }
        }
    }

    private void showNotification(Context context, String newVersionName, String description,
            int priority, String filesize) {
        String title = context.getString(R.string.update_new_update_title,
                context.getString(R.string.app_name));
        String message = context.getString(R.string.update_new_update_message,
                MapLauncher.getMapName(context), newVersionName, formatSizeMb(filesize));
        Intent updateIntent = ComponentsInitializer.createUpdateIntent(context,
                2, newVersionName, description,
                priority, filesize);
        // With request code 0 and FLAG_UPDATE_CURRENT, a later broadcast overwrites the extras of
        // an existing pending intent instead of leaving the old version details attached.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, updateIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews contentViews = new RemoteViews(context.getPackageName(),
                R.layout.notification_icon_title_message_white);
        contentViews.setTextViewText(R.id.title, title);
        contentViews.setTextViewText(R.id.message, message);
        contentViews.setImageViewResource(R.id.icon, R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(0);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        builder.setContentIntent(contentIntent);
        Notification notification = builder.getNotification();
        // The custom view is assigned after building, so it replaces the standard content view the
        // builder produced.
        notification.contentView = contentViews;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(NotificationIds.getId("update_new_update_id"), notification);
    }

    private String formatSizeMb(String filesize) {
        // For example, "2097152" gives 2097152 / 1024 / 1024 = 2.0, shown as "2.00M". A null or
        // non-numeric size throws here, and the default locale decides the decimal separator.
        return String.format("%.2fM", Float.valueOf(filesize) / 1024 / 1024);
    }

    public static void cancelNotification(Context context) {
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(NotificationIds.getId("update_new_update_id"));
    }
}
