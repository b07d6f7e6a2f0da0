/*
 * Text helpers for showing phone numbers and lists. formatPhoneNumber groups a mobile number, and
 * highlightMatches moves the spans marked on the raw digits onto that grouped text, so highlighted
 * matches stay on the same digits. The join and concat helpers build comma lists and plain
 * concatenations.
 */
package com.baidu.android.common.utils;

import android.text.SpannableStringBuilder;
import android.widget.EditText;

import java.util.Arrays;

/**
 * Helpers for numbers, lists and text shown in the lists.
 */
public class Utils {

    private static final String SEPARATOR = ",";

    /**
     * The number as shown: an 11-digit mobile number starting with 1 is grouped 3-4-4 with
     * spaces; any other number is returned as it is.
     */
    public static String formatPhoneNumber(String number) {
        // "12345678901" gives "123 4567 8901". A 10-digit number, a number starting with another
        // digit, or one holding a letter comes back unchanged.
        if (number == null || number.length() != 11 || number.charAt(0) != '1') {
            return number;
        }
        for (int i = 0; i < number.length(); i++) {
            if (!Character.isDigit(number.charAt(i))) {
                return number;
            }
        }
        return number.substring(0, 3) + " " + number.substring(3, 7) + " " + number.substring(7);
    }

    /**
     * Carries the spans of the raw number onto its formatted form, where the formatting added
     * separators: each raw character is found in order in the formatted text.
     */
    public static SpannableStringBuilder highlightMatches(SpannableStringBuilder raw, String formatted) {
        if (formatted == null || formatted.equals(raw.toString())) {
            return raw;
        }
        // map[r] is the index in the formatted text of raw character r. The extra last slot holds
        // the index just past the last match, for empty spans at the end.
        int[] map = new int[raw.length() + 1];
        int f = 0;
        for (int r = 0; r < raw.length(); r++) {
            while (f < formatted.length() && formatted.charAt(f) != raw.charAt(r)) {
                f++;
            }
            // If a raw character has no match left in order, the texts don't line up, and the raw
            // text is returned untouched.
            if (f >= formatted.length()) {
                return raw;
            }
            map[r] = f++;
        }
        map[raw.length()] = f;
        SpannableStringBuilder result = new SpannableStringBuilder(formatted);
        for (Object span : raw.getSpans(0, raw.length(), Object.class)) {
            int start = raw.getSpanStart(span);
            int end = raw.getSpanEnd(span);
            // Mapping end-1 and adding 1 keeps an added separator out of the span. In
            // "12345678901", a span over raw 3..7 ("4567") maps to 4..8 in "123 4567 8901", not
            // 4..9 with the space.
            int mappedEnd = end > start ? map[end - 1] + 1 : map[end];
            result.setSpan(span, map[start], mappedEnd, raw.getSpanFlags(span));
        }
        return result;
    }

    /** The items' texts joined by commas. */
    public static String join(Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(SEPARATOR);
            }
            // StringBuilder writes a null item as "null": {a, null, b} gives "a,null,b", where
            // joinNonNull gives "a,b".
            sb.append(items[i]);
        }
        return sb.toString();
    }

    /** The items that are not null, joined by commas. */
    public static String joinNonNull(Object[] items) {
        StringBuilder sb = new StringBuilder();
        for (Object item : items) {
            if (item != null) {
                // The comma depends on text already written, so an item whose text is empty adds
                // no comma before the next item.
                if (sb.length() > 0) {
                    sb.append(SEPARATOR);
                }
                sb.append(item);
            }
        }
        return sb.toString();
    }

    /** The parts that are not null, one after another. */
    public static String concat(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static <T> T[] copyArray(T[] array) {
        return array == null ? null : Arrays.copyOf(array, array.length);
    }

    public static void hideCursor(EditText editText) {
        editText.setCursorVisible(false);
    }
}
