/*
 * Formats call-log durations and timestamps. getDateTimeString keeps formatDate results in a
 * 500-entry LRU cache keyed by timestamp, and clears it when the time zone changes or the day has
 * changed since the last reset. formatDate labels today, yesterday and the day before by
 * Julian-day difference, and otherwise uses a month/day or full-date pattern. The formatters and
 * the scratch Time and Date objects are shared statics and SimpleDateFormat is not thread-safe, so
 * callers need to keep these calls on one thread.
 */
package com.daldato.dxbb.utils;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.daldato.dxbb.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utils for handling date and time, etc,
 * 
 */
public class DateTimeUtils {
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(" HH:mm");
    private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("MM/dd HH:mm");
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");

    private static long lastCheckTime;
    private static TimeZone cachedZone;
    private static LruCache<Long, String> cache = new LruCache<Long, String>(500);

    // 用来实现date格式化
    private static Time scratchTime1 = new Time();
    private static Time scratchTime2 = new Time();
    private static Date date = new Date();

    public static final CharSequence getRelativeTime(Context context, long when) {
        return DateUtils.getRelativeDateTimeString(context, when,
                DateUtils.SECOND_IN_MILLIS, DateUtils.DAY_IN_MILLIS, 0);
    }

    /**
     * The duration is in seconds, and negative values count as zero: 125 gives 2'5", 45 gives 45",
     * and minutes never roll into hours, so 3725 gives 62'5".
     */
    public static final String formatDuration(long duration) {
        if (duration < 0L) {
            duration = 0L;
        }
        StringBuilder durationBuilder = new StringBuilder();

        long seconds = duration % 60L;
        long minutes = duration / 60L;

        durationBuilder.append(minutes == 0L ? "" : minutes + "'");
        durationBuilder.append(seconds).append("\"");

        return durationBuilder.toString();
    }

    /**
     * Within 60 seconds of the last reset the cache is kept without further checks; after that it
     * stays valid only while the zone is unchanged and now falls on the same local day as
     * lastCheckTime.
     */
    private static boolean isCacheValid(long now, TimeZone timeZone) {

        if (now - lastCheckTime < 60 * 1000) {
            return true;
        }

        // TimeZone change invalidates the cache
        if (!timeZone.equals(cachedZone)) {
            return false;
        }

        // The first call always resets the cache, because lastCheckTime starts at 0 and cachedZone
        // starts as null, which never equals a zone.
        return dayDiff(now, lastCheckTime, timeZone) <= 0;
    }

    public static String getDateTimeString(Context context, long dateInMills, long nowLong,
            TimeZone timeZone) {

        // Validity uses the real clock, but the cache key is only dateInMills, so two calls with
        // different nowLong values on the same day share one string.
        long now = System.currentTimeMillis();
        if (!isCacheValid(now, timeZone)) {
            cache.evictAll();
            lastCheckTime = now;
            cachedZone = timeZone;
        }

        String ret = cache.get(dateInMills);
        if (ret == null) {
            ret = formatDate(context, dateInMills, nowLong, timeZone);
            cache.put(dateInMills, ret);
        }

        return ret;
    }

    /**
     * Each instant is turned into a local Julian day using the zone offset in seconds at that
     * instant, including daylight saving; 23:00 yesterday against 01:00 today gives -1.
     */
    private static int dayDiff(long when, long now, TimeZone timeZone) {
        return Time.getJulianDay(when, timeZone.getOffset(when) / 1000)
                - Time.getJulianDay(now, timeZone.getOffset(now) / 1000);
    }

    static String formatDate(Context context, long date, long nowLong, TimeZone timeZone) {
        Resources resources = context.getResources();
        String dateText = "";

        String simpleDateTextString;
        // 0, -1 and -2 days get labels; every other difference, including dates after nowLong,
        // falls through to a date pattern.
        switch (dayDiff(date, nowLong, timeZone)) {
            case 0:
                dateText = resources.getString(R.string.call_log_date_today);
                break;
            case -1:
                dateText = resources.getString(R.string.call_log_date_yesterday);
                break;
            case -2:
                dateText = resources.getString(R.string.call_log_date_before_yesterday);
                break;
            default:
                break;
        }

        // Labelled days keep the time-only pattern " HH:mm", whose leading space separates it from
        // the label.
        SimpleDateFormat inDateFormat = timeFormat;
        if (TextUtils.isEmpty(dateText)) {
            scratchTime1.set(date);
            scratchTime2.set(nowLong);

            // With no label, a date in the same year as nowLong uses "MM/dd HH:mm", and any other
            // year uses "yyyy/MM/dd".
            if (scratchTime2.year == scratchTime1.year) {
                inDateFormat = dateTimeFormat;
            } else {
                inDateFormat = dateFormat;
            }
        }

        // The shared formatter gets the zone on every call, so a previous caller's zone does not
        // carry over.
        inDateFormat.setTimeZone(timeZone);

        DateTimeUtils.date.setTime(date);
        simpleDateTextString = inDateFormat.format(DateTimeUtils.date);

        // The "today" label is dropped, so today's entries show only " HH:mm" while yesterday's
        // show the label followed by the time.
        if (resources.getString(R.string.call_log_date_today).equals(dateText)) {
            dateText = "";
        }

        return dateText + simpleDateTextString;

    }
}
