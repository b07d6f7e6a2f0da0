/*
 * Decides whether an incoming call's number is blocked under the user's firewall settings, and
 * records blocked calls. isBlocked combines the rule-based shouldBlock with isSmartBlocked. When
 * only the smart check blocks, it sets a ring-once flag in Preferences, which onCallBlocked later
 * reads and clears to choose between two recording paths. Both paths insert a row into
 * FirewallProvider's logs table, raise the unread counter and may show a notification; the normal
 * path also deletes the call's newest call-log entry two seconds later. Black and white checks
 * read FirewallDataStore, which reloadBlackWhiteList fills, along with the area-code lists and the
 * weekday/time schedule in Preferences.
 */
package com.daldato.dxbb.firewall;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.diting.calllog.CallLogManager;
import com.baidu.diting.yellowpage.commons.FNCityManager;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.common.notification.NotificationUtils;
import com.daldato.dxbb.enums.FirewallCondition;
import com.daldato.dxbb.enums.FirewallRingtone;
import com.daldato.dxbb.firewall.model.FirewallBlackWhiteListModel;
import com.daldato.dxbb.firewall.model.FirewallDataStore;
import com.daldato.dxbb.ipdial.IpDialUtils;
import com.daldato.dxbb.model.CallLogModel;
import com.daldato.dxbb.stranger.model.MarkedStrangeNumberDataStore;
import com.daldato.dxbb.utils.DbUtils;
import com.daldato.dxbb.utils.PhoneLabelUtils;
import com.daldato.dxbb.utils.TelephonyUtils;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Set;

/**
 * It provides the logic how to decide a call is blocked or not
 */
public class FirewallManager {
    /**
     * In BLOCK_SMART mode with no-number blocking enabled, these three fixed strings are treated
     * as calls without caller id.
     */
    private static Set<String> SPECIAL_NUMBERS = new HashSet<String>();

    static {
        SPECIAL_NUMBERS.add("-1");
        SPECIAL_NUMBERS.add("-2");
        SPECIAL_NUMBERS.add("-3");
    }

    public static void onCallBlocked(Context context, final String number) {
        initTelephony(context);

        // isSmartBlocked set this flag for the current call. Clearing it here means the next
        // blocked call takes the normal path unless the smart check sets the flag again.
        if (Preferences.isFirewallBlockRingOnceNumber()) {
            recordRingOnceBlock(context, number);
            Preferences.setFirewallBlockRingOnceNumber(false);
        } else {
            recordBlockedCall(context, number);
        }
    }

    private static void recordBlockedCall(Context context, final String number) {
        insertLog(context, number, System.currentTimeMillis());

        // The handler runs on the main looper. Its message fires BLOCK_NOTIFY_DELAY_MS (2000 ms)
        // later and deletes the newest call-log entry for this number.
        Handler handler = new Handler(context.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_DELAYED_BLOCK) {
                    deleteLatestCallLog(context, number);
                }
            }
        };
        handler.sendMessageDelayed(handler.obtainMessage(MSG_DELAYED_BLOCK, number),
                BLOCK_NOTIFY_DELAY_MS);

        // The counter is raised before the notification is built, so showBlockNotification's
        // message shows a count that includes this call.
        Preferences.setFirewallUnreadBlockedCallCount(Preferences.getFirewallUnreadBlockedCallCount() + 1);

        if (Preferences.isFirewallDisplayNotification()) {
            showBlockNotification(context, number);
        }
    }

    public static void recordRingOnceBlock(Context context, String number) {
        // Ring-once blocks are logged with type 2, whereas insertLog sets no type. The counter is
        // raised through incrementFirewallUnreadBlockedCallCount, and no call-log entry is
        // deleted.
        insertBlockedLog(context, number, System.currentTimeMillis());

        Preferences.incrementFirewallUnreadBlockedCallCount();

        if (Preferences.isFirewallDisplayNotification()) {
            showRingOnceNotification(context, number);
        }
    }

    public static boolean isBlocked(Context context, String rawNumber) {
        // shouldBlock is checked first, and isSmartBlocked runs only when it returns false. The
        // ring-once flag is therefore set only for calls the rule check let through.
        return shouldBlock(context, rawNumber) || isSmartBlocked(context, rawNumber);
    }

    public static boolean isSmartBlocked(Context context, String number) {
        // Four conditions must all hold: the firewall is on, the time is inside the block
        // schedule, the mode is BLOCK_SMART and ring-once blocking is enabled. Otherwise the
        // result is false and the flag is left untouched.
        if (Preferences.isFirewallEnabled() && isWithinBlockTime(new GregorianCalendar())
                && Preferences.getFirewallCondition() == FirewallCondition.BLOCK_SMART
                && Preferences.isFirewallBlockCallRingOnce()) {
            // Unlike shouldBlock, this check uses the number as given, without normalizing it. It
            // blocks only marked or labelled numbers that are neither in the white store nor in
            // contacts.
            boolean shouldBlock = !isInWhiteStore(number) && !isInContacts(context, number) &&
                    (MarkedStrangeNumberDataStore.isMarked(number)
                    || PhoneLabelUtils.hasLabel(context, number));
            if (shouldBlock) {
                Preferences.setFirewallBlockRingOnceNumber(true);
            }
            return shouldBlock;
        }
        return false;
    }

    public static boolean shouldBlock(Context context, final String rawNumber) {
        if (TextUtils.isEmpty(rawNumber) || context == null) {
            return false;
        }

        if (!Preferences.isFirewallEnabled()) {
            return false;
        }

        Calendar calendar = new GregorianCalendar();
        if (!isWithinBlockTime(calendar)) {
            return false;
        }

        // All checks from here on use the normalized number. If normalization yields nothing, the
        // call passes.
        String number = IpDialUtils.normalizeNumber(rawNumber);
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        FirewallCondition condition = Preferences.getFirewallCondition();

        // Each mode decides on its own. For example, ALLOW_CONTACTS blocks any number that is
        // neither a contact nor white-listed. BLOCK_BLACK_AND_STRANGER lets a contact through
        // unless it is also black-listed, and always lets white-listed numbers through.
        switch (condition) {
            case BLOCK_ALL:
                return true;
            case ALLOW_WHITE:
                if (isWhiteListedNumber(number)) {
                    return false;
                }
                return true;
            case ALLOW_CONTACTS:
                if (isInContacts(context, number) || isWhiteListedNumber(number)) {
                    return false;
                }
                return true;
            case BLOCK_BLACK_AND_STRANGER:
                if ((isInContacts(context, number) && !isBlackListedNumber(number))
                        || isWhiteListedNumber(number)) {
                    return false;
                }
                return true;
            case BLOCK_SMART:
                // 1. if the number is within white list or contacts, allow it to pass
                if (isWhiteListedNumber(number)
                        || isInContacts(context, number)) {
                    return false;
                }

                // 2. if the call is no caller id info, then block it
                if (Preferences.isFirewallBlockCallWithoutNumber()) {
                    if (TextUtils.isEmpty(number) || isSpecialNumber(number)) {
                        return true;
                    }
                }

                // 3. if user choose to block calls from black list, then check
                // it first
                if (Preferences.isFirewallBlockCallBlackList()) {
                    if (isBlackListedNumber(number)) {
                        return true;
                    }
                }

                // 4. then try to check the number type
                String type = MarkedStrangeNumberDataStore.getLabelFor(number);
                if (TextUtils.isEmpty(type)) {
                    type = PhoneLabelUtils.getLabel(context, number);
                }

                if (TextUtils.isEmpty(type)) {
                    return false;
                }

                // 5. then check if the number is within user preferred block
                // numbers
                if ((Preferences.isFirewallBlockCallSaorao()
                        && type.equals(context.getString(R.string.setting_firewall_smart_condition_saorao)))
                        || (Preferences.isFirewallBlockCallCheat()
                        && type.equals(context.getString(R.string.setting_firewall_smart_condition_cheat)))
                        || (Preferences.isFirewallBlockCallAds()
                        && type.equals(context.getString(R.string.setting_firewall_smart_condition_ads)))
                        || (Preferences.isFirewallBlockCallInsurance()
                        && type.equals(context.getString(R.string.setting_firewall_smart_condition_insurance)))
                        || (Preferences.isFirewallBlockCallZhongjie()
                        && type.equals(context.getString(R.string.setting_firewall_smart_condition_zhongjie)))) {
                    // The label is compared with localized category strings, so a match needs the
                    // exact resource text for the current locale and the matching category switch
                    // turned on.
                    return true;
                }

                // 7. finally, check if it is in black list and not in white
                // list
                if (isBlackListedNumber(number) && !isWhiteListedNumber(number)) {
                    return true;
                }

                // 8. at last, just let it go
                return false;
        }
        return false;
    }

    private static boolean isBlackListedNumber(String number) {
        // A number counts as black-listed if the store holds it exactly, or if its location's area
        // code is in the black area list. isWhiteListedNumber works the same way with the white
        // lists.
        return FirewallDataStore.isBlack(number)
                || matchesListEntry(number, FirewallBlackWhiteListModel.Type.BLACK);
    }

    private static boolean isWhiteListedNumber(String number) {
        return FirewallDataStore.isWhite(number)
                || matchesListEntry(number, FirewallBlackWhiteListModel.Type.WHITE);
    }

    private static boolean isInContacts(Context context, String number) {
        long contactId = DbUtils.getContactIdByNumber(context, number);
        // DbUtils returns a contact id for the number. A non-negative id counts as a contact, and
        // a negative id means there is none.
        return contactId >= 0;
    }

    public static boolean isInWhiteStore(String rawNumber) {
        return FirewallDataStore.isWhite(rawNumber);
    }

    public static boolean isInBlackStore(String rawNumber) {
        return FirewallDataStore.isBlack(rawNumber);
    }

    /**
     * Example: with a stored list of "010,021" and a number whose location code is "021", contains
     * finds a match. The list is tested as one whole string and is not split into entries.
     */
    static boolean matchesListEntry(String number, FirewallBlackWhiteListModel.Type type) {
        String entryList;
        if (type == FirewallBlackWhiteListModel.Type.BLACK) {
            entryList = Preferences.getFirewallBlackLocationList();
        } else {
            entryList = Preferences.getFirewallWhiteLocationList();
        }

        // With no stored list there is no match, and the number is never looked up.
        if (TextUtils.isEmpty(entryList)) {
            return false;
        }

        // The area code of the number's location, not the number itself, is matched: the lists
        // hold area codes.
        number = NaiveLocationCodec.getInstance().getLocationCode(number);
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        return entryList.contains(number);
    }

    static boolean matchesListStore(Context context, String number, FirewallBlackWhiteListModel.Type type) {
        boolean shouldBlock = false;

        if (TextUtils.isEmpty(number)) {
            return false;
        } else {
            // The number is normalized first, the same way shouldBlock does, before the store
            // lookup. An empty number matches neither list.
            number = IpDialUtils.normalizeNumber(number);
        }
        if (type == FirewallBlackWhiteListModel.Type.BLACK) {
            shouldBlock = FirewallDataStore.isBlack(number);
        } else {
            shouldBlock = FirewallDataStore.isWhite(number);
        }
        return shouldBlock;
    }

    static boolean isSpecialNumber(String number) {
        return SPECIAL_NUMBERS.contains(number);
    }

    /**
     * When the schedule is turned off, any time counts. Otherwise both the weekday and a time
     * interval must match.
     */
    public static boolean isWithinBlockTime(Calendar calendar) {
        if (!Preferences.isFirewallTimeEnabled()) {
            return true;
        }

        if (!isBlockDay(calendar)) {
            return false;
        }

        if (!isInBlockTimeRange(calendar)) {
            return false;
        }

        return true;
    }

    static boolean isBlockDay(Calendar calendar) {
        String days = Preferences.getFirewallTimeLoopCycle();
        if (TextUtils.isEmpty(days)) {
            return false;
        }

        // Maps DAY_OF_WEEK (Sunday = 1 … Saturday = 7) to Monday = 0 … Sunday = 6: Monday gives (2
        // + 5) % 7 = 0 and Sunday gives (1 + 5) % 7 = 6. The stored cycle is searched for this
        // digit with contains, and an empty cycle blocks on no day.
        String cal = String.valueOf(((calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7));
        if (!days.contains(cal)) {
            return false;
        }

        return true;
    }

    static boolean isInBlockTimeRange(Calendar calendar) {
        String intervals = Preferences.getFirewallTimeInterval();
        // With no intervals stored the whole day counts, unlike an empty day cycle, which blocks
        // on no day.
        if (TextUtils.isEmpty(intervals)) {
            return true;
        }

        // Intervals are "HH:mm-HH:mm" entries joined by commas and are applied to today's date
        // with seconds and milliseconds zeroed. A malformed entry throws from the array indexing
        // or from Integer.valueOf, and nothing here catches it.
        String[] intervalArray = intervals.split(",");
        Calendar fromCal = new GregorianCalendar();
        fromCal.set(Calendar.SECOND, 0);
        fromCal.set(Calendar.MILLISECOND, 0);
        Calendar toCal = new GregorianCalendar();
        toCal.set(Calendar.SECOND, 0);
        toCal.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < intervalArray.length; i++) {
            String[] froms = intervalArray[i].split("-");
            String[] from = froms[0].split(":");
            int fromHour = Integer.valueOf(from[0]);
            int fromMinute = Integer.valueOf(from[1]);
            String[] to = froms[1].split(":");
            int toHour = Integer.valueOf(to[0]);
            int toMinute = Integer.valueOf(to[1]);
            fromCal.set(Calendar.HOUR_OF_DAY, fromHour);
            fromCal.set(Calendar.MINUTE, fromMinute);
            toCal.set(Calendar.HOUR_OF_DAY, toHour);
            toCal.set(Calendar.MINUTE, toMinute);
            // In a normal interval both ends are inclusive to the minute, but the checked time
            // keeps its seconds. With "09:00-18:00", a call at 18:00:30 is after toCal and falls
            // outside.
            if (!fromCal.after(toCal)) {
                if (!calendar.before(fromCal) && !calendar.after(toCal)) {
                    return true;
                }
            } else {
                // the interval passes midnight
                if (calendar.before(fromCal) && calendar.after(toCal)) {

                } else {
                    // An interval that crosses midnight excludes a time only when it is both
                    // before the start and after the end. With "22:00-06:00", 23:00 and 05:00
                    // match, while 12:00 is before 22:00 and after 06:00, so the loop moves on to
                    // the next interval.
                    return true;
                }
            }
        }

        // No interval matched.
        return false;
    }

    public static void playRingtoneNotice(Context context, FirewallRingtone ringtone) {
        // The dial string is chosen by the SIM operator check and the ringtone. A ringtone not
        // listed uses that branch's default code.
        FNCityManager.SimOperator simOperator = FNCityManager.getInstance(context).getSimOperator2(context);
        String uri = null;
        if (simOperator == FNCityManager.SimOperator.CHINA_TELECOM) {
            switch (ringtone) {
                case NUMBER_NOT_EXIST:
                    uri = "*9013800000000";
                    break;
                case OUT_OF_SERVICE:
                    uri = "*9013910827493";
                    break;
                case POWER_OFF:
                    uri = "*9013810538911";
                    break;
                default:
                    uri = "*900";
                    break;
            }
        } else {
            switch (ringtone) {
                case NUMBER_NOT_EXIST:
                    uri = "**67*13800000000%23";
                    break;
                case OUT_OF_SERVICE:
                    uri = "**67*13910827493%23";
                    break;
                case POWER_OFF:
                    uri = "**67*13810538911%23";
                    break;
                default:
                    uri = "%23%2367%23";
                    break;
            }
        }

        // The code is dialled by starting an ACTION_CALL intent with a tel: URI from the given
        // context, which needs the CALL_PHONE permission.
        Intent callIntent = new Intent(Intent.ACTION_CALL);
        callIntent.setData(Uri.parse("tel:" + uri));
        context.startActivity(callIntent);
    }

    public static void initTelephony(Context context) {
        TelephonyUtils.isTelephonyEnabled(context);
    }

    private static void deleteLatestCallLog(Context context, String rawNumber) {
        // Takes the newest entry for the number across all call types (FLAG_ALL) and deletes it as
        // a one-element list.
        CallLogModel callLog = CallLogManager.INSTANCE.getLatestCallLog(CallLogManager.FLAG_ALL, rawNumber);
        ArrayList<CallLogModel> callLogs = new ArrayList<CallLogModel>();
        callLogs.add(callLog);

        CallLogManager.INSTANCE.deleteCallLogsByLogs(callLogs);
    }

    private static void insertLog(Context context, String number, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);

        // Only number and date are set here; insertBlockedLog adds type 2 as well.
        context.getContentResolver().insert(FirewallProvider.LogsTable.CONTENT_URI, values);
    }

    private static void insertBlockedLog(Context context, String number, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("date", date);
        values.put("type", 2);

        context.getContentResolver().insert(FirewallProvider.LogsTable.CONTENT_URI, values);
    }

    /**
     * The what code of the delayed call-log deletion message posted in recordBlockedCall.
     */
    private static final int MSG_DELAYED_BLOCK = 10001;
    /**
     * Delay in milliseconds before that deletion runs.
     */
    private static final int BLOCK_NOTIFY_DELAY_MS = 2000;

    public static void showBlockNotification(Context context, String number) {
        Intent i = new Intent(context, FirewallSettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String title = context.getString(R.string.setting_firewall_block_notification_title);
        // The message is formatted with the current unread count, not with the blocked number.
        String msg = context.getString(R.string.setting_firewall_block_notification_message,
                Preferences.getFirewallUnreadBlockedCallCount());

        boolean sound = false;
        // Each block notification allocates its id under the key "block_call_id", and
        // showRingOnceNotification uses the same key.
        NotificationUtils.showNotificationWithStat(context, sound, com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("block_call_id"), i, title, msg, R.drawable.black_white_list_icon_number_block);
    }

    private static void showRingOnceNotification(Context context, String number) {
        Intent i = new Intent(context, FirewallSettingActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        String title = context.getString(R.string.setting_firewall_block_notification_title);
        // This uses the keyed unread-count getter, whereas showBlockNotification uses the plain
        // one.
        String msg = context.getString(R.string.setting_firewall_ringonce_block_notification_message,
                Preferences.getFirewallUnreadBlockedCallCountKeyed());

        boolean sound = false;
        NotificationUtils.showNotificationWithStat(context, sound, com.daldato.dxbb.common.notification.Preferences.allocateNotificationId("block_call_id"), i, title, msg, R.drawable.black_white_list_icon_number_block);
    }

    public static void reloadBlackWhiteList(final Context context) {
        // DbUtils.query runs the callable over the cursor the provider returns. loadRows passes
        // the black/white list rows to FirewallDataStore.load, and the isBlack and isWhite checks
        // above read that store.
        DbUtils.query(new DbUtils.DbCallable() {
            @Override
            public Object call(Cursor dbCursor) throws SQLException {
                return loadRows(dbCursor);
            }

            public Void loadRows(Cursor dbCursor) throws SQLException {
                FirewallDataStore.load(dbCursor);
                return null;
            }
        }, new DbUtils.CursorProvider() {
            @Override
            public Cursor getCursor() throws SQLException {
                return context.getContentResolver().query(FirewallProvider.BlackWhiteListTable.CONTENT_URI,
                        FirewallBlackWhiteListModel.FromCursorFactory.getProjection(), null, null, null);
            }
        });
    }
}
