/*
 * Decides whether an outgoing number gets the user's IP-dial prefix, reading every rule from
 * Preferences. applyIpDial runs its checks in a fixed order: special numbers, active day and time
 * slot, white list, non-empty prefix, black list, then the location condition in shouldIpDial, and
 * the first deciding check wins. prefixNumber builds the rewritten number. showConfirmDialog shows
 * a custom view with OK and Cancel buttons.
 */
package com.daldato.dxbb.ipdial;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

import com.baidu.android.common.utils.DXbbLog;
import com.baidu.diting.commons.StatWrapper;
import com.daldato.dxbb.DuphoneApplication;
import com.daldato.dxbb.Preferences;
import com.daldato.dxbb.R;
import com.daldato.dxbb.dialog.DialerAlertDialog;
import com.daldato.dxbb.dialog.DialerDialogFragment;
import com.daldato.dxbb.enums.IpDialCondition;
import com.daldato.phonelocation.PhoneNumberUtils;
import com.daldato.phonelocation.codec.NaiveLocationCodec;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class IpDialUtils {

    public interface OnSetListener {
        void onConfirm(DialogInterface dialog, int which);

        void onCancel(DialogInterface dialog, int which);
    }

    private static final String LOG_TAG = "dxbb.IpDialUtils";

    private static IpDialUtils instance = null;

    /**
     * Lazily creates the single instance under the class lock; the class holds no instance state,
     * and every other member is static.
     */
    public static synchronized IpDialUtils getInstance() {
        if (instance == null) {
            instance = new IpDialUtils();
        }
        return instance;
    }

    private IpDialUtils() {
    }

    /**
     * OK forwards to listener.onConfirm and Cancel to listener.onCancel with no null check, so
     * listener must be non-null. finishActivityOnCancel is handed unchanged to the
     * DialerDialogFragment shown under the tag "dialog".
     */
    public static void showConfirmDialog(final Context context, final FragmentManager fragMgr,
            final View v, int titleRes, final boolean finishActivityOnCancel,
            final OnSetListener listener) {
        DialerAlertDialog.Builder dialogBuilder = new DialerAlertDialog.Builder(context)
                .setTitleResource(titleRes).setCustomView(v);
        dialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm(dialog, which);
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel(dialog, which);
            }
        });
        DialerAlertDialog dialog = dialogBuilder.getDialog();
        DialerDialogFragment dialogFragment = new DialerDialogFragment(dialog);
        dialogFragment.setFinishOnCancel(finishActivityOnCancel);
        dialogFragment.show(fragMgr, "dialog");
    }

    public static boolean isIpDialEnabled() {
        return Preferences.isIpDialEnabled();
    }

    /**
     * 若加号拨号生效，则返回处理后的号码，否则返回原号码。
     * 
     * <pre>
     * 1. 必须在加号拨号生效时间内。
     * 2. 被叫号码不在白名单内。
     * 3. 被叫号码必须属于以下情况下：
     *      3.1. 被叫号码属于黑名单。
     *      3.2. 根据控制条件，且被叫号码的归属地为非本地。
     * </pre>
     * 
     * @param number 手机号
     * 
     */
    public static String applyIpDial(final String number) {
        // number must be non-null, since isSpecialNumber reads its length. The white list is
        // checked first, so a number on both lists is never prefixed, and a black-listed number
        // skips the location rules.
        if (isSpecialNumber(number) || !isInActiveTime(new GregorianCalendar())
                || isInWhiteList(number)) {
            return number;
        }
        String ipPrefix = Preferences.getIpDialPrefix();
        if (TextUtils.isEmpty(ipPrefix)) {
            return number;
        }
        if (isInBlackList(number)) {
            return prefixNumber(number, ipPrefix);
        }
        if (shouldIpDial(number)) {
            return prefixNumber(number, ipPrefix);
        }
        return number;
    }

    static boolean isInActiveTime(Calendar calendar) {
        final boolean isTimeControlEnabeld = Preferences.isIpDialTimeEnabled();
        if (!isTimeControlEnabeld) {
            return true;
        }
        if (!isActiveDay(calendar))
            return false;

        return isInActiveTimeSlot(calendar);
    }

    static boolean isActiveDay(final Calendar calendar) {
        String activeCycle = Preferences.getIpDialTimeLoopCycle();
        if (TextUtils.isEmpty(activeCycle))
            return false;
        // DAY_OF_WEEK runs from SUNDAY=1 to SATURDAY=7, so this maps Monday to 0 through Sunday to
        // 6. For example, Wednesday (4) gives 9 % 7 = 2 and is active when the cycle contains "2".
        // An empty cycle has no active day.
        final int dayInWeek = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        if (activeCycle.contains(String.valueOf(dayInWeek)))
            return true;
        return false;
    }

    static boolean isInActiveTimeSlot(final Calendar calendar) {
        String activeTimeSlot = Preferences.getIpDialTimeInterval();
        if (TextUtils.isEmpty(activeTimeSlot)) {
            return true;
        }
        String[] slots = activeTimeSlot.split(",");
        // An empty interval list means all day is active. start and end keep today's date and only
        // get each slot's hour and minute, so calendar is assumed to be today, as applyIpDial's
        // current time is.
        final Calendar start = new GregorianCalendar();
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        final Calendar end = new GregorianCalendar();
        end.set(Calendar.SECOND, 0);
        end.set(Calendar.MILLISECOND, 0);

        for (int i = 0; i < slots.length; i++) {
            // Each comma-separated slot must be "HH:MM-HH:MM"; a missing part throws
            // ArrayIndexOutOfBoundsException and a non-numeric one NumberFormatException.
            String[] timeRange = slots[i].split("-");
            String[] startTime = timeRange[0].split(":");
            int hourOfDayStart = Integer.valueOf(startTime[0]);
            int minuteStart = Integer.valueOf(startTime[1]);
            String[] endTime = timeRange[1].split(":");
            int hourOfDayEnd = Integer.valueOf(endTime[0]);
            int minuteEnd = Integer.valueOf(endTime[1]);
            start.set(Calendar.HOUR_OF_DAY, hourOfDayStart);
            start.set(Calendar.MINUTE, minuteStart);
            end.set(Calendar.HOUR_OF_DAY, hourOfDayEnd);
            end.set(Calendar.MINUTE, minuteEnd);
            // A start later than end crosses midnight. With "22:00-06:00", 23:30 is not before
            // start and matches, while 12:00 lies between the two and is skipped. Seconds are
            // zeroed, so 17:00:30 is already past "09:00-17:00".
            if (start.after(end)) {
                if (calendar.before(start) && calendar.after(end)) {
                    continue;
                } else {
                    return true;
                }
            } else {
                if (calendar.before(start) || calendar.after(end)) {
                    continue;
                } else {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean isInWhiteList(String number) {
        String whiteList = Preferences.getIpDialNumberWhiteList();
        return containsNumber(number, whiteList);
    }

    static boolean isInBlackList(String number) {
        String blackList = Preferences.getIpDialNumberBlackList();
        return containsNumber(number, blackList);
    }

    /**
     * A plain substring test of the normalized number against the raw list string, so it also
     * matches inside a longer stored entry; a null list matches nothing.
     */
    private static boolean containsNumber(String number, String nums) {
        if (nums == null)
            return false;
        number = normalizeNumber(number);
        return nums.contains(number);
    }

    /**
     * 根据控制条件，且被叫号码的归属地为非本地时，返回true，否则false。
     * 
     */
    static boolean shouldIpDial(String number) {
        final String city = PhoneNumberUtils.getCity(number);
        // A number whose city cannot be found is prefixed regardless of the condition.
        if (TextUtils.isEmpty(city))
            return true;

        final String value = Preferences.getIpDialLocation();
        IpDialCondition condition = Preferences.getIpDialCondition();
        // ALL prefixes every number. ENABLE_LOCATION prefixes only numbers whose city or province
        // appears in the location setting, and DISABLE_LOCATION prefixes only those that don't; an
        // empty setting or unknown province counts as not listed.
        if (condition == IpDialCondition.ALL) {
            return true;
        } else if (TextUtils.isEmpty(value)) {
            return (condition == IpDialCondition.DISABLE_LOCATION);
        } else {
            String province = NaiveLocationCodec.getInstance().getProvince(city);
            DXbbLog.logDebug(LOG_TAG, "value: " + value + ", city: " + city + ", province: "
                    + province);
            if (TextUtils.isEmpty(province)) {
                return (condition == IpDialCondition.DISABLE_LOCATION);
            }
            if (value.contains(city) || value.contains(province)) {
                return (condition == IpDialCondition.ENABLE_LOCATION);
            }
            return (condition == IpDialCondition.DISABLE_LOCATION);
        }
    }

    private static String[] SPECIAL_NUMBERS = new String[]{
            "13800138000", "400", "800", "106"
    };

    static String prefixNumber(String number, String ipPrefix) {
        // Records a statistics event on every call, which applyIpDial makes only when it prefixes.
        StatWrapper.event(DuphoneApplication.getInstance(), "click_ip_dial", "label_click_ip_dial",
                1);
        String finalNumber = toDialableNumber(PhoneNumberUtils.stripIpPrefix(number, ipPrefix));
        // With the add-0 option, an 11-digit number starting with 1 gets a 0 after the prefix:
        // prefix "123" and "13912345678" give "123013912345678". A "+" number now starts with "00"
        // and never gets it.
        if (Preferences.isIpDialAdd0Enabled() && finalNumber.length() == 11 && finalNumber.startsWith("1")) {
            finalNumber = ipPrefix + "0" + finalNumber;
        } else {
            finalNumber = ipPrefix + finalNumber;
        }
        return finalNumber;
    }

    static boolean isSpecialNumber(String number) {
        // Raw length is tested before stripping, so anything under 11 characters stays as dialed;
        // other numbers are then matched by prefix against SPECIAL_NUMBERS.
        if (number.length() < 11) {
            return true;
        }
        String normalizedNumber = PhoneNumberUtils.stripIpPrefix(number, Preferences.getIpDialPrefix());
        for (String special : SPECIAL_NUMBERS) {
            if (normalizedNumber.startsWith(special)) {
                return true;
            }
        }
        return false;
    }

    public static String normalizeNumber(String number) {
        // Cleans the number, then strips the IP prefix and then the local area code, the form
        // containsNumber looks up.
        number = PhoneNumberUtils.cleanNumber(number);
        number = PhoneNumberUtils.stripIpPrefix(number, Preferences.getIpDialPrefix());
        number = PhoneNumberUtils.stripAreaCode(number, Preferences.getAreaCode());
        return number;
    }

    static String toDialableNumber(String phone) {
        // A leading "+" becomes "00", e.g. "+85212345678" gives "0085212345678"; other numbers
        // pass through.
        if (phone.startsWith("+")) {
            return "00" + phone.substring(1);
        }
        return phone;
    }
}
