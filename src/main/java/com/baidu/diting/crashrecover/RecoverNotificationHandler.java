/*
 * Shows the crash-recovery notification in response to recover events from an Otto bus. A caller
 * calls register to start receiving events and unregister to stop, and unregister also cancels the
 * notification. Each event either updates a progress notification or replaces it with a text
 * notification under the same id. Tapping either notification opens CrashRecoverActivity.
 */
package com.baidu.diting.crashrecover;

import android.content.Context;
import android.content.Intent;

import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

class RecoverNotificationHandler {

    private Context context;

    private Bus bus;

    /**
     * Guards register and unregister so the bus gets each call only on a real state change, and so
     * the notification is cancelled only when the handler was registered.
     */
    private boolean registered = false;

    RecoverNotificationHandler(Context context, Bus eventBus) {
        this.context = context;
        this.bus = eventBus;
    }

    public void register() {
        if (!registered) {
            registered = true;
            // subscribe this handler on the event bus
            bus.register(this);
        }
    }

    public void unregister() {
        if (registered) {
            registered = false;
            // remove this handler from the event bus
            bus.unregister(this);

            // cancel the recover notification
            NotificationUtils.cancelNotification(context, CrashRecoverConstants.NOTIFICATION_ID);
        }
    }

    /**
     * change notification based on recover event.
     *
     * @param event the recover event
     */
    @Subscribe
    public void onRecover(RecoverEvent event) {

        if (event == null) {
            return;
        }

        // Both notification kinds use this intent, and an APK_READY event adds the extra
        // install=true to it.
        Intent failIntent = new Intent(context, CrashRecoverActivity.class);

        if (event.getType() == RecoverEvent.Type.APK_READY) {
            failIntent.putExtra("install", true);
        }

        String content = "";
        if (event.getData() != null) {
            content = event.getData().toString();
        }

        // Progress events need numeric data: the text of getData is parsed with Integer.valueOf,
        // so data 42 becomes progress 42 and non-numeric text throws NumberFormatException. Null
        // data posts nothing. Every other type posts a text notification with the data text, or an
        // empty string when there is no data.
        if (event.getType() == RecoverEvent.Type.DOWNLOAD_APK_PROGRESS) {
            if (event.getData() != null) {

                NotificationUtils
                    .showProgressNotification(context, false, CrashRecoverConstants.NOTIFICATION_ID, failIntent,
                        context.getString(R.string.app_name), "下载进度", R.drawable.ic_launcher,
                        Integer.valueOf(event.getData().toString()));
            }
        } else {
            NotificationUtils
                .showNotificationWithStat(context, true, CrashRecoverConstants.NOTIFICATION_ID, failIntent,
                    context.getString(R.string.app_name), content, R.drawable.ic_launcher);
        }
    }
}
