/*
 * Posts the feedback-reply notification whenever this receiver gets a broadcast, whatever the
 * intent holds, and then records through FeedbackStatus that the reply was notified. The
 * notification uses a custom layout filled with the title, message and launcher icon. Tapping it
 * opens FeedbackActivity, and the tap also clears it.
 */
package com.daldato.dxbb.feedback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daldato.dxbb.common.notification.NotificationHelper;

/**
 * 响应更新提示消息
 * 
 */
public class FeedbackReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent startIntent = new Intent(context, FeedbackActivity.class);
        // No "selected_tab" extra is set, so the tap opens FeedbackActivity on its first tab.
        PendingIntent pi = PendingIntent.getActivity(context, 0, startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        String title = context.getResources().getString(
                ResString.feedback_notify_title);
        String tickerText = context.getResources().getString(
                ResString.feedback_notify_message);

        RemoteViews rv = new RemoteViews(context.getPackageName(),
                ResLayout.notification_icon_title_message_white);

        rv.setTextViewText(ResId.title, title);
        rv.setTextViewText(ResId.message, tickerText);
        rv.setImageViewResource(ResId.icon, ResDrawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(ResDrawable.ic_launcher);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(tickerText);
        builder.setAutoCancel(true);
        builder.setContentIntent(pi);

        Notification notification = builder.build();
        // Setting contentView after build replaces the layout the builder made with the custom
        // RemoteViews.
        notification.contentView = rv;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A fixed id means a later reply replaces this notification instead of adding another one,
        // and it lets FeedbackActivity cancel the notification by the same key.
        nm.notify(NotificationHelper.getNotificationId("new_feedback_reply_id"), notification);

        // acked
        FeedbackStatus.markReplyNotified();
    }

}
