/*
 * accept does three steps in order: it stores the tip flag, tells tip observers through
 * notifyDataChanged, then posts the notification. isEnabled and getTipCount read the same flag
 * back, so the tip stays until the flag is cleared. The notification id is allocated under
 * NOTIFICATION_KEY.
 */
package com.baidu.diting.feedback;

import android.content.Context;
import android.content.Intent;

import com.baidu.android.push.PushMessage;
import com.baidu.diting.commons.tipprovider.TipBaseProvider;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;

/**
 * Last filter of the feedback push chain: a reply pushed while the chat is not on screen sets the
 * feedback tip and shows the "feedback_notify" notification, which opens FeedbackActivity and
 * pulls the replies. As a tip provider it is enabled while the tip is set; FeedbackActivity clears
 * the tip and the notification.
 */
public class FeedbackNotifyFilter extends TipBaseProvider implements NotificationChain.ShowFilter {
    public static final String NOTIFICATION_KEY = "feedback_notify";

    @Override
    public boolean accept(PushMessage message) {
        // The flag is stored before notifyDataChanged, so an observer that calls getTipCount at
        // once already gets 1.
        Preferences.setFeedbackNewTip(true);
        notifyDataChanged();

        Context context = DuphoneApplication.getInstance();
        Intent intent = new Intent(context, FeedbackActivity.class);
        intent.putExtra("REPULL_FEEDBACK", true);
        // NEW_TASK is needed because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        NotificationUtils.showNotificationWithStat(context, true,
                com.daldato.dxbb.common.notification.Preferences.allocateNotificationId(NOTIFICATION_KEY),
                intent, context.getString(R.string.feedback_notify_title),
                context.getString(R.string.feedback_notify_message), R.drawable.ic_launcher);
        // As the last filter it takes every message that reaches it.
        return true;
    }

    @Override
    public int getPriority() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return Preferences.isFeedbackNewTip();
    }

    @Override
    public int getTipCount() {
        // At most one tip, however many replies have come.
        return isEnabled() ? 1 : 0;
    }
}
