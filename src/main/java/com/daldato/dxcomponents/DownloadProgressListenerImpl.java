/*
 * Mirrors an app-update download in the status bar. onDownloadStart posts a start notice and sets
 * the downloading flag in ComponentsInitializer. Each onDownloadProgress replaces that notice with
 * an ongoing progress bar. onDownloadFinish removes both notices, installs on success or posts a
 * failure notice, then clears the flag. The three notices use separate ids from NotificationIds.
 * Tapping the start or progress notice opens DownloadingActivity with the percent; tapping the
 * failure notice opens DownloadFailedActivity with the failure code.
 */
package com.daldato.dxcomponents;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daldato.appupdate.DownloadProgressListener;
import com.daldato.appupdate.InstallListener;
import com.daldato.appupdate.UpdateManager;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationIds;

public class DownloadProgressListenerImpl implements DownloadProgressListener {

    /**
     * 下载启动监听器。当下载启动时，此方法会被调用。
     */
    @Override
    public void onDownloadStart(Context context, String md5, long startTimestamp, long durationTimestamp) {
        showDownloadStartNotification(context);
        ComponentsInitializer.setDownloading(true);
    }

    /**
     * 下载进度监听器。当下载过程中，此方法会被调用。
     */
    @Override
    public void onDownloadProgress(Context context, long loaded, long total) {
        // A whole new notification is built on each callback under the same id, so each tick
        // replaces the previous one instead of stacking.
        showDownloadProgressNotification(context, computePercent(loaded, total));
    }

    /**
     * 下载结束监听器。当下载结束时，无论成功与否，此方法都被调用。
     */
    @Override
    public void onDownloadFinish(Context context, String md5, boolean result, int status, String errorMsg, int tips) {
        handleDownloadResult(context, result, tips);
        // Cleared after handleDownloadResult, so the flag still reads true while install is being
        // started.
        ComponentsInitializer.setDownloading(false);
    }

    /**
     * Integer percent from long arithmetic: loaded 512 of total 2048 gives 51200 / 2048 = 25.
     * Fractions are truncated, and a zero or negative value on either side returns 0 instead of
     * dividing by zero.
     */
    private int computePercent(long loaded, long total) {
        int percent = 0;
        if (total > 0 && loaded > 0) {
            percent = (int) (loaded * 100 / total);
        }

        return percent;
    }

    /**
     * 显示开始下载时的Notification
     * 
     * @param context
     */
    private void showDownloadStartNotification(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Starting a download removes any failure notice left from an earlier attempt.
        manager.cancel(NotificationIds.getId("update_download_failed_id"));

        String title = context.getString(R.string.update_download_statusbar_title);
        String message = context.getString(R.string.update_download_statusbar_message,
                context.getString(R.string.app_name));

        int id = NotificationIds.getId("update_download_start_id");

        Intent intent = new Intent(context, DownloadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // DownloadingActivity seeds its dialog from this extra, so the start notice opens it at
        // 0%.
        intent.putExtra("download_percent", 0);
        // The start and progress intents differ only in extras and both use request code 0, so
        // they resolve to the same PendingIntent; FLAG_UPDATE_CURRENT replaces its extras with the
        // newest percent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = createTitleMessageViews(context, title, message,
                R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(0);
        builder.setContentText(message);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();

        notification.contentView = views;
        manager.notify(id, notification);

    }

    private void handleDownloadResult(Context context, boolean result, int tips) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Both the start and progress notices are removed, whatever the result, before installing
        // or posting the failure notice.
        manager.cancel(NotificationIds.getId("update_download_start_id"));
        manager.cancel(NotificationIds.getId("update_download_id"));
        if (result) {
            // Success hands over to UpdateManager on the application context to install, with no
            // install listener.
            UpdateManager.getInstance(context.getApplicationContext()).install((InstallListener) null);
        } else if (tips != 1) { // 给用户发出提示，表示下载失败
            showDownloadFailedNotification(context, tips);
        }
    }

    /**
     * 显示下载进度到Notification上。
     * 
     * @param percent
     */
    private void showDownloadProgressNotification(Context context, int percent) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NotificationIds.getId("update_download_start_id"));

        String message = context.getString(R.string.update_download_statusbar_message,
                context.getString(R.string.app_name));
        int id = NotificationIds.getId("update_download_id");

        Intent intent = new Intent(context, DownloadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("download_percent", percent);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.notification_title_percent_progressbar);
        views.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
        views.setTextViewText(R.id.title, message);
        views.setTextViewText(R.id.percent, percent + "%");
        // Determinate bar with a maximum of 100, so percent maps directly onto it.
        views.setProgressBar(R.id.progress_bar, 100, percent, false);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(0);
        builder.setTicker(message);
        builder.setContentIntent(pendingIntent);
        // Ongoing stops the user from swiping it away; it is removed by the cancel in
        // handleDownloadResult.
        builder.setOngoing(true);
        Notification notification = builder.getNotification();
        notification.contentView = views;
        manager.notify(id, notification);
    }

    /**
     * 在通知栏显示下载失败的提示
     * 
     * @param tips
     */
    private void showDownloadFailedNotification(Context context, int tips) {
        Intent intent = new Intent(context, DownloadFailedActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // DownloadFailedActivity reads this code to choose its message, and closes itself at once
        // when the code is 8.
        intent.putExtra("download_failed_result", tips);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, 0);

        String title = context.getString(R.string.update_title_download_error);
        String message = ComponentsInitializer.getFailedMessage(context, tips);

        RemoteViews views = null;

        if (tips == 2) { // 只显示提示内容，不显示标题
            views = createMessageViews(context, message, R.drawable.ic_launcher);
        } else {
            // Every other code, including 8, gets the title-and-message layout.
            views = createTitleMessageViews(context, title, message, R.drawable.ic_launcher);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        // Auto-cancel removes the failure notice once the user taps it.
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentText(message);
        builder.setWhen(0);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();
        notification.contentView = views;

        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        int id = NotificationIds.getId("update_download_failed_id");
        manager.notify(id, notification);
    }

    /**
     * Shared by the start and failure notices; fills the title, message and icon slots of the
     * white icon-title-message layout.
     */
    private RemoteViews createTitleMessageViews(Context context, String title,
            String message, int iconId) {
        RemoteViews views = null;

        views = new RemoteViews(context.getPackageName(), R.layout.notification_icon_title_message_white);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.message, message);
        views.setImageViewResource(R.id.icon, iconId);

        return views;
    }

    /**
     * Like createTitleMessageViews, but with a layout that has no title slot; used only for
     * failure code 2.
     */
    private RemoteViews createMessageViews(Context context, String message,
            int iconId) {
        RemoteViews views = null;
        views = new RemoteViews(context.getPackageName(), R.layout.notification_icon_message_white);
        views.setTextViewText(R.id.message, message);
        views.setImageViewResource(R.id.icon, iconId);

        return views;
    }
}
