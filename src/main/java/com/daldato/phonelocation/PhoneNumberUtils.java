/*
 * Static helpers that bring phone numbers into one plain form and look up their location.
 * cleanNumber is the base step: it removes separators and the country code, and every lookup
 * applies it before asking the shared NaiveLocationCodec. The codec holds no data until it has
 * been initialised, and until then every lookup returns "".
 */
package com.daldato.phonelocation;

import android.text.TextUtils;

import com.daldato.phonelocation.codec.NaiveLocationCodec;

/**
 * Number clean-up (separators, country code, IP dial prefix, local area code) and number
 * locations from NaiveLocationCodec.
 */
public class PhoneNumberUtils {

    /**
     * Checked in this order; the first prefix that matches is removed, and only once.
     */
    private static final String[] COUNTRY_PREFIXES = {"+86", "0086"};

    /**
     * The number without separators and without the +86 or 0086 country code; null stays null.
     */
    public static String cleanNumber(String number) {
        if (number == null) {
            return null;
        }
        number = android.telephony.PhoneNumberUtils.stripSeparators(number);
        for (String prefix : COUNTRY_PREFIXES) {
            // The length check keeps a number that is only the prefix. Example: "+86 10 1234"
            // loses its separators to "+86101234", then becomes "101234".
            if (number.startsWith(prefix) && number.length() > prefix.length()) {
                return number.substring(prefix.length());
            }
        }
        return number;
    }

    /**
     * The number without the IP dial prefix it starts with, if any.
     */
    public static String stripIpPrefix(String number, String ipPrefix) {
        // Example: number "1231001" with prefix "123" gives "1001"; a number equal to the prefix
        // is returned unchanged.
        if (number != null && !TextUtils.isEmpty(ipPrefix) && number.startsWith(ipPrefix)
                && number.length() > ipPrefix.length()) {
            return number.substring(ipPrefix.length());
        }
        return number;
    }

    /**
     * The number without the given area code it starts with, if any, so local fixed-line numbers
     * are kept as dialled locally. The area code may be given with or without its leading 0.
     */
    public static String stripAreaCode(String number, String areaCode) {
        if (number == null || TextUtils.isEmpty(areaCode)) {
            return number;
        }
        // Example: area code "10" becomes "010", so "01012345678" gives "12345678".
        if (!areaCode.startsWith("0")) {
            areaCode = "0" + areaCode;
        }
        if (number.startsWith(areaCode) && number.length() > areaCode.length()) {
            return number.substring(areaCode.length());
        }
        return number;
    }

    /**
     * The plain number used for comparing and looking up: separators, country code and the IP
     * dial prefix removed.
     */
    public static String normalizeNumber(String number, String ipPrefix) {
        // The country code is removed first and the IP prefix second, so an IP prefix is only
        // found at the start of the already cleaned number.
        return stripIpPrefix(cleanNumber(number), ipPrefix);
    }

    /**
     * The number as it is stored and sent: the same plain form as normalizeNumber.
     */
    public static String formatNumber(String number, String ipPrefix) {
        return normalizeNumber(number, ipPrefix);
    }

    /**
     * A number that can be dialled and looked up: digits only after clean-up, at least 3 of them.
     */
    public static boolean isValidNumber(String number) {
        // The IP prefix is not removed here, and any '+' left after clean-up fails the digits-only
        // check.
        number = cleanNumber(number);
        return number != null && number.length() >= 3 && TextUtils.isDigitsOnly(number);
    }

    /**
     * "Province City" of the number, or "" when it is not known.
     */
    public static String getLocation(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // cleanNumber leaves the IP dial prefix on, so a number that still carries one can miss
        // its location.
        return NaiveLocationCodec.getInstance().getLocation(cleanNumber(number));
    }

    /**
     * The location, followed by the operator of a mobile number when withOperator is set and the
     * location is known.
     */
    public static String getLocation(String number, boolean withOperator) {
        String location = getLocation(number);
        if (withOperator && !TextUtils.isEmpty(location)) {
            // The operator is looked up only after a location was found, and a missing operator
            // leaves the location unchanged.
            String operator = NaiveLocationCodec.getInstance().getOperator(cleanNumber(number));
            if (!TextUtils.isEmpty(operator)) {
                location = location + " " + operator;
            }
        }
        return location;
    }

    /**
     * The city of the number, or "" when it is not known.
     */
    public static String getCity(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        // Uses the same area code lookup as getLocation, without the province.
        return NaiveLocationCodec.getInstance().getCity(cleanNumber(number));
    }
}
