/*
 * Posts and clears the missed-call notification. onLastCallUpdated stores the latest call and, for
 * a missed call, starts a background thread. That thread names the caller, increments a shared
 * counter and posts a notification that opens the missed-call list. The counter and last-number
 * state are static and persist across calls until clearMissedCallNotification resets them. Posting
 * and cancelling both take their notification id from the "missed_call" key.
 */
package com.daldato.dxbb.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CallLog.Calls;

import com.baidu.android.common.utils.StringUtils;
import com.baidu.android.common.utils.Utils;
import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.commons.StatWrapper;
import com.baidu.diting.timeline.ui.MissedCallFragment;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.callstate.LastCallHandler.LastCallInfo;
import com.daldato.dxbb.common.notification.Preferences;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.model.ContactModel;
import com.daldato.dxbb.preference.SingleFragmentActivity;

/**
 * 概要描述： 未接来电通知栏
 *
 */
public class MissedCallNotificationUtils {
    private static final String appName = "示例应用";

    private static final String prefixYou = "您有";

    private static final String prefixFrom = "您有来自";

    private static final String suffixMissedCalls = "个未接来电";

    /**
     * While every missed call has come from one number, this holds that number. Once a different
     * number arrives, it holds the summary text instead, which never equals a number, so every
     * later call keeps the summary form.
     */
    private static String lastNumber = null;

    private static int missedCount = 0;

    private static long lastTime = 0;

    private static LastCallInfo lastCallInfo;

    public static void showMissedCallNotification(final Context context) {
        final Context appContext = context.getApplicationContext();
        // Captured before the thread starts, so a later onLastCallUpdated cannot change which call
        // this run describes.
        final LastCallInfo callInfo = lastCallInfo;
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContactModel info = CallLogManager.INSTANCE
                        .getContactByNumber(callInfo.number);
                String name = null;
                String number = callInfo.number;
                // Counts every missed call since the last clear, including this one.
                missedCount++;
                if (info != null) {
                    name = info.getName();
                }
                // When there is no distinct contact name, the fallback order is the number's
                // location, then a special-number label, then the formatted number. Example: an
                // unknown number with no location and no label shows as its formatted form.
                if (StringUtils.isEmpty(name) || name.equals(number)) {
                    name = FNManager.getInstance(appContext).getNumberLocation(number);
                    if (StringUtils.isEmpty(name)) {
                        // 检查是不是特殊号码
                        name = FNManager.getInstance(appContext).getSpecialNumberLabel(
                                appContext.getResources(), number);
                        if (name == null) {
                            name = Utils.formatPhoneNumber(number);
                        }
                    }
                }
                String currentNotification;
                // Example: two calls from A give "您有来自<name>的2个未接来电". A third call from B switches
                // the text to "您有3个未接来电", and it stays in that form.
                if (lastNumber != null && !lastNumber.equals(number)) {
                    lastNumber = prefixYou + missedCount + suffixMissedCalls;
                    currentNotification = lastNumber;
                } else {
                    lastNumber = number;
                    currentNotification = prefixFrom + name + "的" + missedCount + suffixMissedCalls;
                }

                Intent notificationIntent = new Intent(appContext, SingleFragmentActivity.class);
                notificationIntent.putExtra("fragment",
                        MissedCallFragment.class.getName());
                Bundle notificationBundle = new Bundle();
                notificationBundle.putString("actionbarTitle", appContext.getString(R.string.missed_call_title));
                notificationBundle.putBoolean("fromNotification", true);
                notificationIntent.putExtra("bundle", notificationBundle);
                NotificationUtils.showNotificationWithStat(appContext, false,
                        Preferences.allocateNotificationId("missed_call"),
                        notificationIntent, appName, currentNotification,
                        R.drawable.ic_launcher);
                StatWrapper.event(appContext, "nt_missed",
                        "missed", 1);

                TelephonyUtils.isTelephonyReady(appContext);
            }
        }).start();

    }

    /**
     * 最后一次通话状态更新
     */
    public static void onLastCallUpdated(LastCallInfo callInfo, Context context) {
        lastCallInfo = callInfo;
        // Every update is stored, but only a missed call triggers the notification.
        if (lastCallInfo != null && lastCallInfo.callType == Calls.MISSED_TYPE) {
            showMissedCallNotification(context);
        }
    }

    public static void clearMissedCallNotification(Context context) {
        // Resetting both fields makes the next missed call start again at one, in the
        // single-caller form.
        missedCount = 0;
        lastNumber = null;
        NotificationUtils.cancelNotification(context,
                Preferences.allocateNotificationId("missed_call"));
    }

}
