/*
 * Posts and cancels the app's status-bar notifications. showNotification builds a legacy
 * Notification with optional vibration and sound and fills title, message and icon into the
 * caller's RemoteViews. The two stat variants record a StatWrapper event first and then delegate
 * to it, so the event is logged even when posting is skipped. showProgressNotification builds an
 * ongoing notification with a percent label and progress bar through NotificationCompat. Every
 * posting or cancelling entry point returns immediately when MigrationManager.isInstalled() is
 * true.
 */
package com.daldato.dxbb.common.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.baidu.android.MigrationManager;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.R;

public class NotificationUtils {
    public static final String INTENT_KEY = "KEY_INTENT_NOTIFICATION";

    public static final int BASE_NOTIFICATION_ID = 100000;

    public static void showNotification(Context context, boolean cancelPre,
            int id, Intent intent, String title, String desc, int drawableId, RemoteViews contentView,
            boolean opTm, boolean isSound) {
        if (MigrationManager.isInstalled()) {
            return;
        }

        int currentApiVersion = Build.VERSION.SDK_INT;

        // the larger launcher icon is only used as the status bar icon
        int iconId = drawableId;
        // Applies on API 16 and later, and only to the status bar icon; the content view still
        // receives the original drawableId below.
        if (currentApiVersion > 15 && drawableId == R.drawable.ic_launcher) {
            iconId = R.drawable.ic_launcher_48;
        }

        NotificationManager nm =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes any notification already showing under this id before the new one is posted.
        if (cancelPre) {
            nm.cancel(id);
        }
        Notification notification = new Notification(iconId, desc, System.currentTimeMillis());
        if (opTm) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (isSound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        // FLAG_AUTO_CANCEL removes the notification when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // contentView must be non-null because it is used immediately below.
        notification.contentView = contentView;
        // contentView's layout must contain all three views.
        notification.contentView.setTextViewText(R.id.title, title);
        notification.contentView.setTextViewText(R.id.message, desc);
        notification.contentView.setImageViewResource(R.id.icon, drawableId);

        // Every notification uses request code 0, so intents that compare equal share one
        // PendingIntent. FLAG_UPDATE_CURRENT replaces its extras with the latest intent's, and
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        notification.contentIntent = contentIntent;
        nm.notify(id, notification);
    }

    /**
     * @param context Context
     * @param cancelPre if true, cancel previous notification
     * @param id Notification ID
     * @param intent Intent
     * @param title Title
     * @param desc Description
     * @param drawableId DrawableID
     */
    public static void showNotificationWithStat(Context context, boolean cancelPre, int id,
            Intent intent, String title, String desc, int drawableId) {
        StatWrapper.event(context, "nt_utils", title, 1);
        // Uses the default notification layout with no vibration or sound, and logs the title as
        // the event label.
        showNotification(context, cancelPre, id, intent, title, desc, drawableId,
                new RemoteViews(context.getPackageName(), R.layout.notification), false, false);
    }

    public static void showNotificationWithStatEvent(Context context, boolean cancelPre, int id,
            Intent intent, String title, String desc, int drawableId, String eventId, String eventDesc,
            boolean opTm, RemoteViews contentView, boolean isSound) {
        StatWrapper.event(context, eventId, eventDesc, 1);
        showNotification(context, cancelPre, id, intent, title, desc, drawableId, contentView,
                opTm, isSound);
    }

    public static void showProgressNotification(Context context, boolean cancelPre, int id,
            Intent intent, String title, String desc, int drawableId, int progress) {
        if (MigrationManager.isInstalled()) {
            return;
        }

        String eventId = "nt_download_progress";
        // The title is used only as the stat label; the view's title field shows desc instead.
        String msg = title;

        NotificationManager nm =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (cancelPre) {
            nm.cancel(id);
        }

        RemoteViews view = new RemoteViews(context.getPackageName(),
                R.layout.notification_title_percent_progressbar);
        view.setImageViewResource(R.id.icon, drawableId);
        view.setTextViewText(R.id.title, desc);
        view.setTextViewText(R.id.percent, progress + "%");
        // With a maximum of 100, progress is read as a percentage from 0 to 100, matching the "%"
        // label above.
        view.setProgressBar(R.id.progress_bar, 100, progress, false);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(drawableId);
        builder.setWhen(0);
        builder.setTicker(desc);
        builder.setContentIntent(contentIntent);
        // Ongoing notifications cannot be swiped away, so the caller must remove this one with
        // cancelNotification using the same id.
        builder.setOngoing(true);

        Notification notification = builder.getNotification();

        // Replacing contentView after getNotification overrides the builder's default layout with
        // the progress layout.
        notification.contentView = view;
        nm.notify(id, notification);

        // Logged after posting, so each progress update records one event.
        StatWrapper.event(context, eventId, msg, 1);
    }

    public static void cancelNotification(Context context, int id) {
        if (MigrationManager.isInstalled()) {
            return;
        }

        NotificationManager nm =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancel(id);
    }
}
