/*
 * Classifies characters as ASCII digit, ASCII letter, common Chinese ideograph or other, and tests
 * whether text holds only letters.
 */
package com.baidu.android.common.utils;

/**
 * Text helpers.
 */
public class StringUtils {

    /** Character types of {@link #getCharType(char)}. */
    public static final int CHAR_TYPE_DIGIT = 1;
    public static final int CHAR_TYPE_LATIN = 2;
    public static final int CHAR_TYPE_OTHER = 3;
    public static final int CHAR_TYPE_CHINESE = 4;

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** True for the letters a-z and A-Z. */
    public static boolean isLatinChar(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }

    /** True when the text is not empty and holds only latin letters. */
    public static boolean isAlphabetic(String s) {
        // Null and empty text are not alphabetic: "abC" gives true, while "ab1" and "" give false.
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            if (!isLatinChar(s.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * The three ranges don't overlap: '7' gives 1, 'k' gives 2, and a space or a full-width digit
     * gives 3.
     */
    public static int getCharType(char c) {
        if (c >= '0' && c <= '9') {
            return CHAR_TYPE_DIGIT;
        }
        if (isLatinChar(c)) {
            return CHAR_TYPE_LATIN;
        }
        // U+4E00 to U+9FA5 lies inside the CJK Unified Ideographs block; ideographs outside this
        // range count as other.
        if (c >= '\u4e00' && c <= '\u9fa5') {
            return CHAR_TYPE_CHINESE;
        }
        return CHAR_TYPE_OTHER;
    }
}
