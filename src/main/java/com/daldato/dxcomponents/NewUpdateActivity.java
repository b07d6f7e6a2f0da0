/*
 * Entry point when an update is available. onCreate clears UpdateReceiver's notification, reports
 * how it was opened and records the check time. It then builds one text block from the version,
 * size and description extras and branches on update_priority. Priority 0 goes to
 * handleNormalUpdate, which either posts a notification and closes or shows a cancel/ok dialog.
 * Priority 1 shows an emergency dialog, and 2 shows a high-risk dialog that cannot be cancelled.
 * Dialogs are hosted in DialerDialogFragment, and their buttons are handled by listener classes
 * given this activity.
 */
package com.daldato.dxcomponents;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationIds;
import com.daldato.dxbb.dialog.CustomDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.dialog.DialogBuilder;

/**
 * 有新的更新时启动此activity。 功能包括：显示更新内容提示；对于高风险和紧急更新，通过Dialog提示更新；对于普通更新，通过Dialog或Notification进行提示。
 */
public class NewUpdateActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        UpdateReceiver.cancelNotification(this);

        Intent intent = getIntent();

        int entryId = intent.getIntExtra("show_entry", 0);
        reportDownloadState(entryId);

        // The check time is stored before any prompt, so it is recorded even when the normal path
        // only posts a notification.
        UpdatePrefs.recordUpdateCheck(System.currentTimeMillis());

        String versionName = intent.getStringExtra("version_name");
        String description = intent.getStringExtra("description");
        int updatePriority = intent.getIntExtra("update_priority", 0);
        String fileSize = intent.getStringExtra("size");
        fileSize = formatFileSize(fileSize);

        // Layout: header, blank line, the version and size line, blank line, then the description
        // as received.
        String updateInfo = getString(R.string.update_remind_dialog_message_header,
                getString(R.string.app_name))
                + "\n\n"
                + getString(R.string.update_remind_dialog_message_description, versionName,
                        fileSize) + "\n\n" + description;

        // Any other priority matches no case, so nothing is shown and the activity stays open.
        switch (updatePriority) {
            case 0:
                handleNormalUpdate(updateInfo);
                break;

            case 1:
                showEmergencyDialog(updateInfo);
                break;

            case 2:
                showHighRiskDialog(updateInfo);
                break;
        }

    }

    /**
     * Divides the parsed value by 1024 twice and prints two decimals with an M suffix: "5242880"
     * gives 5120, then 5.0, so "5.00M". Float.valueOf throws on null or non-numeric input.
     * String.format uses the default locale, so the decimal mark may be a comma.
     */
    private String formatFileSize(String size) {
        float kb = Float.valueOf(size);
        float m = (float) (kb / 1024.0f);
        float mb = m / 1024.0f;
        return String.format("%.2fM", mb);
    }

    /**
     * Picks the event key from the show_entry extra: 1 and 2 have their own keys, and every other
     * value, including 0 when the extra is missing, reports dl-ck.
     */
    private void reportDownloadState(int entryId) {
        String eventId;
        switch (entryId) {
            case 1:
                eventId = "dl-sta";
                break;

            case 2:
                eventId = "dl-stu";
                break;

            default:
                eventId = "dl-ck";
        }

        ComponentsInitializer.reportEvent(this, eventId);
    }

    /**
     * 显示普通更新的Notification提示
     * 
     * @param text
     */
    private void showUpdateNotification(String text) {
        int id = NotificationIds.getId("update_new_update_id");

        String title = getString(R.string.update_new_update_title, getString(R.string.app_name));
        Intent intent = ComponentsInitializer.createUpdateIntent(NewUpdateActivity.this, text);

        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take the extras of the
        // intent just built by ComponentsInitializer.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews views = null;

        views = new RemoteViews(this.getPackageName(), R.layout.notification_icon_title_message_white);
        views.setTextViewText(R.id.title, title);
        views.setTextViewText(R.id.message, text);
        views.setImageViewResource(R.id.icon, R.drawable.ic_launcher);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setWhen(0);
        builder.setContentText(text);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingIntent);
        Notification notification = builder.getNotification();
        notification.contentView = views;

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }

    /**
     * 打开对话框，提示更新
     * 
     * @param dlg
     */
    private void showDialog(Dialog dlg) {
        showDialogWithCancelable(dlg, true);
    }

    /**
     * Only the high-risk dialog passes false, so the back key does not dismiss it; the normal and
     * emergency dialogs go through showDialog with true.
     */
    private void showDialogWithCancelable(Dialog dlg, boolean cancelable) {
        DialerDialogFragment fragment = new DialerDialogFragment(dlg);
        fragment.setCancelable(cancelable);
        fragment.setCanceledOnTouchOutside(true);
        fragment.show(getSupportFragmentManager(), "dialog");
    }

    private void handleNormalUpdate(String updateInfo) {
        // The pending flag is consumed here. It is cleared before posting, so the next normal
        // update shows the dialog unless the flag is set again. The activity closes right away
        // because no dialog is shown.
        if (UpdatePrefs.isUpdatePending()) {
            UpdatePrefs.setUpdatePending(false);
            showUpdateNotification(updateInfo);
            finish();
        } else {
            CustomDialog dialog = new DialogBuilder(this).setTitle(getText(R.string.update_remind_dialog_title))
                    .setMessage(updateInfo)
                    .setNegativeButton(R.string.update_remind_dialog_cancel, new RemindCancelListener(this))
                    .setPositiveButton(R.string.update_remind_dialog_ok, new RemindOkListener(this), true).build();
            showDialog(dialog);
        }
    }

    /**
     * 显示紧急更新对话框
     * 
     * @param text
     */
    private void showEmergencyDialog(String text) {
        // Single-button dialog that is still cancelable through showDialog, unlike the high-risk
        // one.
        CustomDialog dialog = new DialogBuilder(this).setTitle(getText(R.string.update_remind_emergency_dialog_title))
                .setMessage(text)
                .setPositiveButton(R.string.update_remind_emergency_dialog_ok, new EmergencyOkListener(this)).build();
        showDialog(dialog);
    }

    /**
     * 显示高风险更新对话框
     * 
     * @param text
     */
    private void showHighRiskDialog(String text) {
        CustomDialog dialog = new DialogBuilder(this).setTitle(getText(R.string.update_remind_high_risk_dialog_title))
                .setMessage(text)
                .setPositiveButton(R.string.update_remind_high_risk_dialog_ok, new HighRiskOkListener(this)).build();
        showDialogWithCancelable(dialog, false);
    }

    /**
     * Passes the closed dialog to ComponentsInitializer.handleDialogClosed and then finishes this
     * activity.
     */
    private void onDialogClosed(Context context, DialogInterface dialog) {
        ComponentsInitializer.handleDialogClosed(context, dialog);
        finish();
    }

}
