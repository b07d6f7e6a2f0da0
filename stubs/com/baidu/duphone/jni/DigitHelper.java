package com.baidu.duphone.jni;

/**
 * Stands for the match-tag helper of the native T9 search library (duphone jni), whose .so is
 * absent. SearchManager gives each result a tag (a long) that says how the query matched, and
 * SearchResultModel reads it back through these methods to rank and highlight the result.
 * <p>
 * Tag layout: bits 62-63 hold the kind (1 number match, 2 name substring match, 0 match by name
 * parts). A number or name substring match keeps its start in bits 0-15 and its end (exclusive) in
 * bits 16-31. A match by name parts keeps, for each of the first 15 alphabetic name parts, the
 * count of its matched letters in bits 4i to 4i+3.
 */
public class DigitHelper {

    /** Name parts that a tag can describe. */
    static final int MAX_PARTS = 15;

    /** Letters of one name part that a tag can count. */
    static final int MAX_PART_LENGTH = 15;

    private static final int KIND_SHIFT = 62;
    private static final long KIND_NUMBER = 1;
    private static final long KIND_NAME_SUBSTRING = 2;

    /** Phone keypad digit of each letter a to z. */
    private static final String KEYS = "22233344455566677778889999";

    /**
     * The keypad digit that carries the letter, for example '6' for 'm' or 'M', or 0 for a
     * character that is no letter a to z.
     */
    static char toDigit(char letter) {
        char c = Character.toLowerCase(letter);
        if (c >= 'a' && c <= 'z') {
            return KEYS.charAt(c - 'a');
        }
        return 0;
    }

    static long numberMatch(int start, int end) {
        return (KIND_NUMBER << KIND_SHIFT) | range(start, end);
    }

    static long nameSubstringMatch(int start, int end) {
        return (KIND_NAME_SUBSTRING << KIND_SHIFT) | range(start, end);
    }

    /** lengths[i] letters of alphabetic name part i matched, for i below MAX_PARTS. */
    static long partsMatch(byte[] lengths) {
        long tag = 0;
        for (int i = 0; i < lengths.length && i < MAX_PARTS; i++) {
            tag |= ((long) (lengths[i] & 0xf)) << (4 * i);
        }
        return tag;
    }

    private static long range(int start, int end) {
        return (start & 0xffffL) | ((end & 0xffffL) << 16);
    }

    public static boolean isNumberMatch(long tag) {
        return (tag >>> KIND_SHIFT) == KIND_NUMBER;
    }

    public static boolean isNameSubstringMatch(long tag) {
        return (tag >>> KIND_SHIFT) == KIND_NAME_SUBSTRING;
    }

    public static int getMatchStart(long tag) {
        return (int) (tag & 0xffff);
    }

    public static int getMatchEnd(long tag) {
        return (int) ((tag >>> 16) & 0xffff);
    }

    /** Letters matched in alphabetic name part index; 0 for a number or substring match. */
    public static byte getMatchLength(long tag, int index) {
        if ((tag >>> KIND_SHIFT) != 0 || index < 0 || index >= MAX_PARTS) {
            return 0;
        }
        return (byte) ((tag >>> (4 * index)) & 0xf);
    }
}
