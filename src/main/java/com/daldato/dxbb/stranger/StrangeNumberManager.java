/*
 * Decides after each call whether to record the number for reporting, auto-block it, or prompt the
 * user with a report dialog or a notification. handleLastCall drops empty, already-marked, short
 * or located numbers. It hands the rest to CheckPhoneInfoTask, which branches off the main thread
 * on call type, label and ring duration. Dialogs go through checkAndMarkReportDialog, so each
 * dialog kind shows once per number, while notifications only read that record. Numbers to report
 * go to StrangerNumberCallDataStore and, when a record id exists, into the database through
 * saveStrangerNumber.
 */
package com.daldato.dxbb.stranger;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.android.task.AsyncTask;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.callstate.LastCallHandler;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.findnumber.FNManager;
import com.daldato.dxbb.firewall.FirewallManager;
import com.daldato.dxbb.model.StrangerCallDataStore;
import com.daldato.dxbb.preference.SingleFragmentActivity;
import com.daldato.dxbb.stranger.fragment.StrangeNumberDialogFragment;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.stranger.model.StrangerNumberCallDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.PhoneLabelUtils;

import java.util.GregorianCalendar;

public class StrangeNumberManager {
    private static final String TAG = "StrangeNumberManager";

    /**
     * Milliseconds. A type 3 call that rang for less than 4000 ms is handled as a ring-once call.
     */
    private static final int SHORT_CALL_DURATION = 4 * 1000;

    /**
     * Milliseconds (60000), compared with callDuration for type 1 calls.
     */
    private static final int MISSED_CALL_THRESHOLD = 1 * 60 * 1000;

    /**
     * Numbers must be longer than this. "12345" (5 characters) is ignored; "123456" is checked.
     */
    public static final int MIN_NUMBER_LENGTH = 5;

    private static StrangeNumberManager sInstance;

    private Context appContext;

    /**
     * Lazily creates the single instance under the class lock. Only the application context is
     * kept, so the instance does not hold on to the caller's context.
     */
    public static synchronized StrangeNumberManager getInstance(Context ctx) {
        if (sInstance == null) {
            sInstance = new StrangeNumberManager(ctx.getApplicationContext());
        }
        return sInstance;
    }

    private StrangeNumberManager(Context ctx) {
        appContext = ctx;
    }

    /**
     * Checks the last call in the background and may show a report dialog or notification for a number
     * that is not yet marked and has no known location.
     * 
     * @param callInfo
     *            the last call
     */
    public void handleLastCall(LastCallHandler.LastCallInfo callInfo) {
        if (callInfo == null || TextUtils.isEmpty(callInfo.number)) {
            return;
        }

        // Auto reporting is switched off for every call that passes the null check, even when the
        // method returns early below. saveStrangerNumber reads this flag to decide whether to
        // write records.
        StrangerNumberCallDataStore.setAutoReportEnabled(false);

        // only handle when marking is enabled
        if (!Preferences.isMarkStrangeNumberEnabled()) {
            return;
        } else {
            if (MarkedStrangeNumberDataStore.isMarked(callInfo.number)) {
                return;
            }

            // Only numbers with more than MIN_NUMBER_LENGTH characters and no location from
            // FNManager go on to the background check.
            if (callInfo.number.length() > MIN_NUMBER_LENGTH
                    && TextUtils.isEmpty(FNManager.getInstance(appContext).getNumberLocation(callInfo.number))) {
                new CheckPhoneInfoTask(callInfo).execute();
            }
        }
    }

    /**
     * Runs the per-call decision on a background thread, using the call info passed to its
     * constructor.
     */
    private class CheckPhoneInfoTask extends AsyncTask<Void, Void, Void> {
        private LastCallHandler.LastCallInfo callInfo;

        @Override
        protected Void doInBackground(Void... params) {
            String currentNumber = callInfo.number;
            // Work is done only when getContactIdByNumber returns -1; for any other id the task
            // does nothing.
            if (DbUtils.getContactIdByNumber(appContext, currentNumber) == -1) {
                String label = PhoneLabelUtils.getLabel(appContext, currentNumber);
                // A non-empty label counts as marked. isRingonceLabel is only called in marked
                // branches, so it never receives a null label.
                boolean isMarked = !TextUtils.isEmpty(label);
                switch (callInfo.callType) {
                    // Type 1: a marked number is always recorded for report and gets a dialog. An
                    // unmarked one is recorded only when callDuration is under one minute; for
                    // example, 30000 ms qualifies and 90000 ms does not.
                    case 1:
                        if (isMarked) {
                            addReportNumber(appContext, currentNumber);
                            if (isRingonceLabel(label))
                                showMarkedRingonceStrangerNumberDialog(currentNumber);
                            else
                                showMarkedNumberDialog(currentNumber, label);
                        } else {
                            if (callInfo.callDuration < MISSED_CALL_THRESHOLD) {
                                addReportNumber(appContext, currentNumber);
                            }
                        }
                        break;
                    // Type 2: marked numbers behave as in type 1. Unmarked ones are recorded only
                    // when DbUtils.hasCallRecord returns true for the number and this call's date.
                    case 2:
                        if (isMarked) {
                            addReportNumber(appContext, currentNumber);
                            if (isRingonceLabel(label))
                                showMarkedRingonceStrangerNumberDialog(currentNumber);
                            else
                                showMarkedNumberDialog(currentNumber, label);
                        } else if (DbUtils.hasCallRecord(appContext, currentNumber, callInfo.date)) {
                            if (callInfo.callDuration < MISSED_CALL_THRESHOLD) {
                            }
                            addReportNumber(appContext, currentNumber);
                        }
                        break;
                    // Type 3 tests run in order. A number the firewall would block is only logged.
                    // On legacy SDKs, a call flagged skipRingOnce gets a dialog only when marked,
                    // and nothing is recorded. A ring under four seconds is treated as ring-once.
                    // A longer ring acts only when the number is marked.
                    case 3:
                        if (FirewallManager
                                .shouldBlock(appContext, currentNumber)) {
                            Log.i(TAG, "number in black list");
                        } else if (isLegacySdk() && callInfo.skipRingOnce) {
                            if (isMarked) {
                                if (isRingonceLabel(label))
                                    showMarkedRingonceStrangerNumberDialog(currentNumber);
                                else
                                    showMarkedNumberDialog(currentNumber, label);
                            }
                        } else if (callInfo.ringDuration < SHORT_CALL_DURATION) {
                            // Every ring-once call is recorded first, then either auto-blocked or
                            // at most notified. Example: a ringDuration of 2500 ms is below 4000
                            // and lands here, while exactly 4000 ms goes to the last branch.
                            addRingOnceNumber(appContext, currentNumber);
                            if (isSmartBlockCandidate(appContext, currentNumber)) {
                                // block this number
                                MarkStrangeNumberManager.insertMarkedReport(appContext, currentNumber);
                                FirewallManager.recordRingOnceBlock(appContext, currentNumber);
                            } else {
                                // The notification appears only for a marked ring-once label, and
                                // only when StrangerCallDataStore holds no incoming entry for the
                                // number.
                                if (!StrangerCallDataStore.containsIncomingNumber(appContext, currentNumber) && isMarked
                                        && isRingonceLabel(label)) {
                                    showMarkedRingonceNotification(currentNumber, label);
                                }
                            }
                        } else {
                            if (isMarked) {
                                if (isRingonceLabel(label))
                                    showMarkedRingonceStrangerNumberNotification(currentNumber);
                                else
                                    showMarkedNumberNotification(currentNumber, label);
                                // The report record is added after the notification, and only for
                                // marked numbers, so an unmarked long ring leaves no record.
                                addReportNumber(appContext, currentNumber);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
            return null;
        }

        public CheckPhoneInfoTask(LastCallHandler.LastCallInfo callInfo) {
            super();
            this.callInfo = callInfo;
        }

    }

    /**
     * Judging SDK version
     * 
     * @return true if the current SDK is older than API level 15
     */
    private boolean isLegacySdk() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return true;
        }

        return false;
    }

    /**
     * Requires an exact, case-sensitive match with the fixed ring-once label string; any other
     * label is treated as an ordinary marked label.
     */
    private boolean isRingonceLabel(String label) {
        return label.equals(appContext.getResources().getString(R.string.fixed_marked_label_ringonce));
    }

    /**
     * Checking the phone is a smart candidate
     * <p>
     * 0. The firewall is on and in its block time,
     * 1. Blocking smart is setting, 2. Block Ring once number is setting 3. Number isn't in the white list
     * </p>
     * 
     * @param ctx
     *            context
     * @param number
     *            the number to check
     * @return true if the number should be blocked
     */
    private boolean isSmartBlockCandidate(Context ctx, final String number) {
        // All conditions must hold: the firewall on and in its block time, smart blocking,
        // ring-once blocking, and the number not in the white list.
        if (Preferences.isFirewallEnabled() && FirewallManager.isWithinBlockTime(new GregorianCalendar())
                && Preferences.getFirewallCondition() == FirewallCondition.BLOCK_SMART
                && Preferences.isFirewallBlockCallRingOnce() && !FirewallManager.isInWhiteStore(number)) {
            return true;
        }
        return false;
    }

    /**
     * Guards on bit 2 with the read-only check. This notification therefore never sets the bit
     * itself and can appear again on later calls until bit 2 is stored for the number.
     */
    private void showMarkedRingonceNotification(final String strangeNumber, String label) {
        DXbbLog.logDebug(TAG, "showMarkedRingonceNotification");

        if (isReportDialogNotDisplayed(appContext, strangeNumber, 2)) {

            String title = appContext.getString(R.string.stranger_notification_ringonce_title, strangeNumber);
            String message = appContext.getString(R.string.stranger_notification_marked_ringonce_msg);
            // The value from getLabelType travels to the dialog fragment as the
            // "stranger.marked.count" extra.
            int count = PhoneLabelUtils.getLabelType(appContext, strangeNumber);

            Intent intent = createNotificationIntent();
            intent.putExtra("stranger.flag", "stranger.marked.ringonce.dialog");
            intent.putExtra("stranger.marked.label", label);
            intent.putExtra("stranger.marked.count", count);
            intent.putExtra("incomingNumber", strangeNumber);
            NotificationUtils.showNotificationWithStat(appContext, false,
                    getNotificationId(), intent, title, message, R.drawable.ic_launcher);
        }
    }

    /**
     * Uses bit 4, the bit showMarkedNumberDialog stores, so once that dialog has been shown for a
     * number this notification is skipped.
     */
    private void showMarkedNumberNotification(String currentNumber, String label) {
        DXbbLog.logDebug(TAG, "showMarkedNumberNotification");
        if (isReportDialogNotDisplayed(appContext, currentNumber, 4)) {

            String title = appContext.getString(R.string.stranger_notification_miss_call_title, currentNumber);
            int count = PhoneLabelUtils.getLabelType(appContext, currentNumber);
            String message = appContext.getString(R.string.stranger_notification_marked_number_msg, label);

            Intent intent = createNotificationIntent();
            intent.putExtra("stranger.flag", "stranger.marked.number.dialog");
            intent.putExtra("stranger.marked.label", label);
            intent.putExtra("stranger.marked.count", count);
            intent.putExtra("incomingNumber", currentNumber);
            NotificationUtils.showNotificationWithStat(appContext, false,
                    getNotificationId(), intent, title, message, R.drawable.ic_launcher);
        }

    }

    private void showUnmarkedRingonceNotification(final String strangeNumber) {
        DXbbLog.logDebug(TAG, "showUnmarkedRingonceNotification");
        if (isReportDialogNotDisplayed(appContext, strangeNumber, 8)) {

            String title = appContext.getString(R.string.stranger_notification_ringonce_title, strangeNumber);
            String message = appContext.getString(R.string.stranger_notification_ringonce_msg);
            Intent intent = createNotificationIntent();
            intent.putExtra("stranger.flag", "stranger.unmared.ringonce.dialog");
            intent.putExtra("incomingNumber", strangeNumber);
            NotificationUtils.showNotificationWithStat(appContext, false,
                    getNotificationId(), intent, title, message, R.drawable.ic_launcher);
        }
    }

    /**
     * Uses bit 1 and forwards intervelTime unchanged as an extra. The bit is stored before
     * startActivity, so a second call for the same number shows nothing.
     */
    public void showUnmarkNumberDialog(String strangeNumber, long intervelTime) {
        DXbbLog.logDebug(TAG, "showUnmarkNumberDialog");
        if (canShowReportDialog(appContext, strangeNumber, 1)) {
            Intent intent = createDialogIntent();
            intent.putExtra("stranger.flag", "stranger.unmarked.number.dialog");
            intent.putExtra("incomingNumber", strangeNumber);
            intent.putExtra("stranger.intervel.time", intervelTime);
            appContext.startActivity(intent);
        }
    }

    /**
     * Claims bit 4 before the activity starts, which also suppresses later marked-number
     * notifications for the same number.
     */
    private void showMarkedNumberDialog(String strangeNumber, String label) {

        DXbbLog.logDebug(TAG, "showMarkedNumberDialog");
        if (canShowReportDialog(appContext, strangeNumber, 4)) {
            Intent intent = createDialogIntent();
            intent.putExtra("stranger.flag", "stranger.marked.number.dialog");
            int count = PhoneLabelUtils.getLabelType(appContext, strangeNumber);
            intent.putExtra("incomingNumber", strangeNumber);
            intent.putExtra("stranger.marked.label", label);
            intent.putExtra("stranger.marked.count", count);
            appContext.startActivity(intent);
        }

    }

    /**
     * Uses bit 16, the bit shared with showMarkedRingonceStrangerNumberNotification.
     */
    private void showMarkedRingonceStrangerNumberDialog(String number) {
        DXbbLog.logDebug(TAG, "showMarkedRingonceStrangerNumberDialog");
        if (canShowReportDialog(appContext, number, 16)) {

            Intent intent = createDialogIntent();
            intent.putExtra("stranger.flag", "stranger.marked.ringonce.stranger.number.dialog");
            int count = PhoneLabelUtils.getLabelType(appContext, number);
            intent.putExtra("incomingNumber", number);
            intent.putExtra("stranger.marked.count", count);
            appContext.startActivity(intent);
        }

    }

    /**
     * The message uses the fixed ring-once label rather than the number's own label, since this
     * path is reached only when the two match.
     */
    private void showMarkedRingonceStrangerNumberNotification(final String strangeNumber) {
        DXbbLog.logDebug(TAG, "showMarkedRingonceStrangerNumberNotification");
        if (isReportDialogNotDisplayed(appContext, strangeNumber, 16)) {

            String title = appContext.getString(R.string.stranger_notification_miss_call_title, strangeNumber);
            String ringonceStrangerNumberLabel = appContext.getString(R.string.fixed_marked_label_ringonce);
            String message = appContext.getString(R.string.stranger_notification_marked_number_msg, ringonceStrangerNumberLabel);

            Intent intent = createNotificationIntent();
            intent.putExtra("stranger.flag", "stranger.marked.ringonce.stranger.number.dialog");
            intent.putExtra("incomingNumber", strangeNumber);
            int count = PhoneLabelUtils.getLabelType(appContext, strangeNumber);
            intent.putExtra("stranger.marked.count", count);
            NotificationUtils.showNotificationWithStat(appContext, false,
                    getNotificationId(), intent, title, message, R.drawable.ic_launcher);
        }

    }

    /**
     * Asks the notification preferences for an id under one fixed key shared by every notification
     * this class posts.
     */
    private int getNotificationId() {
        return com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("stanger_number_report_id");
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the application
     * context rather than from an activity. The "fragment" extra carries
     * StrangeNumberDialogFragment's class name for SingleFragmentActivity.
     */
    private Intent createDialogIntent() {
        Intent intent = new Intent(appContext, SingleFragmentActivity.class);
        intent.putExtra("fragment", StrangeNumberDialogFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Builds the same intent as createDialogIntent, but it is handed to NotificationUtils instead
     * of started directly.
     */
    private Intent createNotificationIntent() {
        Intent intent = new Intent(appContext, SingleFragmentActivity.class);
        intent.putExtra("fragment", StrangeNumberDialogFragment.class.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Ring-once path: sets the dialog-shown flag in the data store, then saves the number as a
     * ring-once record.
     */
    private void addRingOnceNumber(Context context, String strangeNumber) {
        DXbbLog.logError(TAG, "addRingOnceNumber");
        StrangerNumberCallDataStore.setDialogShown(true);
        saveStrangerNumber(context, strangeNumber, true);
    }

    /**
     * Report path: sets the report-pending flag, then saves the number as a report record.
     */
    private void addReportNumber(Context context, String strangeNumber) {
        DXbbLog.logError(TAG, "addReportNumber");
        StrangerNumberCallDataStore.setReportPending(true);
        saveStrangerNumber(context, strangeNumber, false);
    }

    /**
     * With auto reporting off, the number is only remembered as the current number. With it on,
     * the number is first remembered and then looked up in the map from
     * DbUtils.getStrangerNumberIds. When an id is found, the current number is cleared and a
     * ring-once or report record is added under that id; when none is found, the number stays as
     * the current number.
     */
    private void saveStrangerNumber(Context context, String strangeNumber, boolean isRingOnce) {
        if (!StrangerNumberCallDataStore.isAutoReportEnabled()) {
            StrangerNumberCallDataStore.setCurrentNumber(strangeNumber);
        } else {
            StrangerNumberCallDataStore.setCurrentNumber(strangeNumber);
            // Map values are cast to Long. A number missing from the map gives null, and no record
            // is written.
            Long recordId = (Long) DbUtils.getStrangerNumberIds(appContext).get(strangeNumber);
            if (recordId != null) {
                // the number is stored now, so the pending current number is cleared
                StrangerNumberCallDataStore.setCurrentNumber("");
                DXbbLog.logError(TAG, "addStrangerNumber:" + recordId);
                if (isRingOnce) {
                    DbUtils.addRingOnceRecord(context, strangeNumber, recordId);
                } else {
                    DbUtils.addReportRecord(context, strangeNumber, recordId);
                }
            }
        }
    }

    /**
     * Tests and claims the bit in one step; used before starting dialogs.
     */
    private boolean canShowReportDialog(Context ctx, String number, int type) {
        return ReportDialogDisplayUtils.checkAndMarkReportDialog(ctx, number, type);
    }

    /**
     * Tests without claiming; used before posting notifications.
     */
    private boolean isReportDialogNotDisplayed(Context ctx, String number, int type) {
        return ReportDialogDisplayUtils.checkReportDialogNotDisplayed(ctx, number, type);
    }
}
